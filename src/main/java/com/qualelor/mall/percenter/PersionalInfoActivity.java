/*
 * Shows the signed-in user's nickname and avatar, and lets the user replace the avatar with a
 * gallery pick or a camera shot that is then uploaded. onResume reloads the user record from the
 * local database. A tap on the photo row opens a dialog. Its buttons start a gallery pick (request
 * 0) or a camera capture (request 1). Both results go through a crop activity (request 2), whose
 * bitmap is scaled, Base64-encoded and posted. The server reply reaches onSuccessData, which saves
 * the new image URL and messages the handler to show the photo.
 */
package com.qualelor.mall.percenter;

import Decoder.BASE64Encoder;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualelor.mall.R;
import com.qualelor.mall.bean.UserBean;
import com.qualelor.mall.db.DBUserManager;
import com.qualelor.mall.utils.Contants;
import com.qualelor.mall.utils.FileUtils;
import com.qualelor.mall.utils.HttpUtils;
import com.qualelor.mall.utils.JsonUtils;
import com.qualelor.mall.utils.ToastUtil;
import com.qualelor.mall.view.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class PersionalInfoActivity extends BaseActivity implements View.OnClickListener, HttpUtils.HttpFinalListenner{
	
	private RelativeLayout photoLayout, nickLayout;
	private CircleImageView photoImg;
	private TextView nickTxt;
	private UserBean userBean;
	private FinalBitmap fb;
	private Dialog dialog;
	private Button cameraBtn, cancelBtn, photoBtn;
	private Bitmap photoBp;
	/**
	 * Used both as the request type for the upload call and as the handler message code, so one
	 * constant links the server reply to the UI refresh.
	 */
	private static final int SET_PHOTO = 2010;
	/**
	 * Edge length in pixels that the cropped bitmap is scaled to before upload.
	 */
	private static final int PHOTO_SIZE = 100;
	/**
	 * Runs after a successful upload. It first shows the cached or remote avatar for the stored
	 * URL, then sets photoBp, so the locally cropped bitmap is what the view shows last.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_PHOTO -> {
				if(photoBp != null){
					Bitmap bitmap = null;
					String url = userBean.getCustomerImg();
					if(fb != null && userBean.getCustomerImg() != null){
						if(bitmap != null){
							bitmap.recycle();
						}
						bitmap = fb.getBitmapFromCache(url);
					}
					if(bitmap != null){
						photoImg.setImageBitmap(bitmap);
					}else{
						if(url != null){
							fb.display(photoImg, url);
						}
					}
					photoImg.setImageBitmap(photoBp);
				}
			}
			}
		};
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.persional_info_activity);
		initUI();
	};
	
	private void initUI(){
		setTopTitle(getString(R.string.persional_info));
		hideTopRight();
		photoImg = (CircleImageView) findViewById(R.id.photo_img);
		nickTxt = (TextView) findViewById(R.id.nick_txt);
		photoLayout = (RelativeLayout) findViewById(R.id.photo_layout);
		nickLayout = (RelativeLayout) findViewById(R.id.nick_layout);
		photoLayout.setOnClickListener(this);
		nickLayout.setOnClickListener(this);
	}
	
	/**
	 * Runs on every return to this screen, so a nickname changed in EditNickActivity shows up
	 * here. The cached bitmap is tried first, with a load from the URL as the fallback; a missing
	 * user record leaves both views as they are.
	 */
	protected void onResume() {
		super.onResume();
		userBean = DBUserManager.getInstance().find();
		fb = FinalBitmap.create(this);
		if(userBean != null){
			nickTxt.setText(userBean.getCustomerNickname());
			Bitmap bitmap = null;
			String url = userBean.getCustomerImg();
			if(fb != null && userBean.getCustomerImg() != null){
				bitmap = fb.getBitmapFromCache(url);
			}
			if(bitmap != null){
				photoImg.setImageBitmap(bitmap);
			}else{
				if(url != null){
					fb.display(photoImg, url);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This one listener handles the two rows and the three dialog buttons, since showMyDialog
		// registers this activity on each button.
		case R.id.photo_layout -> showMyDialog();
		case R.id.nick_layout -> {
			Intent nickIntent = new Intent(this, EditNickActivity.class);
			startActivity(nickIntent);
		}
		case R.id.from_phont_btn -> {
			launchPhotoAlbum();
			dismiss();
		}
		case R.id.camera_btn -> {
			launchCamera();
			dismiss();
		}
		case R.id.cancel_btn -> dismiss();
		}
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg, int type) {

	}

	@Override
	public void onSuccessData(String t, int type) {
		// Only upload replies carry this type; other replies are ignored.
		if(type == SET_PHOTO){
			Map<String, Object> map= JsonUtils.returnDatasJsontomap(t);
			if(map.get("customerImg") !=null){
				String imgStr = map.get("customerImg").toString();
				// Keeps the returned path from its first "article" onward and prefixes the image
				// host, e.g. "x/article/a.png" becomes host + "article/a.png".
				imgStr = HttpUtils.host("http://mallimg01.shop.example/") + imgStr.substring(imgStr.indexOf("article"));
				userBean.setCustomerImg(imgStr);
				// Saving the record lets the next onResume find the new URL.
				DBUserManager.getInstance().create(userBean);
				if(mHandler != null){
					mHandler.sendEmptyMessage(SET_PHOTO);
				}
			}
		}
	}

	@Override
	public void onSuccessErrData(String status, String message, int type) {
		if(type == SET_PHOTO){
			ToastUtil.showToast("头像上传失败");
		}
	}
	
	/**
	 * Callable whether or not the dialog was ever built.
	 */
	private void dismiss() {
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	/**
	 * Set just before a gallery or camera intent starts, and read when its result arrives.
	 */
	private String tmpPath = "";
	
	/**
	 * Opens a gallery picker whose result comes back as request 0.
	 */
	private void launchPhotoAlbum() {
		tmpPath = getPhotoPath();
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 64);
		intent.putExtra("outputY", 64);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 0);
	}
	
	private String getPhotoPath() {
		FileUtils.CreateDirectory(Contants.BASE_PATH + "user_icon/");
		// The millisecond timestamp gives each capture or pick its own file name.
		return Contants.BASE_PATH + "user_icon/" + System.currentTimeMillis() + ".png";
	}
	
	/**
	 * Builds the dialog on the first call only; later calls re-show the same instance.
	 */
	private void showMyDialog() {
		if(dialog == null){
			View v = LayoutInflater.from(this).inflate(R.layout.photo_dialog, null);
			cameraBtn = (Button) v.findViewById(R.id.camera_btn);
			cancelBtn = (Button) v.findViewById(R.id.cancel_btn);
			photoBtn = (Button) v.findViewById(R.id.from_phont_btn);
			cancelBtn.setOnClickListener(this);
			photoBtn.setOnClickListener(this);
			cameraBtn.setOnClickListener(this);
			dialog = new Dialog(this, R.style.MyDialogStyle);
			dialog.setContentView(v);
			// Touches outside the dialog do nothing, so it closes only through its buttons or the
			// back key.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}else if(!dialog.isShowing()){
			dialog.show();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the dialog, but the event still goes to super, which may also close the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void launchCamera(){
		tmpPath = getPhotoPath(); 
		if (!new File(tmpPath).getParentFile().exists()) {
			FileUtils.CreateDirectory(new File(tmpPath).getParent());
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to tmpPath, so request 1 reads that file instead of the
		// returned data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tmpPath)));
		startActivityForResult(intent, 1);
	}

	/**
	 * Any exception, such as a null data intent, is caught and printed, and the photo is left
	 * unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			ContentResolver resolver = this.getContentResolver();
			if (resultCode == RESULT_OK) {
				if (requestCode == 0) { // 相册
					Uri originalUri = data.getData();        // 获得图片的uri
					if (originalUri != null) {
						bm = MediaStore.Images.Media.getBitmap(resolver, originalUri);        // 显得到bitmap图片
						// The picked image is written to tmpPath so the crop activity gets a file
						// Uri in both the gallery and the camera paths.
						try (FileOutputStream out = new FileOutputStream(tmpPath)) {
							bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
						} catch (Exception e) {
							ToastUtil.showToast("头像上传失败");
							return;
						}
						File picture = new File(tmpPath);
						startPhotoZoom(Uri.fromFile(picture));
					}
				} else if (requestCode == 1) { // 拍照
					File picture = new File(tmpPath);
					startPhotoZoom(Uri.fromFile(picture));
				}else if (requestCode == 2) {
					// Because startPhotoZoom sets "return-data", the cropped bitmap comes back in
					// the "data" extra.
					photoBp = zoomImg((Bitmap)data.getExtras().get("data"), PHOTO_SIZE, PHOTO_SIZE);
					uploadPhoto(photoBp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	};
	
	/**
	 * Keeps the last bitmap decoded from the gallery.
	 */
	Bitmap bm;

	/**
	 * Sends the token, the Base64 JPEG and a timestamped file name. The reply comes back through
	 * onSuccessData or onSuccessErrData tagged SET_PHOTO, and a null bitmap sends nothing.
	 */
	private void uploadPhoto(Bitmap photo) {
		if (photo != null) {
			Map<String, Object> maps = new HashMap<>();
			maps.put("userToken", userBean.getUserToken());
			maps.put("imgStr", getImageStr(photo));
			maps.put("fileName", System.currentTimeMillis() + "_icon.png");
			HttpUtils.postHttpFinal(maps, HttpUtils.UPLOAD_IMAGE_PERSION_HOST, SET_PHOTO, this);
		}
	}
	
	/**
	 * Requests a square crop of 64 by 64 pixels; the result comes back as request 2.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 64);
		intent.putExtra("outputY", 64);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}

	/**
	 * Scales each axis on its own, so the aspect ratio can change. For example, a 64x64 crop
	 * scaled to 100x100 uses factors of 100/64 = 1.5625.
	 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	}

	/**
	 * Compresses to JPEG at quality 100, then Base64-encodes the bytes for the upload form.
	 */
	public static String getImageStr(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		BASE64Encoder encoder = new BASE64Encoder();
		return encoder.encode(baos.toByteArray());
	}

}
