/*
 * Checks that a logged-in MainActivity stays logged in while MallBackend knows the token, and is
 * logged out once the backend is reset and the activity resumes.
 */
package com.qualelor.mall;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import mallbackend.MallBackend;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @Test
    public void tokenCheckOnResumeLogsOutOnlyATokenTheBackendDoesNotKnow() {
        TestSupport.login();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Gives replies to the work started in setup 1.5 s of real time to arrive on the main
        // looper before the first check.
        long end = System.currentTimeMillis() + 1500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(main.get().checkLogin());
        // The stand-in starts afresh and no longer knows the token.
        MallBackend.reset();
        main.pause().resume();
        TestSupport.waitFor(() -> !main.get().checkLogin());
    }
}
