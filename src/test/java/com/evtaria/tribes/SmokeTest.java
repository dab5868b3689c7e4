package com.evtaria.tribes;

import static org.junit.Assert.assertNotNull;

import com.parse.ParseUser;

import org.junit.Test;

public class SmokeTest extends AppTest {
    @Test
    public void one() {
        startApp();
        assertNotNull(ParseUser.getCurrentUser());
    }

    @Test
    public void two() {
        startApp();
        assertNotNull(ParseUser.getCurrentUser());
    }
}
