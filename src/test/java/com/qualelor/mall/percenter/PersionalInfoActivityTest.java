package com.qualelor.mall.percenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.qualelor.mall.R;
import com.qualelor.mall.TestSupport;
import com.qualelor.mall.db.DBUserManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import mallbackend.MallBackend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersionalInfoActivityTest {

    @Before
    public void setUp() {
        TestSupport.backend();
        TestSupport.login();
    }

    @Test
    public void aNewNicknameIsSavedByTheStandInAndShown() {
        ActivityController<PersionalInfoActivity> info = Robolectric.buildActivity(PersionalInfoActivity.class).setup();
        Steps.waitText(info.get(), R.id.nick_txt, "测试用户");
        info.get().findViewById(R.id.nick_layout).performClick();
        EditNickActivity edit = Steps.next(info.get(), EditNickActivity.class);
        edit.findViewById(R.id.top_right).performClick();
        Steps.toast("昵称不能为空");
        ((EditText) edit.findViewById(R.id.nick_edt)).setText("小王");
        edit.findViewById(R.id.top_right).performClick();
        TestSupport.waitFor(edit::isFinishing);
        Steps.toast("修改成功");
        assertEquals("小王", MallBackend.state().account("10001").nickname);
        info.pause().resume();
        Steps.waitText(info.get(), R.id.nick_txt, "小王");
    }

    @Test
    public void anAlbumPictureIsCroppedUploadedKeptByTheStandInAndShown() throws Exception {
        PersionalInfoActivity info = Robolectric.buildActivity(PersionalInfoActivity.class).setup().get();
        info.findViewById(R.id.photo_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.from_phont_btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.intent.getAction() + " " + pick.intent.getType());

        // The platform's picker answers with a picture of the gallery.
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(info.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // The crop screen gets the copy the app saved and answers with the 64×64 square asked for.
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP 64", crop.intent.getAction() + " " + crop.intent.getIntExtra("outputX", 0));
        byte[] copy = Files.readAllBytes(new File(crop.intent.getData().getPath()).toPath());
        assertTrue(BitmapFactory.decodeByteArray(copy, 0, copy.length) != null);
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createScaledBitmap(photo, 64, 64, true)));

        TestSupport.waitFor(() -> MallBackend.state().account("10001").customerImg.contains("article"));
        String path = MallBackend.state().account("10001").customerImg;
        byte[] kept = MallBackend.state().uploads.get(path);
        Bitmap uploaded = BitmapFactory.decodeByteArray(kept, 0, kept.length);
        assertEquals(100, uploaded.getWidth());
        int pixel = uploaded.getPixel(50, 50);
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16);
        TestSupport.waitFor(() -> DBUserManager.getInstance().find().getCustomerImg().endsWith(path));

        // Opened again, the screen shows the avatar it loads from the stand-in.
        PersionalInfoActivity again = Robolectric.buildActivity(PersionalInfoActivity.class).setup().get();
        ImageView avatar = (ImageView) again.findViewById(R.id.photo_img);
        TestSupport.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
        Drawable shown = avatar.getDrawable();
        assertEquals(100, ((BitmapDrawable) shown).getBitmap().getWidth());
        assertTrue(again.findViewById(R.id.photo_img).isShown());
    }
}
