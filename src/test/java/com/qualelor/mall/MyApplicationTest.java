/*
 * Waits for MyApplication to finish parsing its area data, then checks the 河南省 entry and its city
 * 郑州市, and how getAeraID answers matching and mismatched province, city and district names.
 */
package com.qualelor.mall;

import static org.junit.Assert.assertEquals;

import com.qualelor.mall.province.CityModel;
import com.qualelor.mall.province.ProvinceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void areaDataParsesAndAnswersAreaCodes() {
        // MyApplication.onCreate parses the area file on a thread of its own
        TestSupport.waitFor(() -> MyApplication.getProvinceModels() != null);
        ProvinceModel henan = null;
        for (ProvinceModel p : MyApplication.getProvinceModels()) {
            if (p.getName().equals("河南省")) {
                henan = p;
            }
        }
        assertEquals("16", henan.getCode());
        assertEquals(2, henan.getCityList().size());
        // The test does not fix the order of the two cities, so 郑州市 is picked by name.
        CityModel zhengzhou = henan.getCityList().get(0).getName().equals("郑州市") ? henan.getCityList().get(0) : henan.getCityList().get(1);
        assertEquals("240", zhengzhou.getCode());
        assertEquals(3, zhengzhou.getDistrictList().size());

        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertEquals("2401", app.getAeraID("河南省", "郑州市", "金水区"));
        assertEquals("502601", app.getAeraID("上海市", "上海市", "黄浦区"));
        assertEquals("241", app.getAeraID("河南省", "洛阳市", "西工区"));
        // A district that is not under the named city, or a province and city that do not match,
        // gives 0.
        assertEquals("0", app.getAeraID("河南省", "郑州市", "西工区"));
        assertEquals("0", app.getAeraID("河北省", "郑州市", "金水区"));
    }
}
