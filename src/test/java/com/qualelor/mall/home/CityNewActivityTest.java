package com.qualelor.mall.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelor.mall.MainActivity;
import com.qualelor.mall.MyApplication;
import com.qualelor.mall.R;
import com.qualelor.mall.TestSupport;
import com.qualelor.mall.fragment.HomeFragment;
import com.qualelor.mall.province.CityModel;
import com.qualelor.mall.server.LocationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CityNewActivityTest {

    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        TestSupport.backend();
        // The area data is parsed on a thread at app start; the home tab is open when the city screen is.
        TestSupport.waitFor(() -> MyApplication.getProvinceModels() != null);
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static String name(ListView list, int position) {
        return ((CityModel) list.getAdapter().getItem(position)).getName();
    }

    /** Back on the home tab: it shows the chosen city, and the stand-in is asked with its code. */
    private void assertHomeCity(String name, String code) {
        main.pause().resume();
        assertEquals(name, ((TextView) main.get().findViewById(R.id.top_city)).getText().toString());
        assertEquals(code, HomeFragment.getCityCode());
    }

    @Test
    public void listGroupsCitiesByLetterAndATapChoosesOne() {
        CityNewActivity a = Robolectric.buildActivity(CityNewActivity.class).setup().get();
        ListView list = a.findViewById(R.id.city_list);
        AdapterView<?> hot = a.findViewById(R.id.head_GridView);
        assertEquals(4, hot.getAdapter().getCount());
        assertEquals("郑州市", ((CityModel) hot.getAdapter().getItem(0)).getName());
        // The header row (location and hot cities), then the 8 cities of the area data by first letter.
        assertEquals(9, list.getAdapter().getCount());
        StringBuilder letters = new StringBuilder();
        for (int i = 1; i < 9; i++) {
            letters.append(((CityModel) list.getAdapter().getItem(i)).getNameSort());
        }
        assertEquals("BGLNSSSZ", letters.toString());
        assertEquals("北京市", name(list, 1));
        assertEquals("郑州市", name(list, 8));
        View first = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(4, null, list);
        assertEquals("S", ((TextView) first.findViewById(R.id.alpha)).getText().toString());
        View second = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(5, null, list);
        assertEquals(View.GONE, second.findViewById(R.id.alpha).getVisibility());

        // The letter bar: B brings 北京市, the first B city, to the top (past the header row) and shows the letter.
        View bar = a.findViewById(R.id.cityLetterListView);
        float y = bar.getHeight() * (1.5f / 26);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getFirstVisiblePosition());

        // The header row is no city: a tap on it chooses nothing.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(a.isFinishing());

        list.performItemClick(null, 1, 1);
        TestSupport.waitFor(() -> "北京市".equals(TestSupport.toast()));
        assertTrue(a.isFinishing());
        assertHomeCity("北京市", "5025");

        a = Robolectric.buildActivity(CityNewActivity.class).setup().get();
        hot = a.findViewById(R.id.head_GridView);
        hot.performItemClick(null, 3, 3);
        assertTrue(a.isFinishing());
        assertHomeCity("南京市", "490000001");
    }

    @Test
    public void locationRowShowsTheLocatedCityAndChoosesIt() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.32);
        fix.setLongitude(120.62);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        shadowOf(app).clearStartedServices();
        CityNewActivity a = Robolectric.buildActivity(CityNewActivity.class).setup().get();
        TextView location = a.findViewById(R.id.location_city);
        // Not located yet: the row chooses nothing.
        location.performClick();
        assertFalse(a.isFinishing());

        Intent service = shadowOf(a).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
        TestSupport.waitFor(() -> "苏州市".equals(location.getText().toString()));
        location.performClick();
        assertTrue(a.isFinishing());
        assertHomeCity("苏州市", "490000010");
    }

    @Test
    public void withoutAKnownLocationTheServiceAsksForOneFix() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .noneMatch(i -> "com.qualelor.mall.server.LocationService".equals(i.getAction())));

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(34.70);
        fix.setLongitude(113.60);
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.qualelor.mall.server.LocationService".equals(i.getAction())).findFirst().get();
        assertEquals(34.70, sent.getDoubleExtra("location_latitude", 0), 1e-9);
        assertEquals(113.60, sent.getDoubleExtra("location_longitude", 0), 1e-9);
    }
}
