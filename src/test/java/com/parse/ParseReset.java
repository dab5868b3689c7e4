package com.parse;

import java.net.MalformedURLException;
import java.net.URL;

/** Clears Parse's static state, so the next test's Application can initialize it again. */
public class ParseReset {
    public static void destroy() {
        Parse.destroy();
    }

    /** Sends Parse's requests to url from now on, retrying a failed one after retryDelay ms (Parse's default: 1000). */
    public static void setServer(String url, long retryDelay) throws MalformedURLException {
        ParseRESTCommand.server = new URL(url);
        ParseRequest.setDefaultInitialRetryDelay(retryDelay);
    }
}
