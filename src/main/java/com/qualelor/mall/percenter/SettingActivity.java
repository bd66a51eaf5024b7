/*
 * Runs the settings screen, which offers feedback, an about page, cache size display and clearing,
 * logout, and an app update check. A tap on the version row reads the installed versionName, and
 * checkUpdate posts to the version endpoint. The reply is compared by compareVersion, and the
 * result is sent to mHandler, which shows either a dialog saying the app is current or an update
 * dialog. Confirming the update calls download_apk, which downloads with resume to one fixed file.
 * On success the handler checks the archive's signature against the installed app before launching
 * the installer, and on failure it schedules retries. For logout, cancelLogin posts the user
 * token; the server's success answer reaches onSuccessData, which sends MSG_EXIT to the handler to
 * clear local state and close the screen.
 */
package com.qualelor.mall.percenter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualelor.mall.MainActivity;
import com.qualelor.mall.R;
import com.qualelor.mall.bean.UserBean;
import com.qualelor.mall.db.DBCollectionManager;
import com.qualelor.mall.db.DBUserManager;
import com.qualelor.mall.utils.Contants;
import com.qualelor.mall.utils.DataCleanUtils;
import com.qualelor.mall.utils.DialogUtils;
import com.qualelor.mall.utils.FileUtils;
import com.qualelor.mall.utils.HttpUtils;
import com.qualelor.mall.utils.JsonUtils;
import com.qualelor.mall.utils.LogUtils;
import com.qualelor.mall.utils.ToastUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述 设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, HttpUtils.HttpFinalListenner {
    private static final int SHOW_DIALOG = 1000;//当前版本已是最新提示
    private static final int MSG_DOWNLOAD = 90;//下载失败重新重新下载
    private static final int MSG_DOWNLOAD_OK = 99;//下载完成
    private static final int SHOW_UPDATE_DIALOG = 1001;//显示更新按钮
    private static final int MSG_EXIT = 1110;//退出登录
    private static final int MAX_DOWNLOAD_RETRIES = 3;//下载失败后最多重新下载的次数
    /**
     * Failures of the current update download so far. The confirm button resets it to 0. With the
     * post-increment test in onFailure, failures 1 to 3 each start a retry and the fourth stops,
     * so one update gets at most four attempts.
     */
    private int downloadRetries = 0;
    private HttpHandler<File> httpdownload = null;
    private RelativeLayout feedbackLayou, //反馈界面
            versionLayout,//版本更新
            clearlayout,//清除缓存
            aboutLayout;//关于我们
    private TextView versionTxt, //当前版本
            cacheTxt;//当前缓存文件
    private Button exitBtn; //退出用户按钮
    private String versionName;
    /**
     * Obtained anew by each checkUpdate call. Its what field is set while the reply is parsed, and
     * the finally block sends it.
     */
    private Message message;
    /**
     * Created in a field initializer, so it binds to the thread that builds the activity, the main
     * thread. Network callbacks post here so that dialogs, toasts and activity starts run on that
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DOWNLOAD_OK:
                    // The file is installed only if its package name and its signer set match the
                    // installed app. A rejected file is deleted and the progress dialog closed,
                    // and no installer is started.
                    if (!matchesInstalledSignature(updateFile)) {
                        updateFile.delete();
                        progressDialog.dismiss();
                        ToastUtil.showToast("安装包校验失败，请稍后重试");
                        break;
                    }
                    // The file Uri with the package-archive MIME type hands the APK to whatever
                    // activity handles installs.
                    Uri installUri = Uri.fromFile(updateFile);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(installUri, "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    progressDialog.dismiss();
                    break;

                case MSG_EXIT:
                    // Reached only after the server accepts the logout, through onSuccessData.
                    // Local data is cleared and MainActivity is reset to logged out on its home
                    // tab before this screen finishes.
                    DBCollectionManager.getInstance().deleteALL(1);
                    ToastUtil.showToast("用户注销成功！");
                    MainActivity.getInstance().setLoginState(false);
                   //重置登陆状态为false
                    MainActivity.getInstance().goHome(MainActivity.TAB_HOME);
                    //退出登录返回到首页
                    SettingActivity.this.finish();
                    break;

                //                版本升急下载失败重新下载
                case MSG_DOWNLOAD:
                    // Each download failure lands here and starts a new download, at most
                    // MAX_DOWNLOAD_RETRIES times for one update, or until the network check in
                    // download_apk stops them.
                    download_apk();
                    break;

                //                显示已是最新版本的提示
                case SHOW_DIALOG:
                    // DialogUtils gives one instance per getInstance call target. Its text is set
                    // before show(), and the cancel button is hidden so the notice has a single OK
                    // button.
                    DialogUtils.getInstance(SettingActivity.this).setDialogOk("确定");
                    DialogUtils.getInstance(SettingActivity.this).hideCancelBtn();
                    DialogUtils.getInstance(SettingActivity.this).setDialogContant("当前版本已是最新");
                    DialogUtils.getInstance(SettingActivity.this).show();
                    break;
                case SHOW_UPDATE_DIALOG:
                    showDialog();
                    break;
                default:
                    break;
            }
        }
    };
    private FinalHttp http = null;
    private String appDownloadUrl = "";
    private String appVersion = "";
    private File updateFile;
    private ProgressDialog progressDialog;


    /**
     * Shows the version returned by the server. Back and cancel only dismiss the dialog, and
     * confirm starts a new download.
     */
    private void showDialog() {
        //       提示有新版本可更新
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("提醒");
        adb.setMessage("版本更新" + appVersion);
        //显示更新消息
        adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        adb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //取消的监听
                dialog.dismiss();
            }
        });
        adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //确定的监听
                // A new update starts afresh: no retries yet, and no file of an earlier download
                // to resume.
                downloadRetries = 0;
                // Deleting the fixed target makes the resumable download start from byte zero and
                // not append to a file left from an earlier update.
                new File(Contants.BASE_APK_PATH + "/hqw.apk").delete();
                download_apk();
            }
        });
        adb.show();
    }


    /**
     * 通知下载
     */
    private void notifyDownload() {
        // Built lazily once and reused by every download and retry. It cannot be cancelled, and
        // its max of 100 matches the percentage computed in onLoading.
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
     * Returns false if the archive cannot be read, carries no signatures, or names another
     * package. It also returns false if the installed package lookup throws NameNotFoundException.
     */
    private boolean matchesInstalledSignature(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Comparing as sets ignores the order of signatures. Both sides must hold the same
            // distinct signatures.
            return installed.signatures != null
                    && new HashSet<>(Arrays.asList(archive.signatures)).equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns true only when appVersion is strictly greater than versionName. Both must have
     * exactly three dot-separated parts, otherwise the result is false. Each part compared must
     * parse as an int, or parseInt throws.
     */
    private boolean compareVersion(String appVersion, String versionName) {
        boolean isNewer = true;
        String[] appParts;
        String[] versionParts;
        int i1, i2;
        appParts = appVersion.split("\\.");
        versionParts = versionName.split("\\.");
        if (appParts.length == 3 && versionParts.length == 3) {
            // Parts are compared in order and the first that differs decides, so "1.10.0" is newer
            // than "1.9.9".
            int k = 0;
            // The loop stops at index 2, so the last part is compared even when the first two
            // match. "1.2.3" against "1.2.3" reaches k=2 and gives 3<=3, so not newer. "1.3.0"
            // against "1.2.9" stops at k=1 and gives 3>2, so newer.
            while (k < 2 && Integer.parseInt(appParts[k]) == Integer.parseInt(versionParts[k])) {
                k++;
            }
            i1 = Integer.parseInt(appParts[k]);
            i2 = Integer.parseInt(versionParts[k]);
            Log.i("i1:i2==", i1 + ":" + i2);
            if (i1 <= i2) {
                isNewer = false;
            }
        } else {
            isNewer = false;
        }
        return isNewer;
    }

    /**
     * Does nothing if there is no network, showing a toast, or if no download URL has come from
     * checkUpdate. Because retries pass through here too, losing the network also ends the retry
     * chain.
     */
    private void download_apk() {

        boolean isnet = HttpUtils.isNetWorkAvailable(SettingActivity.this);
        if (!isnet) {
            ToastUtil.showToast(R.string.network_err);
            return;
        }
        if (appDownloadUrl.equals("")) {
            return;
        }
        if (http == null) {
            http = new FinalHttp();
        }
        // appDownloadUrl is a path from the update reply, so it is joined to the BASE_IMG_HOST
        // prefix.
        String appurl = HttpUtils.BASE_IMG_HOST + appDownloadUrl;
        // Every download uses the same fixed file name. A retry resumes the file of the failed
        // try; a new update has deleted it first (showDialog).
        String target = Contants.BASE_APK_PATH + "/hqw.apk";
        updateFile = new File(target);
        FileUtils.getFilePath(Contants.BASE_APK_PATH + "/", "hqw.apk");
        LogUtils.i("appDownloadUrl==" + appurl);
        httpdownload = http.download(
                appurl,    //下载路径
                target,    //文件存储地址
                true,    //是否断点续传
                new AjaxCallBack<File>() {
                    @Override
                    public void onLoading(long count, long current) {
                        super.onLoading(count, current);
                        // Computed in long arithmetic before the int cast. For example, 5,242,880
                        // of 10,485,760 bytes gives 50.
                        int progress = (int) (current * 100 / count);
                        progressDialog.setProgress(progress);
                        LogUtils.i(current + "/" + count);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Shows the dialog, creating it on first use, and resets the bar, so each
                        // retry's progress starts from 0.
                        notifyDownload();
                        progressDialog.setProgress(0);
                    }

                    /**
                     * 下载成功的方法
                     *
                     * @param file
                     */
                    @Override
                    public void onSuccess(File file) {
                        super.onSuccess(file);
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(MSG_DOWNLOAD_OK);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        LogUtils.i("apk下载失败了原因是：" + strMsg);
                        // The message is chosen with the count before it is incremented, matching
                        // the retry test below. Failures 1 to 3 say a retry is running and the
                        // fourth says to try later.
                        ToastUtil.showToast(downloadRetries < MAX_DOWNLOAD_RETRIES ? "下载失败，正在重新下载，请耐心等待！" : "下载失败，请稍后重试");
                        progressDialog.setProgress(0);
                        // The dialog closes on every failure, and the retry's onStart shows it
                        // again.
                        progressDialog.dismiss();
                        // Post-increment: the counter goes 0→1, 1→2 and 2→3 with a retry each
                        // time. At 3 the test is false, the counter goes to 4, and no message is
                        // sent.
                        if (mHandler != null && downloadRetries++ < MAX_DOWNLOAD_RETRIES) {
                            mHandler.sendEmptyMessage(MSG_DOWNLOAD);
                        }
                    }


                });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        initUI();
    }

    /**
     * 初始化UI控件
     */
    private void initUI() {
        // Binds the views, shows the installed version and the current cache size, and routes
        // every row and the exit button to onClick.
        setTopTitle(this.getResources().getString(R.string.setting_str));
        hideTopRight();
        feedbackLayou = (RelativeLayout) findViewById(R.id.feedback_layout);
        versionLayout = (RelativeLayout) findViewById(R.id.version_layout);
        clearlayout = (RelativeLayout) findViewById(R.id.clear_cache_layout);
        aboutLayout = (RelativeLayout) findViewById(R.id.about_me_layout);
        versionTxt = (TextView) findViewById(R.id.version_txt);
        cacheTxt = (TextView) findViewById(R.id.clear_cache_txt);
        exitBtn = (Button) findViewById(R.id.exit_btn);
        versionTxt.setText(getVersion());
        //获取当前的版本信息
        setCacheTxt();
        feedbackLayou.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        clearlayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        exitBtn.setOnClickListener(this);
    }

    /**
     * Shows the size of the Contants.BASE_PATH tree. It runs at start and again after clearing. On
     * an exception the old text stays and the trace is printed.
     */
    private void setCacheTxt() {
        try {
            cacheTxt.setText(DataCleanUtils.getCacheSize(this,
                    new File(Contants.BASE_PATH)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_layout:
                Intent intent = new Intent(SettingActivity.this, FeedbackActivity.class);
                intent.putExtra("feedback_intent", FeedbackActivity.FEED_TYPE_GENERAL);
                startActivity(intent);
                break;
            // versionName is read from the installed package just before each check, because
            // compareVersion uses it when the reply arrives.
            case R.id.version_layout:
                PackageManager manager = getPackageManager();
                try {
                    versionName = manager.getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                checkUpdate();//检查当前版本
                break;
            case R.id.clear_cache_layout:
                DialogUtils.getInstance(this).setDialogCancel("取消");
                DialogUtils.getInstance(this).setDialogOk("确定");
                DialogUtils.getInstance(this).setDialogContant("你确定要清除缓存？");
                // The listener on the shared dialog is replaced on each tap. OK clears the cache
                // and then recomputes the size shown.
                DialogUtils.getInstance(this).setOnDialogClickListen(new DialogUtils.OnDialogClickListen() {
                    @Override
                    public void onOKClickListen() {
                        try {
                            DataCleanUtils.cleanCacheSize(SettingActivity.this, Contants.BASE_PATH);//清除缓存
                            ToastUtil.showToast("缓存已清除");
                            setCacheTxt();
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showToast("缓存清除失败，请重试");
                        }
                    }
                });
                DialogUtils.getInstance(this).show();
                break;
            case R.id.about_me_layout:
                Intent aboutIntent = new Intent(SettingActivity.this, AboutActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.exit_btn:
                // Logout is only attempted with a network, since it needs the server to confirm
                // before local state is cleared.
                boolean isnet = HttpUtils.isNetWorkAvailable(SettingActivity.this);
                if (isnet) {
                    cancelLogin();//注销登录
                } else {
                    ToastUtil.showToast(getString(R.string.network_err));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the token of the locally stored user to CANCEL_LOGIN_HOST with type 0. The result
     * comes back through this activity's listener methods below.
     */
    private void cancelLogin() {
        UserBean userBean = DBUserManager.getInstance().find();//获取当前登录的用户信息
        Map<String, Object> maps = new HashMap<>();
        maps.put("userToken", userBean.getUserToken());
        HttpUtils.postHttpFinal(maps, HttpUtils.CANCEL_LOGIN_HOST, 0, this);
    }

    /**
     * 获取当前应用程序的版本号
     */
    public String getVersion() {
        String version;
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
            return "V " + version;
        } catch (Exception e) {
            e.printStackTrace();
            return "没有获取到版本信息";
        }
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg, int type) {
        ToastUtil.showToast(R.string.network_err);
    }

    @Override
    public void onSuccessData(String strMsg, int type) {
        //注销登录成功
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_EXIT);
        }
    }

    @Override
    public void onSuccessErrData(String status, String message, int type) {
        ToastUtil.showToast(message);
    }

    /**
     * 检查版本更新（JSON数据解析）
     */
    public void checkUpdate() {
        boolean isnet = HttpUtils.isNetWorkAvailable(SettingActivity.this);
        if (isnet) {
            //       Post 方式发起请求
            Map<String, Object> maps = new HashMap<String, Object>();
            maps.put("appPlatform", 2);//Android设备
            if (http == null) {
                http = new FinalHttp();
            }
            //超时时间
            http.configTimeout(3000);
            AjaxParams params = new AjaxParams();
            //自己的参数
            params.put("params", JsonUtils.mapToJson(maps));
            message = Message.obtain();
            // The row stays unclickable until a reply or failure arrives, so checks cannot
            // overlap. Every branch below makes it clickable again.
            versionLayout.setClickable(false);
            http.post(HttpUtils.FINDVERSION, params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String str) {
                    versionLayout.setClickable(true);
                    LogUtils.i("postHttpFinal" + str);
                    if (str == null || str.equals("")) {
                        return;
                    }
                    super.onSuccess(str);
                    Map<String, Object> object = JsonUtils.jsonToMap(str);
                    // A returnCode of 200 carries returnData as a JSON string whose own
                    // "returnData" holds another JSON object with appDownloadUrl and appVersion.
                    // Hence the two parsing steps below.
                    if (object != null && object.get("returnCode") != null) {
                        int returnCode = Integer.parseInt(object.get("returnCode").toString());
                        if (returnCode == 200) {
                            String returnData = object.get("returnData").toString();
                            try {
                                JSONObject returnObject = new JSONObject(returnData);
                                returnData = returnObject.getString("returnData");
                                JSONObject objectVersion = new JSONObject(returnData);
                                appDownloadUrl = objectVersion.getString("appDownloadUrl");
                                appVersion = objectVersion.getString("appVersion");
                                // An equal or older server version, or a version string not in
                                // three parts, shows the "already latest" dialog.
                                if (!compareVersion(appVersion, versionName)) {
                                    message.what = SHOW_DIALOG;
                                } else {
                                    message.what = SHOW_UPDATE_DIALOG;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                message.what = SHOW_DIALOG;
                            } finally {
                                if (mHandler != null) {
                                    mHandler.sendMessage(message);
                                }
                            }

                        } else {
                            //                           版本为最新
                            if (mHandler != null) {
                                // Any code other than 200 is reported as "already latest".
                                mHandler.sendEmptyMessage(SHOW_DIALOG);
                            }
                        }

                    } else if (mHandler != null) {
                        mHandler.sendEmptyMessage(SHOW_DIALOG);
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    versionLayout.setClickable(true);
                    if (mHandler != null) {
                        // A failed request also shows the "already latest" dialog, not an error.
                        mHandler.sendEmptyMessage(SHOW_DIALOG);
                    }
                    LogUtils.i("TAG" + strMsg);
                }
            });
        } else {
            // Offline, the row is made clickable again and a network-error toast is shown.
            versionLayout.setClickable(true);
            ToastUtil.showToast(R.string.network_err);
        }
    }
}
