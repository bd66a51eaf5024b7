package com.qualelor.mall.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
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
        // The area data is parsed on a thread at app start; the city screen is opened from the home tab.
        TestSupport.waitFor(() -> MyApplication.getProvinceModels() != null);
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static CityModel city(AdapterView<?> list, int position) {
        return (CityModel) list.getAdapter().getItem(position);
    }

    /** Back on the home tab: it shows the chosen city and asks the stand-in with its code. */
    private void assertHomeCity(CityNewActivity a, String name, String code) {
        assertTrue(a.isFinishing());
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
        assertEquals("郑州市", city(hot, 0).getName());
        // The header row (location, hot cities), then the area data's 8 cities by first letter, each letter over its first.
        StringBuilder letters = new StringBuilder();
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            letters.append(city(list, i).getNameSort());
        }
        assertEquals("BGLNSSSZ", letters.toString());
        assertEquals("北京市", city(list, 1).getName());
        assertEquals("S", ((TextView) list.getAdapter().getView(5, null, list).findViewById(R.id.alpha)).getText().toString());
        assertEquals(View.GONE, list.getAdapter().getView(6, null, list).findViewById(R.id.alpha).getVisibility());

        // The letter B brings its first city, the row after the header, to the top.
        View bar = a.findViewById(R.id.cityLetterListView);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 1.5f / 26, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getFirstVisiblePosition());

        // The header row is no city: a tap on it chooses nothing.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(a.isFinishing());
        list.performItemClick(null, 1, 1);
        TestSupport.waitFor(() -> "北京市".equals(TestSupport.toast()));
        assertHomeCity(a, "北京市", "5025");

        a = Robolectric.buildActivity(CityNewActivity.class).setup().get();
        ((AdapterView<?>) a.findViewById(R.id.head_GridView)).performItemClick(null, 3, 3);
        assertHomeCity(a, "南京市", "490000001");
    }

    @Test
    public void locationRowShowsTheLocatedCityAndChoosesIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        CityNewActivity a = Robolectric.buildActivity(CityNewActivity.class).setup().get();
        TextView location = a.findViewById(R.id.location_city);
        // Not located yet: the row chooses nothing.
        location.performClick();
        assertFalse(a.isFinishing());

        // No known location: the service asks for one fix; near 苏州 it gives 苏州市.
        Intent service = shadowOf(a).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.32);
        fix.setLongitude(120.62);
        shadowOf(lm).simulateLocation(fix);
        TestSupport.waitFor(() -> "苏州市".equals(location.getText().toString()));
        location.performClick();
        assertHomeCity(a, "苏州市", "490000010");
    }
}
