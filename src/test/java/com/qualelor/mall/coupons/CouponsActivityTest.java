/*
 * Drives CouponsActivity under Robolectric against MallBackend with a logged-in user, and reads
 * its three tab labels and its coupon ListView. rows renders every adapter row and joins four of
 * its text views into one string. time builds the expected validity range from the backend's
 * coupon codes, so the expected rows follow whatever dates the backend state holds. The first test
 * waits for the first label to show its count before asserting anything, because the list loads
 * asynchronously; it then switches tabs by clicking their layouts.
 */
package com.qualelor.mall.coupons;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelor.mall.R;
import com.qualelor.mall.TestSupport;
import com.qualelor.mall.utils.DateFormateUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mallbackend.MallBackend;
import mallbackend.MallState;

@RunWith(RobolectricTestRunner.class)
public class CouponsActivityTest {

    /**
     * Runs before each test: the backend is prepared first, then a user is logged in.
     */
    @Before
    public void setUp() {
        TestSupport.backend();
        TestSupport.login();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Each row as "name ¥denomination condition from-to". */
    private static List<String> rows(Activity a) {
        // getView is called with a null convertView, so the adapter inflates a fresh row for every
        // position, including rows not laid out on screen.
        ListView list = (ListView) a.findViewById(R.id.coupon_listview);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.coupons_platform) + " " + text(row, R.id.coupons_price) + " " + text(row, R.id.coupons_use)
                    + " " + text(row, R.id.coupons_time));
        }
        return rows;
    }

    /** The validity text of the user's code of a coupon. */
    private static String time(String codeNo) {
        // Finds the code whose codeNo matches and joins its get time and its coupon's validEnd
        // with a dash; when no code matches it returns null, and the expected row would then end
        // in "null".
        for (MallState.CouponCode c : MallBackend.state().couponCodes) {
            if (c.codeNo.equals(codeNo)) {
                return DateFormateUtils.getDateYearDay(c.codeGetTime) + "-"
                        + DateFormateUtils.getDateYearDay(MallBackend.state().coupon(c.couponId).validEnd);
            }
        }
        return null;
    }

    @Test
    public void unusedUsedAndExpiredCouponsAreCountedAndListedByTab() {
        Activity a = Robolectric.buildActivity(CouponsActivity.class).setup().get();
        // The label reaching a count of 2 shows that the list reply has been applied, so the
        // following asserts are not racing the load.
        TestSupport.waitFor(() -> "未使用(2)".equals(text(a.getWindow().getDecorView(), R.id.coupon_text1)));
        assertEquals("已使用(1)", text(a.getWindow().getDecorView(), R.id.coupon_text2));
        assertEquals("已过期(1)", text(a.getWindow().getDecorView(), R.id.coupon_text3));
        // The unused tab lists C000001 before C000002, and each row reads name, ¥ price, use
        // condition and validity range.
        assertEquals(List.of("全场满100减10 ¥10 满100元可以使用 " + time("C000001"), "全场满300减40 ¥40 满300元可以使用 " + time("C000002")),
                rows(a));
        // Clicking the second tab's layout swaps the list to that tab's single coupon and shows
        // that tab's underline.
        a.findViewById(R.id.layout_coupon2).performClick();
        assertEquals(List.of("全场满60减6 ¥6 满60元可以使用 " + time("C000003")), rows(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.coupon_line2).getVisibility());
        a.findViewById(R.id.layout_coupon3).performClick();
        assertEquals(List.of("新春满20减2 ¥2 满20元可以使用 " + time("C000004")), rows(a));
        // Going back to the first tab brings back its two rows, so switching tabs does not drop
        // the first list.
        a.findViewById(R.id.layout_coupon1).performClick();
        assertEquals(2, rows(a).size());
    }

    @Test
    public void anEmptyReplyStopsTheSpinnerAndCountsNothing() {
        // Status 200 is registered for the coupon list path, which the test relies on to produce
        // an empty reply.
        MallBackend.state().failures.put("/coupon/getCouponNoList.json", 200);
        Activity a = Robolectric.buildActivity(CouponsActivity.class).setup().get();
        // The progress bar turning GONE shows that the spinner is hidden even when no coupons
        // arrive.
        TestSupport.waitFor(() -> a.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("未使用(0)", text(a.getWindow().getDecorView(), R.id.coupon_text1));
        assertEquals(0, rows(a).size());
    }
}
