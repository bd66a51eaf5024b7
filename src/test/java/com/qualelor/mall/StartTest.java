/*
 * Drives the start-up screens and MainActivity's tab bar under Robolectric: the first-run guide
 * and the later splash of WelcomeActivity, switching among the four tabs, the login redirect for
 * the personal tab when logged out, and closing on a second back press. Each test starts from a
 * reset MallBackend and cleared static state through TestSupport.backend. Started activities are
 * read from the shadow's queue, not run.
 */
package com.qualelor.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.qualelor.mall.fragment.CartFragment;
import com.qualelor.mall.fragment.CategoryFragment;
import com.qualelor.mall.fragment.HomeFragment;
import com.qualelor.mall.fragment.PerCenterFragment;
import com.qualelor.mall.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    /**
     * Returns the root of the layout the activity set, which is the first child under
     * android.R.id.content.
     */
    private static View content(android.app.Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void firstRunShowsGuideAndLastButtonOpensMain() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager guide = (ViewPager) content(welcome);
        assertEquals(3, guide.getAdapter().getCount());
        // Moves to the last of the three pages; the loop then takes the last Button among the
        // pager's laid-out pages as the enter button.
        guide.setCurrentItem(2);
        Button enter = null;
        for (int i = 0; i < guide.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) guide.getChildAt(i);
            for (int j = 0; j < page.getChildCount(); j++) {
                if (page.getChildAt(j) instanceof Button) {
                    enter = (Button) page.getChildAt(j);
                }
            }
        }
        enter.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // The first-run flag reads as true when it is absent, so reading false shows that the
        // guide stored it.
        assertFalse(welcome.getSharedPreferences("isFirst_qualelor", Context.MODE_PRIVATE).getBoolean("isFirst_qualelor_name", true));
    }

    @Test
    public void laterRunShowsSplashThenMain() {
        // Stores the first-run flag as false beforehand, so WelcomeActivity takes the splash path
        // and not the guide.
        RuntimeEnvironment.getApplication().getSharedPreferences("isFirst_qualelor", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirst_qualelor_name", false).commit();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(content(welcome) instanceof RelativeLayout);
        // Advances the looper's clock until the splash timer finishes the activity.
        TestSupport.waitFor(welcome::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachTabShowsItsFragment() {
        TestSupport.login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home comes last because MainActivity opens on HomeFragment, so every click switches away
        // from the fragment already shown.
        int[] tabs = {R.id.main_tab_catagory, R.id.main_tab_cart, R.id.main_tab_per_center, R.id.main_tab_home};
        Class<?>[] fragments = {CategoryFragment.class, CartFragment.class, PerCenterFragment.class, HomeFragment.class};
        int[] tags = {MainActivity.TAB_CATAGORY, MainActivity.TAB_CART, MainActivity.TAB_PER_CENTER, MainActivity.TAB_HOME};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Lets the looper run for 500 ms so the switch made by the click takes effect before
            // the checks.
            TestSupport.advance(500);
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(fragments[i].isInstance(shown));
            // Each fragment's tag is its tab constant written as a decimal string.
            assertEquals(tags[i] + "", shown.getTag());
            assertTrue(shown.isVisible());
        }
    }

    @Test
    public void personalTabOpensLoginWhenLoggedOut() {
        // No TestSupport.login here, so the app sees no logged-in user.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_per_center).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The tab constant travels as the login_name extra, and the content frame stays on
        // HomeFragment.
        assertEquals(MainActivity.TAB_PER_CENTER, next.getIntExtra("login_name", -1));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
    }

    @Test
    public void secondBackWithinTwoSecondsCloses() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        TestSupport.waitFor(() -> "再按一次退出程序".equals(TestSupport.toast()));
        assertFalse(main.isFinishing());
        // MainActivity times the presses with System.currentTimeMillis, the real clock here
        Thread.sleep(2100);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
