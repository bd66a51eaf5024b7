package com.qualelor.mall.percenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelor.mall.MyApplication;
import com.qualelor.mall.R;
import com.qualelor.mall.TestSupport;
import com.qualelor.mall.bean.DeliveryBean;
import com.qualelor.mall.province.CityModel;
import com.qualelor.mall.province.ProvinceModel;
import com.qualelor.mall.province.WheelView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import mallbackend.MallBackend;
import mallbackend.MallState;

@RunWith(RobolectricTestRunner.class)
public class AddressManagementActivityTest {

    @Before
    public void setUp() {
        TestSupport.backend();
        TestSupport.login();
        TestSupport.waitFor(() -> MyApplication.getProvinceModels() != null);
    }

    /** The address list, loaded, as the personal centre (1) or the checkout (2, for goods 1011) opens it. */
    private static ActivityController<AddressManagementActivity> list(int from) {
        Intent intent = new Intent().putExtra(AddressManagementActivity.INTENT_TYPE_NAME, from).putExtra("goodsinfoId", "1011");
        ActivityController<AddressManagementActivity> c = Robolectric.buildActivity(AddressManagementActivity.class, intent).setup();
        TestSupport.waitFor(() -> c.get().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return c;
    }

    private static void tapRow(Activity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.address_listview);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static int indexOf(List<?> models, String name) {
        for (int i = 0; i < models.size(); i++) {
            Object m = models.get(i);
            if (name.equals(m instanceof ProvinceModel ? ((ProvinceModel) m).getName() : ((CityModel) m).getName())) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void addWithTheRegionWheelsStopsAtEachMissingFieldAndTheNewDefaultIsKept() {
        ActivityController<AddressManagementActivity> list = list(1);
        list.get().findViewById(R.id.add_layout).performClick();
        AddOrEditAddressActivity add = Steps.next(list.get(), AddOrEditAddressActivity.class);
        View ok = add.findViewById(R.id.ok_btn);
        ok.performClick();
        Steps.toast("联系人不能为空！");
        type(add, R.id.delivery_add_name_edit, "王五");
        ok.performClick();
        Steps.toast("联系电话不能为空！");
        type(add, R.id.delivery_add_number_edit, "13700000000");
        ok.performClick();
        Steps.toast("地址不能为空！");

        add.findViewById(R.id.delivery_add_city_LinearLayout).performClick();
        Dialog wheels = ShadowDialog.getLatestDialog();
        List<ProvinceModel> provinces = MyApplication.getProvinceModels();
        ProvinceModel jiangsu = provinces.get(indexOf(provinces, "江苏省"));
        ((WheelView) wheels.findViewById(R.id.id_province)).setCurrentItem(provinces.indexOf(jiangsu));
        ((WheelView) wheels.findViewById(R.id.id_city)).setCurrentItem(indexOf(jiangsu.getCityList(), "苏州市"));
        wheels.findViewById(R.id.btn_confirm).performClick();
        Steps.waitText(add, R.id.delivery_add_city_txt, "江苏省>苏州市>姑苏区");
        assertFalse(wheels.isShowing());
        ok.performClick();
        Steps.toast("详细地址不能为空！");
        assertEquals(3, MallBackend.state().addresses("10001").size());

        type(add, R.id.delivery_add_address_edit, "观前街1号");
        add.findViewById(R.id.setDef_btn).performClick();
        ok.performClick();
        TestSupport.waitFor(add::isFinishing);
        List<MallState.Address> kept = MallBackend.state().addresses("10001");
        MallState.Address a = kept.get(3);
        assertEquals("王五 13700000000 江苏省 苏州市 姑苏区 观前街1号 10 490000010 490000011 1",
                String.join(" ", a.consignee, a.addressMoblie, a.addressProvince, a.addressCity, a.addressCounty,
                        a.addressDetail, a.provinceCode, a.cityCode, a.countyCode, a.isDefault));
        assertEquals("0", kept.get(0).isDefault);

        list.pause().resume();
        TestSupport.waitFor(() -> ((ListView) list.get().findViewById(R.id.address_listview)).getCount() == 4);
    }

    @Test
    public void aRowIsEditedAndDeleted() {
        ActivityController<AddressManagementActivity> list = list(1);
        tapRow(list.get(), 2);
        AddOrEditAddressActivity edit = Steps.next(list.get(), AddOrEditAddressActivity.class);
        assertEquals("北京市>北京市>朝阳区", ((TextView) edit.findViewById(R.id.delivery_add_city_txt)).getText().toString());
        type(edit, R.id.delivery_add_name_edit, "李四四");
        edit.findViewById(R.id.ok_btn).performClick();
        TestSupport.waitFor(edit::isFinishing);
        MallState.Address a = MallBackend.state().addresses("10001").get(2);
        assertEquals("李四四 北京市 朝阳区 502502 0", String.join(" ", a.consignee, a.addressCity, a.addressCounty, a.countyCode, a.isDefault));

        list.pause().resume();
        TestSupport.waitFor(() -> list.get().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        tapRow(list.get(), 2);
        AddOrEditAddressActivity delete = Steps.next(list.get(), AddOrEditAddressActivity.class);
        delete.findViewById(R.id.top_right).performClick();
        assertTrue(delete.isFinishing());
        TestSupport.waitFor(() -> MallBackend.state().addresses("10001").size() == 2);
        assertEquals("1", MallBackend.state().addresses("10001").get(0).isDefault);
    }

    @Test
    public void fromCheckoutATapChecksDeliveryAndReturnsOnlyADeliverableAddress() {
        ActivityController<AddressManagementActivity> list = list(2);
        tapRow(list.get(), 1);
        Steps.toast("有商品在此收货地址无法送达！");
        assertFalse(list.get().isFinishing());
        tapRow(list.get(), 0);
        TestSupport.waitFor(list.get()::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(list.get()).getResultCode());
        DeliveryBean chosen = (DeliveryBean) shadowOf(list.get()).getResultIntent()
                .getSerializableExtra(AddressManagementActivity.INTENT_TYPE_BEAN_NAME);
        assertEquals("1 花园路1号", chosen.getAddressId() + " " + chosen.getAddressDetail());
    }
}
