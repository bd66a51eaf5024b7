package com.qualelor.mall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README, "Start"): runs the app as Android does, MyApplication and then the launcher activity, against
 * the backend stand-in that the start command runs on its own at mall.host. A new user's first run shows the guide;
 * its last page's button goes on to MainActivity's home tab. Once the home tab has its banner and hot goods, this
 * prints the texts the screen shows and writes a PNG of it to target/start.png.
 * Not a test: its name is outside surefire's default includes, so only the start command (-Dtest=AppStart) runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== " + app.getClass().getSimpleName() + ", server " + System.getProperty("mall.host"));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity welcome = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();

        // first run: the guide pages; the button on the last one goes on
        ViewPager guide = (ViewPager) ((ViewGroup) welcome.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("== " + welcome.getClass().getSimpleName() + ": guide, " + guide.getAdapter().getCount() + " pages");
        guide.setCurrentItem(guide.getAdapter().getCount() - 1);
        TestSupport.advance(500);
        List<Button> buttons = new ArrayList<Button>();
        for (int i = 0; i < guide.getChildCount(); i++) {
            collect(guide.getChildAt(i), Button.class, buttons);
        }
        buttons.get(0).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();

        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        View decor = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas screen = new Canvas(bitmap);
        long end = System.currentTimeMillis() + 60000;
        while (!(bannerShown(decor) && hotGoodsShown(decor))) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the home tab got no banner or hot goods from " + System.getProperty("mall.host")
                        + " (banner " + bannerShown(decor) + ", hot goods " + hotGoodsShown(decor) + ")");
            }
            TestSupport.advance(50);
            // a frame, as the display draws one (the banner pager scrolls as it is drawn)
            decor.draw(screen);
            Thread.sleep(20);
        }

        System.out.println("== " + main.getClass().getSimpleName() + ", home tab: the texts on the screen");
        List<TextView> texts = new ArrayList<TextView>();
        collect(decor, TextView.class, texts);
        for (TextView text : texts) {
            if (onScreen(text) && text.getText().toString().trim().length() > 0) {
                System.out.println(text.getText().toString().trim());
            }
        }

        bitmap.eraseColor(0);
        decor.draw(screen);
        File png = new File("target/start.png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    /** The banner at rest on a page whose image has come (the cover displayer hides its progress then). */
    private static boolean bannerShown(View decor) {
        View pager = decor.findViewById(R.id.coverViewPage);
        List<View> pages = new ArrayList<View>();
        if (pager != null && pager.getWidth() > 0 && pager.getScrollX() % pager.getWidth() == 0) {
            collect(pager, View.class, pages);
        }
        for (View v : pages) {
            if (v.getId() == R.id.coverImageView && onScreen(v) && v.getTag() instanceof View
                    && ((View) v.getTag()).getVisibility() == View.GONE) {
                return true;
            }
        }
        return false;
    }

    /** A hot-goods cell on the screen with its name. */
    private static boolean hotGoodsShown(View decor) {
        List<TextView> texts = new ArrayList<TextView>();
        collect(decor, TextView.class, texts);
        for (TextView t : texts) {
            if (t.getId() == R.id.home_grid_info_txt && onScreen(t) && t.getText().length() > 0) {
                return true;
            }
        }
        return false;
    }

    private static boolean onScreen(View v) {
        return v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    private static <T> void collect(View v, Class<T> type, List<T> into) {
        if (type.isInstance(v) && !into.contains(v)) {
            into.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, into);
            }
        }
    }
}
