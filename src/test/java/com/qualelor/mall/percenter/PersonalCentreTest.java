/*
 * Drives the personal-centre screens under Robolectric against MallBackend and checks each flow
 * twice: by what the UI shows and by the records MallState keeps. setUp starts the backend through
 * TestSupport and keeps its state, so tests can read addresses, accounts, SMS codes, feedback and
 * uploads directly. Static helpers open activities, catch the next started intent and build that
 * activity from it, click and type into views, and poll with TestSupport.waitFor until a toast,
 * text or dialog appears, because the screens finish their work asynchronously. The tests cover
 * addresses, settings and updates, logout, nickname and avatar, phone rebinding and Yapay binding.
 */
package com.qualelor.mall.percenter;

import static com.qualelor.mall.TestSupport.MOBILE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelor.mall.MainActivity;
import com.qualelor.mall.MyApplication;
import com.qualelor.mall.R;
import com.qualelor.mall.TestSupport;
import com.qualelor.mall.bean.DeliveryBean;
import com.qualelor.mall.bean.GoodsBean;
import com.qualelor.mall.bean.UserBean;
import com.qualelor.mall.db.DBCollectionManager;
import com.qualelor.mall.db.DBUserManager;
import com.qualelor.mall.login.LoginActivity;
import com.qualelor.mall.province.CityModel;
import com.qualelor.mall.province.ProvinceModel;
import com.qualelor.mall.province.WheelView;
import com.qualelor.mall.utils.Contants;
import com.qualelor.mall.utils.DialogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import mallbackend.MallBackend;
import mallbackend.MallState;

/** The personal centre's jobs: addresses, settings, personal info, phone and Yapay binding. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalCentreTest {

    /**
     * Backend state read in setUp before every test; code() and the assertions read SMS codes,
     * accounts and uploads from it, which is why it is an instance field and not static.
     */
    private MallState state;

    /**
     * TestSupport.backend() is called before MallBackend.state(), so the field is only read after
     * the backend has been set up for this test.
     */
    @Before
    public void setUp() {
        TestSupport.backend();
        state = MallBackend.state();
    }

    // ---- steps ----

    /** MainActivity on the personal tab. */
    private static ActivityController<MainActivity> perCenter() {
        // Opens MainActivity through TestSupport and switches to the personal tab; the advance by
        // 100 lets the tab switch settle before callers look for its rows.
        ActivityController<MainActivity> main = TestSupport.main();
        click(main.get(), R.id.main_tab_per_center);
        TestSupport.advance(100);
        return main;
    }

    private static <T extends Activity> T open(Class<T> type) {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist when the caller starts clicking.
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Waits for the activity that from starts and checks its class. */
    private static Intent started(Activity from, Class<?> type) {
        // One-element array because the lambda cannot assign a local; getNextStartedActivity takes
        // the intent off the shadow's queue, so the first non-null one must be kept here rather
        // than fetched again.
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Compares the component's class name, so an intent that only names an action would fail
        // at getComponent().
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** The same, then opens it as Android would. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Builds the target from the very intent that was started, so its extras (address,
        // from-type, phone) reach the new screen.
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    private static void click(Activity a, int id) {
        // performClick runs the view's click listener, so any work that listener does
        // synchronously is done when this returns.
        a.findViewById(id).performClick();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Polls because the text is often set after a network answer.
     */
    private static void waitText(Activity a, int id, String text) {
        TestSupport.waitFor(() -> text.equals(text(a, id)));
    }

    private static void toast(String text) {
        // Compares against the latest toast TestSupport reports, so an earlier toast with other
        // text keeps the wait going.
        TestSupport.waitFor(() -> text.equals(TestSupport.toast()));
    }

    /** DialogUtils' dialog, once shown: its text, then its OK button is tapped. */
    private static String dialogOk() {
        // DialogUtils keeps the dialog in a static field; the wait ends once any dialog has been
        // stored there.
        TestSupport.waitFor(() -> DialogUtils.dialog != null);
        Dialog d = DialogUtils.dialog;
        d.findViewById(R.id.ok).performClick();
        // The text is read after OK was tapped, from the same dialog object held in d.
        return ((TextView) d.findViewById(R.id.txt)).getText().toString();
    }

    /** Asks for a code (to phone), waits for the submit button and types the code. */
    private void code(Activity a, String phone) {
        click(a, R.id.get_code_btn);
        // Waits for both a code recorded for that number and an enabled submit button; the code is
        // then read from MallState, not from any screen.
        TestSupport.waitFor(() -> state.lastSmsCode(phone) != null && a.findViewById(R.id.submit_bind_btn).isEnabled());
        type(a, R.id.code_edt, state.lastSmsCode(phone));
    }

    // ---- addresses ----

    private static ActivityController<AddressManagementActivity> addresses(int from) {
        // Logs in and waits for the province list, because the region wheels on the add screen are
        // filled from MyApplication.getProvinceModels().
        TestSupport.login();
        TestSupport.waitFor(() -> MyApplication.getProvinceModels() != null);
        // The from value picks the mode: tests pass 1 for plain management and 2 for checkout,
        // where goodsinfoId "1011" is the goods whose delivery is checked.
        Intent intent = new Intent().putExtra(AddressManagementActivity.INTENT_TYPE_NAME, from).putExtra("goodsinfoId", "1011");
        ActivityController<AddressManagementActivity> c = Robolectric.buildActivity(AddressManagementActivity.class, intent).setup();
        // The hidden progress bar is taken as the sign that the address list has loaded.
        TestSupport.waitFor(() -> c.get().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return c;
    }

    private static void tapRow(Activity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.address_listview);
        // Builds a fresh row view from the adapter and passes it to performItemClick, so the
        // list's item-click listener runs as if that row were tapped.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    private static <T> int indexOf(List<T> models, Function<T, String> name, String wanted) {
        int i = 0;
        // Linear search by name; if wanted is absent, get runs past the end and throws
        // IndexOutOfBoundsException.
        while (!name.apply(models.get(i)).equals(wanted)) {
            i++;
        }
        return i;
    }

    private static String row(MallState.Address a) {
        // Joins every field in a fixed order so one assertEquals checks a whole address; a null
        // field appears as "null" because String.join writes it that way.
        return String.join(" ", a.consignee, a.addressMoblie, a.addressProvince, a.addressCity, a.addressCounty,
                a.addressDetail, a.provinceCode, a.cityCode, a.countyCode, a.isDefault);
    }

    @Test
    public void anAddressIsAddedWithTheRegionWheelsEditedAndDeleted() {
        // Mode 1: the list is managed, not used to pick an address for checkout.
        ActivityController<AddressManagementActivity> list = addresses(1);
        click(list.get(), R.id.add_layout);
        AddOrEditAddressActivity add = next(list.get(), AddOrEditAddressActivity.class);
        // Each tap fixes one more field, so the toasts show the order of checks: contact, phone,
        // region, then detail.
        click(add, R.id.ok_btn);
        toast("联系人不能为空！");
        type(add, R.id.delivery_add_name_edit, "王五");
        click(add, R.id.ok_btn);
        toast("联系电话不能为空！");
        type(add, R.id.delivery_add_number_edit, "13700000000");
        click(add, R.id.ok_btn);
        toast("地址不能为空！");
        click(add, R.id.delivery_add_city_LinearLayout);
        // The region picker opened by the city row is the newest dialog.
        Dialog wheels = ShadowDialog.getLatestDialog();
        List<ProvinceModel> provinces = MyApplication.getProvinceModels();
        // Only province and city wheels are set; the county wheel is left where the picker puts
        // it, and the expected text below includes the county it shows.
        int p = indexOf(provinces, ProvinceModel::getName, "江苏省");
        ((WheelView) wheels.findViewById(R.id.id_province)).setCurrentItem(p);
        ((WheelView) wheels.findViewById(R.id.id_city)).setCurrentItem(indexOf(provinces.get(p).getCityList(), CityModel::getName, "苏州市"));
        wheels.findViewById(R.id.btn_confirm).performClick();
        waitText(add, R.id.delivery_add_city_txt, "江苏省>苏州市>姑苏区");
        click(add, R.id.ok_btn);
        toast("详细地址不能为空！");
        type(add, R.id.delivery_add_address_edit, "观前街1号");
        // Marks the new address as default; the stored record then ends in "1" and the first
        // address drops to "0".
        click(add, R.id.setDef_btn);
        click(add, R.id.ok_btn);
        TestSupport.waitFor(add::isFinishing);
        // The new address is the fourth entry, index 3, so the user starts with three addresses.
        List<MallState.Address> kept = state.addresses("10001");
        assertEquals("王五 13700000000 江苏省 苏州市 姑苏区 观前街1号 10 490000010 490000011 1", row(kept.get(3)));
        assertEquals("0", kept.get(0).isDefault);

        // Pausing and resuming the list makes it load again, which is awaited as a count of 4.
        list.pause().resume();
        TestSupport.waitFor(() -> ((ListView) list.get().findViewById(R.id.address_listview)).getCount() == 4);
        // Row 2 opens the editor for an existing address; only the name changes, and the assertion
        // shows every other field is kept.
        tapRow(list.get(), 2);
        AddOrEditAddressActivity edit = next(list.get(), AddOrEditAddressActivity.class);
        type(edit, R.id.delivery_add_name_edit, "李四四");
        click(edit, R.id.ok_btn);
        TestSupport.waitFor(edit::isFinishing);
        assertEquals("李四四 13900000000 北京市 北京市 朝阳区 建国路88号 1 5025 502502 0", row(state.addresses("10001").get(2)));

        tapRow(list.get(), 2);
        AddOrEditAddressActivity delete = next(list.get(), AddOrEditAddressActivity.class);
        // Deleting finishes the editor at once, while the removal on the backend is awaited
        // separately.
        click(delete, R.id.top_right);
        assertTrue(delete.isFinishing());
        TestSupport.waitFor(() -> state.addresses("10001").size() == 3);
        // With index 2 removed, the address added earlier moves from index 3 to index 2.
        assertEquals("王五", state.addresses("10001").get(2).consignee);
    }

    @Test
    public void fromCheckoutATapChecksDeliveryAndReturnsOnlyADeliverableAddress() {
        // Mode 2, the checkout mode: a tap checks whether goods 1011 can be delivered to that
        // address.
        AddressManagementActivity list = addresses(2).get();
        tapRow(list, 1);
        // Row 1 cannot be served, so a toast appears and the list stays open.
        toast("有商品在此收货地址无法送达！");
        assertFalse(list.isFinishing());
        tapRow(list, 0);
        TestSupport.waitFor(list::isFinishing);
        // Row 0 can be served: the list finishes with RESULT_OK and the chosen DeliveryBean as a
        // serializable extra.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        DeliveryBean chosen = (DeliveryBean) shadowOf(list).getResultIntent().getSerializableExtra(AddressManagementActivity.INTENT_TYPE_BEAN_NAME);
        assertEquals("1 花园路1号", chosen.getAddressId() + " " + chosen.getAddressDetail());
    }

    // ---- settings ----

    @Test
    public void settingsShowVersionAndCacheSizeClearTheCacheOpenAboutAndSendFeedback() throws Exception {
        TestSupport.login();
        try (Stream<Path> old = Files.walk(Paths.get(Contants.BASE_PATH))) {
            // Deletes the whole cache tree deepest first, since File.delete fails on a directory
            // that still holds files.
            old.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
        File cached = new File(Contants.BASE_PATH + "image/a.jpg");
        cached.getParentFile().mkdirs();
        // 2048 bytes is the whole cache, and 2048 / 1024 gives the "2.00KB" checked below.
        Files.write(cached.toPath(), new byte[2048]);
        SettingActivity setting = open(SettingActivity.class);
        assertEquals("V 1.0.0 2.00KB", text(setting, R.id.version_txt) + " " + text(setting, R.id.clear_cache_txt));
        click(setting, R.id.clear_cache_layout);
        // Clearing only happens after the confirm dialog's OK.
        assertEquals("你确定要清除缓存？", dialogOk());
        toast("缓存已清除");
        assertEquals("0B", text(setting, R.id.clear_cache_txt));
        // After clearing, the size reads "0B" and the cached file itself is gone.
        assertFalse(cached.exists());

        click(setting, R.id.about_me_layout);
        WebView page = (WebView) next(setting, AboutActivity.class).findViewById(R.id.about_webview);
        // The about page loads an asset image into its WebView.
        assertEquals("file:///android_asset/about_me.jpg", shadowOf(page).getLastLoadedUrl());

        click(setting, R.id.feedback_layout);
        FeedbackActivity feedback = next(setting, FeedbackActivity.class);
        click(feedback, R.id.submit_feed_btn);
        // An empty submission is refused with a toast before anything is sent.
        toast("提交内容不能为空");
        type(feedback, R.id.feedback_edt, "希望增加夜间配送");
        click(feedback, R.id.submit_feed_btn);
        // A sent feedback shows a thank-you dialog, and the activity finishes after its OK.
        assertEquals("感谢您提交的反馈", dialogOk());
        assertTrue(feedback.isFinishing());
        MallState.Feedback kept = state.feedbacks.get(0);
        // Stored with user 10001 and type 1; the contact is empty, so the expected string ends in
        // a space.
        assertEquals("10001 1 希望增加夜间配送 ", kept.userId + " " + kept.feedType + " " + kept.feedContent + " " + kept.contact);
    }

    @Test
    public void versionCheckSaysUpToDateOrDownloadsTheNewerAndRefusesAnUnsignedFile() {
        SettingActivity setting = open(SettingActivity.class);
        click(setting, R.id.version_layout);
        // With the backend's default appVersion, the check reports the app as up to date.
        assertEquals("当前版本已是最新", dialogOk());
        // Parts are compared one by one: 0.10.1 is older than 1.0.0.
        state.appVersion = "0.10.1";
        click(setting, R.id.version_layout);
        assertEquals("当前版本已是最新", dialogOk());
        state.appVersion = "1.0.1";
        click(setting, R.id.version_layout);
        // A newer version offers an AlertDialog; its positive button starts a download shown in a
        // ProgressDialog.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        toast("安装包校验失败，请稍后重试");
        // The downloaded file fails the app's check: a toast appears, the progress dialog is
        // dismissed and no apk is left at BASE_APK_PATH.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new File(Contants.BASE_APK_PATH + "/hqw.apk").exists());
    }

    /** Taps the version row and accepts the update it offers. */
    private static void acceptUpdate(SettingActivity setting) {
        // Remembers the current dialog so the wait only ends on a newer one, skipping a
        // ProgressDialog from a download.
        Dialog before = ShadowDialog.getLatestDialog();
        click(setting, R.id.version_layout);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void anUpdateIsFetchedWholeOverAnEarlierDownloadAndAFailingOneIsGivenUp() throws Exception {
        // A newer server version, plus a 256 × 1024 = 262144-byte file already at the apk path, as
        // an earlier download.
        state.appVersion = "1.0.1";
        File earlier = new File(Contants.BASE_APK_PATH + "/hqw.apk");
        earlier.getParentFile().mkdirs();
        Files.write(earlier.toPath(), new byte[256 * 1024]);
        SettingActivity setting = open(SettingActivity.class);
        acceptUpdate(setting);
        // The earlier file does not count as a finished download: the package is fetched again and
        // fails the same check.
        toast("安装包校验失败，请稍后重试");
        // A 500 recorded for the download URL in state.failures makes the next attempt end with
        // the download-failed toast.
        state.failures.put(state.appDownloadUrl, 500);
        acceptUpdate(setting);
        toast("下载失败，请稍后重试");
    }

    /** Logout (settings, and the button after a phone change): the token ends, the home tab shows, the personal tab asks for login. */
    private void assertLoggedOut(ActivityController<MainActivity> main, String token) {
        // The token no longer maps to any user on the backend.
        assertNull(state.userByToken(token));
        assertTrue(((Checkable) main.get().findViewById(R.id.main_tab_home)).isChecked());
        click(main.get(), R.id.main_tab_per_center);
        // The personal tab now starts LoginActivity instead of showing the centre.
        started(main.get(), LoginActivity.class);
    }

    @Test
    public void logoutEndsTheTokenClearsTheLocalCartAndTheHomeTabShows() {
        String token = TestSupport.login().getUserToken();
        GoodsBean local = new GoodsBean();
        local.setGoods_id("1011");
        local.setCount(2);
        // Type 1 goods in DBCollectionManager form the local cart that logout must empty.
        local.setGoodsDBType(1);
        DBCollectionManager.getInstance().create(local);
        ActivityController<MainActivity> main = perCenter();
        click(main.get(), R.id.setting_txt);
        SettingActivity setting = next(main.get(), SettingActivity.class);
        click(setting, R.id.exit_btn);
        TestSupport.waitFor(setting::isFinishing);
        toast("用户注销成功！");
        // After logout, findAll(1) returns no local cart rows.
        assertTrue(DBCollectionManager.getInstance().findAll(1).isEmpty());
        assertLoggedOut(main, token);
    }

    // ---- personal info ----

    @Test
    public void aNewNicknameAndAnAlbumPictureAreKeptByTheStandInAndShown() throws Exception {
        TestSupport.login();
        ActivityController<PersionalInfoActivity> c = Robolectric.buildActivity(PersionalInfoActivity.class).setup();
        PersionalInfoActivity info = c.get();
        // The nickname shown is first loaded from the backend.
        waitText(info, R.id.nick_txt, "测试用户");
        click(info, R.id.nick_layout);
        EditNickActivity edit = next(info, EditNickActivity.class);
        type(edit, R.id.nick_edt, "小王");
        click(edit, R.id.top_right);
        TestSupport.waitFor(edit::isFinishing);
        toast("修改成功");
        // The new nickname is saved on the backend, and the info screen shows it after a pause and
        // resume.
        assertEquals("小王", state.account("10001").nickname);
        c.pause().resume();
        waitText(info, R.id.nick_txt, "小王");

        click(info, R.id.photo_layout);
        // The photo dialog's album button starts a GET_CONTENT pick for images.
        ShadowDialog.getLatestDialog().findViewById(R.id.from_phont_btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.intent.getAction() + " " + pick.intent.getType());
        // The platform's picker answers with a picture of the gallery.
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // A 300×200 solid red PNG, so the colour can be checked after upload.
        photo.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver serves the PNG bytes for the picked uri, which the app reads
        // when the pick result arrives.
        shadowOf(info.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The crop screen gets the copy the app saved and answers with the 64×64 square asked for.
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP 64", crop.intent.getAction() + " " + crop.intent.getIntExtra("outputX", 0));
        // The crop intent points at a file the app wrote; it must decode as an image.
        byte[] copy = Files.readAllBytes(new File(crop.intent.getData().getPath()).toPath());
        assertTrue(BitmapFactory.decodeByteArray(copy, 0, copy.length) != null);
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createScaledBitmap(photo, 64, 64, true)));

        // Waits until the account's image path has changed to the uploaded one.
        TestSupport.waitFor(() -> state.account("10001").customerImg.contains("article"));
        String path = state.account("10001").customerImg;
        Bitmap kept = BitmapFactory.decodeByteArray(state.uploads.get(path), 0, state.uploads.get(path).length);
        int pixel = kept.getPixel(50, 50);
        // The stored upload is 100 wide although the crop answered with 64×64, and its centre
        // pixel is still red.
        assertTrue(kept.getWidth() == 100 && Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16);
        // The local user record follows the backend path; String.valueOf turns a null image into
        // "null" so the wait keeps going instead of throwing.
        TestSupport.waitFor(() -> String.valueOf(DBUserManager.getInstance().find().getCustomerImg()).endsWith(path));
        // Opened again, the screen shows the avatar it loads from the stand-in.
        ImageView avatar = (ImageView) open(PersionalInfoActivity.class).findViewById(R.id.photo_img);
        // (the layout's default avatar shows until the stand-in's 100×100 picture has come)
        TestSupport.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 100);
    }

    // ---- phone ----

    @Test
    public void aMobileUserVerifiesTheCurrentPhoneThenSetsANewPhoneAndPassword() {
        String token = TestSupport.login().getUserToken();
        ActivityController<MainActivity> main = perCenter();
        click(main.get(), R.id.phone_layout);
        ChangeBindPhone change = next(main.get(), ChangeBindPhone.class);
        // The first screen shows the current number in a disabled field; a code is sent to that
        // number.
        assertEquals(MOBILE + " false", text(change, R.id.et_new_phone) + " " + change.findViewById(R.id.et_new_phone).isEnabled());
        code(change, MOBILE);
        click(change, R.id.submit_bind_btn);
        BindPhoneActivity bind = next(change, BindPhoneActivity.class);

        type(bind, R.id.phone_edt, MOBILE);
        click(bind, R.id.get_code_btn);
        // The current number is refused as a new one because it is already registered.
        toast("此账号已注册,请重新输入");
        // Moves time on by 1000 before the next code is asked for.
        TestSupport.advance(1000);
        type(bind, R.id.phone_edt, "13911112222");
        type(bind, R.id.password_edt, "654321");
        type(bind, R.id.repassword_edt, "654321");
        code(bind, "13911112222");
        // New number, password and code together bind the phone and replace the stored password.
        click(bind, R.id.submit_bind_btn);
        BindSuccessActivity done = next(bind, BindSuccessActivity.class);
        assertEquals("13911112222 654321", state.account("10001").mobile + " " + state.account("10001").password);
        click(done, R.id.back_percenter_btn);
        TestSupport.waitFor(done::isFinishing);
        // Leaving the success screen logs the user out, as after logout from settings.
        assertLoggedOut(main, token);
    }

    @Test
    public void aUserWithoutAPhoneIsSentToBindModeAndBindsOne() {
        UserBean user = new UserBean();
        // An email-only account 10002: its token comes from logging in on the backend, and the
        // local record has no phone.
        user.setUserToken(state.login("mail@example.com", TestSupport.PASSWORD));
        user.setUserId("10002");
        user.setCustomerEmail("mail@example.com");
        user.setIsLoginState(true);
        DBUserManager.getInstance().create(user);
        // The login flag in shared preferences and the stored user together make the app treat
        // this user as logged in; commit writes it before the tab opens.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.SHARE_USER_LOGIN, Context.MODE_PRIVATE)
                .edit().putBoolean(MainActivity.SHARE_USER_LOGIN_STATE, true).commit();
        ActivityController<MainActivity> main = perCenter();
        // With no phone, the row reads unbound and opens BindPhoneActivity directly.
        waitText(main.get(), R.id.phone_txt, "未绑定");
        click(main.get(), R.id.phone_layout);
        BindPhoneActivity bind = next(main.get(), BindPhoneActivity.class);
        // In bind mode there is no password to set, so the password field is hidden.
        assertEquals(View.GONE, bind.findViewById(R.id.password_edt).getVisibility());
        type(bind, R.id.phone_edt, "13911112222");
        code(bind, "13911112222");
        // During the countdown neither another number nor another code is asked for.
        type(bind, R.id.phone_edt, "13933334444");
        click(bind, R.id.get_code_btn);
        click(bind, R.id.submit_bind_btn);
        next(bind, BindSuccessActivity.class);
        // The number that is bound is the one the code was sent to, not the one typed during the
        // countdown.
        assertEquals("13911112222", state.account("10002").mobile);
    }

    @Test
    public void withNoStoredUserThePhoneAndPaymentRowsDoNothing() {
        // Login flag set but no user stored: neither row opens a screen.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.SHARE_USER_LOGIN, Context.MODE_PRIVATE)
                .edit().putBoolean(MainActivity.SHARE_USER_LOGIN_STATE, true).commit();
        ActivityController<MainActivity> main = perCenter();
        click(main.get(), R.id.phone_layout);
        click(main.get(), R.id.my_pay_layout);
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    // ---- Yapay ----

    private static void checkYapay(BindPayActivity pay, String account) {
        // Typing the account and tapping next asks the backend what kind of Yapay account it is.
        type(pay, R.id.pay_edt, account);
        click(pay, R.id.next_btn);
    }

    @Test
    public void aPersonYapayAccountIsBoundWithACodeThenUnboundAndThePersonalCentreFollows() {
        TestSupport.login();
        ActivityController<MainActivity> main = perCenter();
        waitText(main.get(), R.id.my_pay_txt, "未绑定");
        click(main.get(), R.id.my_pay_layout);
        BindPayActivity pay = next(main.get(), BindPayActivity.class);
        checkYapay(pay, "yapay_new");
        // An uncertified account is refused with a toast and no next screen.
        toast("账号未认证，请到登录示例平台，进入我的押付宝进行认证！");
        checkYapay(pay, "yapay_person");
        BindPayPersionActivity person = next(pay, BindPayPersionActivity.class);
        // The personal form is prefilled with the user's MOBILE, and the code goes to that number.
        assertEquals(MOBILE, text(person, R.id.phone_edt));
        code(person, MOBILE);
        click(person, R.id.get_code_btn); // during the countdown: no second code
        type(person, R.id.name_edt, "张三");
        type(person, R.id.idcode_edt, "410105199001011234");
        click(person, R.id.submit_bind_btn);
        BindSuccessActivity done = next(person, BindSuccessActivity.class);
        // Bound to Y1001 with exactly one SMS code, so the tap during the countdown sent none.
        assertEquals("Y1001 1", state.account("10001").yapayUserId + " " + state.smsCodes.size());
        click(done, R.id.back_percenter_btn);
        TestSupport.waitFor(done::isFinishing);

        // A resume refreshes the row to bound and stores the payment account in the local user
        // record.
        main.pause().resume();
        waitText(main.get(), R.id.my_pay_txt, "已绑定");
        TestSupport.waitFor(() -> "Y1001".equals(DBUserManager.getInstance().find().getPaymentAccount()));
        click(main.get(), R.id.my_pay_layout);
        UnBindPayActivity unbind = next(main.get(), UnBindPayActivity.class);
        click(unbind, R.id.get_code_btn);
        // The unbind button turning focusable is taken as the sign that a code has been sent.
        TestSupport.waitFor(unbind.findViewById(R.id.unbind_btn)::isFocusable);
        type(unbind, R.id.code_edt, state.lastSmsCode(MOBILE));
        click(unbind, R.id.unbind_btn);
        toast("解绑成功！");
        TestSupport.waitFor(unbind::isFinishing);
        // Unbinding clears the account's Yapay id, and the row reads unbound after a resume.
        assertNull(state.account("10001").yapayUserId);
        main.pause().resume();
        waitText(main.get(), R.id.my_pay_txt, "未绑定");
    }

    @Test
    public void aCompanyYapayAccountNeedsItsLicenceAndIsThenTaken() {
        TestSupport.login();
        BindPayActivity pay = open(BindPayActivity.class);
        checkYapay(pay, "yapay_company");
        BindPayCompanyActivity company = next(pay, BindPayCompanyActivity.class);
        // For the company account the code goes to 13700000000, not the user's MOBILE.
        code(company, "13700000000");
        TestSupport.advance(1000);
        click(company, R.id.get_code_btn); // a second on, during the countdown: no second code
        type(company, R.id.legal_name_edt, "王五");
        type(company, R.id.legal_idcode_edt, "410105198001011234");
        type(company, R.id.company_name_edt, "郑州禽鲜贸易有限公司");
        type(company, R.id.company_idcode_edt, "410100000099999");
        click(company, R.id.submit_bind_btn);
        // A company id the backend rejects gives the failed-check toast; the form stays open for
        // another try.
        toast("信息验证失败");
        type(company, R.id.company_idcode_edt, "410100000012345");
        click(company, R.id.submit_bind_btn);
        next(company, BindSuccessActivity.class);
        // Bound to Y1002 with one SMS code sent.
        assertEquals("Y1002 1", state.account("10001").yapayUserId + " " + state.smsCodes.size());
        checkYapay(open(BindPayActivity.class), "yapay_company");
        // The same company account cannot be bound again, so a second check is refused with a
        // toast.
        toast("押付宝账户已经被绑定过不能再次绑定，请更换账户");
    }
}
