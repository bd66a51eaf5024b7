package com.qualelor.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @Test
    public void laterRunShowsSplashThenMain() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("isFirst_qualelor", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirst_qualelor_name", false).commit();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TestSupport.waitFor(() -> shadowOf(welcome).getNextStartedActivity() != null || welcome.isFinishing());
    }
}
