package com.qualelor.mall.percenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualelor.mall.MainActivity;
import com.qualelor.mall.R;
import com.qualelor.mall.TestSupport;
import com.qualelor.mall.bean.UserBean;
import com.qualelor.mall.coupons.CouponsActivity;
import com.qualelor.mall.db.DBUserManager;
import com.qualelor.mall.server.UploadItemService;
import com.qualelor.mall.utils.HttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import mallbackend.MallBackend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PerCenterFragmentTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theUserAndBindStatesShowAndEachRowOpensItsScreen() {
        // Logged in as LoginActivity stores the account, its avatar under the image host.
        UserBean user = TestSupport.login();
        user.setCustomerImg(HttpUtils.BASE_IMG_HOST + MallBackend.state().account("10001").customerImg);
        DBUserManager.getInstance().create(user);
        // MainActivity on the personal tab (Robolectric does not run the service it binds, so it is handed over here).
        UploadItemService service = Robolectric.buildService(UploadItemService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), UploadItemService.class), service.onBind(null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_per_center).performClick();
        TestSupport.advance(100);

        TestSupport.waitFor(() -> "未绑定".equals(text(main, R.id.my_pay_txt)));
        assertEquals("测试用户", text(main, R.id.persional_name_txt));
        assertEquals("138****0000", text(main, R.id.phone_txt));
        assertEquals(View.VISIBLE, main.findViewById(R.id.toast_txt).getVisibility());
        ImageView avatar = (ImageView) main.findViewById(R.id.persional_icon_img);
        // The stand-in's image (a solid 0xE8DCC8) replaces the default avatar.
        TestSupport.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(32, 32) == Color.rgb(0xE8, 0xDC, 0xC8));

        int[] rows = {R.id.my_order_layout, R.id.my_coupon_layout, R.id.my_collection_layout, R.id.my_address_layout,
                R.id.setting_txt, R.id.persional_icon_img, R.id.phone_layout, R.id.my_pay_layout};
        Class<?>[] screens = {MyOrderActivity.class, CouponsActivity.class, MyCollectionActivity.class,
                AddressManagementActivity.class, SettingActivity.class, PersionalInfoActivity.class, ChangeBindPhone.class,
                BindPayActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (rows[i] == R.id.my_collection_layout) {
                assertEquals("我的收藏", next.getStringExtra(MyCollectionActivity.INTENT_NAME));
            }
        }
    }
}
