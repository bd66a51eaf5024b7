/*
 * Runs the app's splash and first-run flow. On the first launch a three-page image pager is shown,
 * and a transparent button on its last page clears the first-run flag and opens the main screen.
 * On later launches the welcome layout is shown and the server is asked for the latest version.
 * Every outcome is posted to mHandler, which either opens the main screen, offers an update,
 * downloads the APK, or installs it once its signature matches the installed app. Setting isExit
 * in onDestroy stops pending network results from sending further messages.
 */
package com.qualelor.mall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qualelor.mall.parse.CityDataHandler;
import com.qualelor.mall.utils.Contants;
import com.qualelor.mall.utils.FileUtils;
import com.qualelor.mall.utils.HttpUtils;
import com.qualelor.mall.utils.JsonUtils;
import com.qualelor.mall.utils.LogUtils;
import com.qualelor.mall.utils.ToastUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {
	
	/** 是否已经退出*/
	private boolean isExit = false;
	/**
	 * Message codes for mHandler; their values only need to differ from one another.
	 */
	private static final int GO_HOME = 10;
	private static final int SHOW_UPDATE_DIALOG = 11;
	/**
	 * Preferences file and key for the first-run flag; a missing key reads as true, so a fresh
	 * install shows the guide pages.
	 */
	private static final String SHARE_FIRST="isFirst_qualelor";
	private static final String SHARE_NAME="isFirst_qualelor_name";
	private static final int MSG_DOWNLOAD = 0x32;
	private static final int MSG_DOWNLOAD_OK = 0x5a;
	/**
	 * With a limit of 3, the failure counter goes 1 < 3 and 2 < 3, which retries, then 3 < 3,
	 * which goes home, so at most three downloads are attempted.
	 */
	private static final int MAX_DOWNLOAD_TRIES = 3;
	
	private SharedPreferences sp;
	/**
	 * Obtained fresh in each checkUpdate, and its what field is filled in only by the returnCode
	 * 200 branch before it is sent.
	 */
	private Message message;
	private ProgressDialog progressDialog;
	private FinalHttp http = null;
	/**
	 * Stays empty until the server replies, and download_apk starts nothing while it is empty.
	 */
	private String appDownloadUrl = "";
	private String appVersion = "";
	private String versionName;
	/**
	 * Set by download_apk and read by the MSG_DOWNLOAD_OK case, so both must refer to the same
	 * path.
	 */
	private File updateFile = null;
	/**
	 * Uptime at which the version check began; each path to the main screen measures against it to
	 * keep the splash up for about 2000 ms.
	 */
	private long startTime;
	/**
	 * Never reset, so it counts failures across every retry made by this activity instance.
	 */
	private int downloadFailures = 0;
	/**
	 * Network callbacks end up here by message, so navigation, dialogs and the installer all start
	 * from this handler.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GO_HOME:
				gotoMainActivity();
				finish();
				break;
			case SHOW_UPDATE_DIALOG:
				showDialog();
				break;
			case MSG_DOWNLOAD:
				download_apk();
				break;
			case MSG_DOWNLOAD_OK:
				// The installer is launched only for an archive that names this package and
				// carries the installed app's signatures; otherwise the file is deleted and the
				// main screen opens.
				if (!isSignedLikeInstalledApp(updateFile)) {
					LogUtils.i("apk签名校验失败");
					progressDialog.dismiss();
					updateFile.delete();
					gotoMainActivity();
					break;
				}
				Uri uri = Uri.fromFile(updateFile);
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(uri, "application/vnd.android.package-archive");
				// The installer starts as a new task because this activity finishes right after.
				install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(install);
				progressDialog.dismiss();
				finish();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Kept so onDestroy can stop a download still in progress.
	 */
	private HttpHandler<File> httpdownload = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initUI();
		
	}
	
	private void initUI() {
		sp = getSharedPreferences(SHARE_FIRST, Context.MODE_PRIVATE);
		boolean isFirst = sp.getBoolean(SHARE_NAME, true );
		PackageManager packageManager = getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			// versionName is read here and later compared with the server's version string.
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (isFirst) {
			ViewPager viewPager = new ViewPager(this);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			List<View> data = new ArrayList<View>();
			// Builds three full-screen image pages; only the third one gets the button.
			for (int i = 0; i < 3; i++) {
				RelativeLayout layout = new RelativeLayout(this);
				ImageView mImageView = new ImageView(this);
				
				switch (i) {
				case 0:
					lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
					mImageView.setLayoutParams(lp);
					mImageView.setBackgroundResource(R.drawable.lead_1);
					layout.addView(mImageView);
					
					break;
				case 1:
					lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
					mImageView.setLayoutParams(lp);
					mImageView.setBackgroundResource(R.drawable.lead_2);
					layout.addView(mImageView);
					break;
				case 2:
					lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
					mImageView.setLayoutParams(lp);
					mImageView.setBackgroundResource(R.drawable.lead_3);
					layout.addView(mImageView);
					
					// 透明按钮，点击进入主页
					Button bt = new Button(this);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
					params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					// Margins and padding are in pixels; the large padding on a transparent, blank
					// button makes a wide invisible tap area near the bottom of the last image.
					params.setMargins(0, 0, 0, 100);
					bt.setLayoutParams(params);
					
					bt.setPadding(200, 190, 200, 40);
					bt.setBackgroundColor(Color.argb(0, 0, 0, 0));
					bt.setText(" ");
					layout.addView(bt);
					
					bt.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							SharedPreferences.Editor ed = sp.edit();
							// Writing false means the next launch skips the guide and goes to the
							// welcome layout and version check.
							ed.putBoolean(SHARE_NAME, false);
							ed.commit();
							gotoMainActivity();
						}
					});
					break;

				default:
					break;
				}
				data.add(layout);
			}
			MyPagerAdapter adapter = new MyPagerAdapter(data);
			viewPager.setAdapter(adapter);
			setContentView(viewPager);
			
		}else {
			setContentView(R.layout.welcome_activity);
			
			// The 200 ms delay lets the welcome layout appear first, and isExit skips the check if
			// the activity was destroyed in the meantime.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (!isExit) 
						checkUpdate();
				}
			}, 200);
		}
	}
	public void checkUpdate() {
		startTime = SystemClock.uptimeMillis();
		// Offline path: pads the elapsed time to 2000 ms, then goes home after a further 500 ms.
		if (!HttpUtils.isNetWorkAvailable(this)) {
			long now = SystemClock.uptimeMillis();
			long passTime = now-startTime;
			if(passTime<2000)
			{
				try {
					Thread.sleep(2000-passTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (!isExit&&mHandler!=null) {
				mHandler.sendEmptyMessageDelayed(GO_HOME, 500);
			}
		} else {
			Map<String, Object> maps = new HashMap<String, Object>();
			// The request sends one form field, params, holding the map as JSON.
			maps.put("appPlatform", 2);
			if (http == null) {
				http = new FinalHttp();
			}
			// Requests time out after 3000 ms, and a timeout arrives through onFailure, which goes
			// home.
			http.configTimeout(3000);
			AjaxParams params = new AjaxParams();
			params.put("params", JsonUtils.mapToJson(maps));
			message = Message.obtain();
			http.post(HttpUtils.FINDVERSION, params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					LogUtils.i("postHttpFinal" + t);
					// A null or empty body goes home through sendHandler.
					if (null != t&&!t.equals("")) {
						super.onSuccess(t);
						Map<String, Object> stringObjectMap = JsonUtils.jsonToMap(t);
						if (null!=stringObjectMap&&stringObjectMap.get("returnCode") != null) {
							// Any returnCode other than 200 goes home through sendHandler.
							int returnCode = Integer.parseInt(stringObjectMap.get("returnCode").toString());
							switch (returnCode) {
							case 200:
								// The payload is nested twice: the map's returnData is parsed as a
								// JSON object, and that object's own returnData string is parsed
								// again to reach appDownloadUrl and appVersion.
								String returnData = stringObjectMap.get("returnData").toString();
								try {
									JSONObject obj = new JSONObject(returnData);
									JSONObject newObj = new JSONObject(obj.getString("returnData"));
									appDownloadUrl = newObj.getString("appDownloadUrl");
									appVersion = newObj.getString("appVersion");
									Log.i("appVersion", appVersion);
									// The update dialog is shown only when the server version is
									// strictly newer than the installed one.
									if (!compareVersion(appVersion,versionName)) {
										message.what = GO_HOME;
									}else {
										message.what = SHOW_UPDATE_DIALOG;
									}
								} catch (JSONException e) {
									e.printStackTrace();
									message.what = GO_HOME;
								}finally {
									long now = SystemClock.uptimeMillis();
									long passTime = now-startTime;
									if(passTime<2000)
									{
										try {
											Thread.sleep(2000-passTime);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
									if (!isExit&&mHandler!=null) {
										mHandler.sendMessage(message);
									}
								}
							   break;
							default:
								sendHandler();
								break;
							}
						}else {
							sendHandler();
						}
					}else {
						sendHandler();
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					LogUtils.i("TAG" + strMsg);
					sendHandler();
				}
			});
		}
	}
	/**
	 * Returns true only when the file exists, parses as an archive with at least one signature,
	 * declares this app's package name, and has a signature array equal, element by element and in
	 * order, to the installed app's.
	 */
	private boolean isSignedLikeInstalledApp(File apk) {
		if (apk == null || !apk.exists()) {
			return false;
		}
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Example: "2.0.1" against "1.9.9" gives 201 > 199, so it returns true; a string without
	 * exactly three dot-separated parts returns false, so no update is offered.
	 */
	private boolean compareVersion(String appVersion, String versionName) {
		// 1.2.3 --> 1*100 + 2*10 + 3
		String[] s1 = appVersion.split("\\."); 
		String[] s2 = versionName.split("\\.");
		if (s1.length==3&&s2.length==3) {
			int i1 = Integer.parseInt(s1[0])*100+Integer.parseInt(s1[1])*10+Integer.parseInt(s1[2]);
			int i2 = Integer.parseInt(s2[0])*100+Integer.parseInt(s2[1])*10+Integer.parseInt(s2[2]);
			Log.i("tag", "i1:i2==" + i1+":"+i2);
			return i1>i2;
		}
		return false;
	}
	/**
	 * Pads the time since startTime to 2000 ms, then goes home at once; for example, if 700 ms
	 * have passed it sleeps 1300 ms.
	 */
	private void sendHandler() {
		long now = SystemClock.uptimeMillis();
		long passTime = now-startTime;
		if(passTime<2000)
		{
			try {
				Thread.sleep(2000-passTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (!isExit&&mHandler!=null) {
			mHandler.sendEmptyMessage(GO_HOME);
		}
	}
	/**
	 * Cancelling or pressing the negative button opens the main screen, while the positive button
	 * posts MSG_DOWNLOAD instead of downloading directly.
	 */
	private void showDialog() {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle("提醒：重要更新");
		adb.setMessage("版本信息："+appVersion);
		adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				gotoMainActivity();
			}
		});
		adb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				gotoMainActivity();
			}
		});
		adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
					if (mHandler!=null) {
						mHandler.sendEmptyMessage(MSG_DOWNLOAD);
					}
			}
		});
		adb.show();
	}
	/**
	 * Built once and reused across retries; it cannot be cancelled, and its 0 to 100 range matches
	 * the percentage computed in onLoading.
	 */
	private void notifyDownload() {
        if (progressDialog == null) {
        	progressDialog = new ProgressDialog(this);
        	progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
        	progressDialog.setMessage("下载进度");
        	progressDialog.setTitle("版本更新");
        	progressDialog.setProgress(0);
        	progressDialog.setMax(100);
        	progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }
	/**
	 * Offline goes home, and an empty download URL does nothing; otherwise the server's relative
	 * path is appended to BASE_IMG_HOST and saved under a fixed name, so each retry targets the
	 * same file.
	 */
	private void download_apk() {
		if (!HttpUtils.isNetWorkAvailable(this)) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(GO_HOME);
			}
		} else {
			if (!appDownloadUrl.equals("")) {
				if (http == null) {
					http = new FinalHttp();
				}
				String appurl = HttpUtils.BASE_IMG_HOST+appDownloadUrl;
				String target = Contants.BASE_APK_PATH + "/hqw.apk";
				updateFile = new File(target);
				FileUtils.getFilePath(Contants.BASE_APK_PATH + "/", "hqw.apk");
				LogUtils.i("appDownloadUrl==" + appurl);
				httpdownload = http.download(appurl,
						target, 
						false, new AjaxCallBack<File>() {
							@Override
							public void onLoading(long count, long current) {
								super.onLoading(count, current);
								// The product is computed in long before dividing; for example,
								// 2,500,000 of 10,000,000 bytes gives 250,000,000 / 10,000,000 =
								// 25.
								int percent = (int) (current*100/count);
			    				progressDialog.setProgress(percent);
								LogUtils.i(current + "/" + count);
							}
							
							@Override
							public void onStart() {
								super.onStart();
								// The progress dialog is shown before any onLoading update
								// arrives.
								notifyDownload();
							}
							@Override
							public void onSuccess(File t) {
								super.onSuccess(t);
								if (mHandler != null) {
									// Installation waits for the handler, which checks the
									// signature first.
									mHandler.sendEmptyMessage(MSG_DOWNLOAD_OK);
								}
							}
							
							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								LogUtils.i("apk下载失败了原因是：" + strMsg);
								boolean retry = ++downloadFailures < MAX_DOWNLOAD_TRIES;
								ToastUtil.showToast(retry ? "下载失败，正在重新下载，请耐心等待！" : "下载失败");
								// A failure posts MSG_DOWNLOAD again, which restarts the download,
								// until MAX_DOWNLOAD_TRIES downloads have failed; then it goes home.
								// If the network is gone by then, download_apk goes home instead.
								progressDialog.setProgress(0);
								progressDialog.dismiss();
								if (mHandler != null) {
									mHandler.sendEmptyMessage(retry ? MSG_DOWNLOAD : GO_HOME);
								}
							}
						});
			}
		}
	}
	/**
	 * The pages are built up front; instantiateItem attaches a prebuilt view and returns it as the
	 * page key, which is why isViewFromObject compares by identity and destroyItem simply detaches
	 * it.
	 */
	private class MyPagerAdapter extends PagerAdapter{
		
		private List<View> datas;
		public MyPagerAdapter(List<View> datas) {
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(datas.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(datas.get(position));
			return datas.get(position);
		}

	}
	/**
	 * Reads the raw area data into a buffer sized by available(), decodes it as UTF-8, and stores
	 * the parsed provinces in MyApplication; if reading throws, an empty string is parsed instead.
	 */
	private void initCityData() {
		String Result = "";
		try {
			InputStream is = getResources().openRawResource(R.raw.area_data);
			int len = is.available();
			byte[] buffer = new byte[len];
			new DataInputStream(is).readFully(buffer);
			Result = EncodingUtils.getString(buffer, "utf-8");
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		MyApplication.setProvinceModels(CityDataHandler.getCityData(Result));
	}
	/**
	 * Finishes after starting MainActivity, so back navigation does not return to the splash.
	 */
	private void gotoMainActivity() {
		Intent mainIntent = new Intent(WelcomeActivity.this,
				MainActivity.class);
		startActivity(mainIntent);
		finish();
	}
	@Override
	protected void onDestroy() {
		// Setting the flag first means later network callbacks and the delayed check send nothing,
		// and any running APK download is stopped.
		isExit = true;
		if (httpdownload != null) {
			httpdownload.stop();
		}
		super.onDestroy();
	}
}
