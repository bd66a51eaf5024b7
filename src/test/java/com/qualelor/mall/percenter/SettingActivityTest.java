package com.qualelor.mall.percenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.qualelor.mall.MainActivity;
import com.qualelor.mall.R;
import com.qualelor.mall.TestSupport;
import com.qualelor.mall.bean.GoodsBean;
import com.qualelor.mall.db.DBCollectionManager;
import com.qualelor.mall.login.LoginActivity;
import com.qualelor.mall.utils.Contants;
import com.qualelor.mall.utils.DialogUtils;

import java.io.File;
import java.nio.file.Files;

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
public class SettingActivityTest {

    @Before
    public void setUp() {
        TestSupport.backend();
        TestSupport.login();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void showsVersionAndCacheSizeClearsTheCacheAndOpensAbout() throws Exception {
        File cached = new File(Contants.BASE_PATH + "image/a.jpg");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[2048]);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView size = (TextView) setting.findViewById(R.id.clear_cache_txt);
        assertEquals("V 1.0.0", ((TextView) setting.findViewById(R.id.version_txt)).getText().toString());
        assertEquals("2.00KB", size.getText().toString());

        setting.findViewById(R.id.clear_cache_layout).performClick();
        DialogUtils.dialog.findViewById(R.id.ok).performClick();
        Steps.toast("缓存已清除");
        assertEquals("0B", size.getText().toString());
        assertFalse(cached.exists());

        setting.findViewById(R.id.about_me_layout).performClick();
        AboutActivity about = Steps.next(setting, AboutActivity.class);
        assertEquals("file:///android_asset/about_me.jpg", shadowOf((WebView) about.findViewById(R.id.about_webview)).getLastLoadedUrl());
    }

    @Test
    public void versionCheckSaysUpToDateOrDownloadsTheNewerAndRefusesAnUnsignedFile() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.version_layout).performClick();
        TestSupport.waitFor(() -> DialogUtils.dialog != null);
        assertEquals("当前版本已是最新", text(DialogUtils.dialog, R.id.txt));
        DialogUtils.dialog.findViewById(R.id.ok).performClick();

        MallBackend.state().appVersion = "1.0.1";
        setting.findViewById(R.id.version_layout).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        Steps.toast("安装包校验失败，请稍后重试");
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        assertFalse(new File(Contants.BASE_APK_PATH + "/hqw.apk").exists());
        assertNull(shadowOf(setting).getNextStartedActivity());
    }

    @Test
    public void feedbackNeedsATextWhichTheStandInKeepsAndThanksFor() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.feedback_layout).performClick();
        FeedbackActivity feedback = Steps.next(setting, FeedbackActivity.class);
        feedback.findViewById(R.id.submit_feed_btn).performClick();
        Steps.toast("提交内容不能为空");
        ((EditText) feedback.findViewById(R.id.feedback_edt)).setText("希望增加夜间配送");
        assertEquals("8/200", ((TextView) feedback.findViewById(R.id.feedback_count_txt)).getText().toString());
        feedback.findViewById(R.id.submit_feed_btn).performClick();
        TestSupport.waitFor(() -> DialogUtils.dialog != null);
        assertEquals("感谢您提交的反馈", text(DialogUtils.dialog, R.id.txt));
        MallState.Feedback kept = MallBackend.state().feedbacks.get(0);
        assertEquals("10001 1 希望增加夜间配送 ", kept.userId + " " + kept.feedType + " " + kept.feedContent + " " + kept.contact);
        DialogUtils.dialog.findViewById(R.id.ok).performClick();
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void logoutEndsTheTokenClearsTheLocalCartAndTheHomeTabShows() {
        GoodsBean local = new GoodsBean();
        local.setGoods_id("1011");
        local.setCount(2);
        local.setGoodsDBType(1);
        DBCollectionManager.getInstance().create(local);
        String token = com.qualelor.mall.db.DBUserManager.getInstance().find().getUserToken();
        ActivityController<MainActivity> main = Steps.perCenter();
        main.get().findViewById(R.id.setting_txt).performClick();
        SettingActivity setting = Steps.next(main.get(), SettingActivity.class);

        setting.findViewById(R.id.exit_btn).performClick();
        TestSupport.waitFor(setting::isFinishing);
        Steps.toast("用户注销成功！");
        assertNull(MallBackend.state().userByToken(token));
        assertTrue(DBCollectionManager.getInstance().findAll(1).isEmpty());
        assertTrue(((RadioButton) main.get().findViewById(R.id.main_tab_home)).isChecked());
        main.get().findViewById(R.id.main_tab_per_center).performClick();
        Steps.started(main.get(), LoginActivity.class);
    }
}
