package com.parse;

/** Clears Parse's static state, so the next test's Application can initialize it again. */
public class ParseReset {
    public static void destroy() {
        Parse.destroy();
    }
}
