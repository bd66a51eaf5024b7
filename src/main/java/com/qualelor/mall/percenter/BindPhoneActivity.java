/*
 * Runs one screen that binds or replaces the phone number on the logged-in account by way of an
 * SMS code. An accepted tap on the code button checks the number with the server and starts a
 * 60-second countdown on the handler. If the number is not registered, bind or change mode then
 * asks for a code. That reply enables submit and stores messToken, messCodeType and sysType, which
 * submit sends back with the typed code. The mode read from the intent picks the title, whether
 * the password fields show, the submit address and the result screen. A commit success goes
 * through the handler to BindSuccessActivity and closes this screen.
 */
package com.qualelor.mall.percenter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.qualelor.mall.R;
import com.qualelor.mall.bean.UserBean;
import com.qualelor.mall.db.DBUserManager;
import com.qualelor.mall.utils.FileUtils;
import com.qualelor.mall.utils.HttpUtils;
import com.qualelor.mall.utils.JsonUtils;
import com.qualelor.mall.utils.TextViewUtils;
import com.qualelor.mall.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener, HttpUtils.HttpFinalListenner {

    /**
     * Intent extra key holding one of the three mode values below; a missing extra means bind
     * mode.
     */
    public final static String INTENT_NAME = "bind_phone_name";

    public final static int INTENT_CHANGE_CLASS_TYPE = 1;
    public final static int INTENT_BIND_CLASS_TYPE = 2;
    public final static int INTENT_UNBIND_CLASS_TYPE = 3;
    private Button codeBtn, submitBtn;
    private LinearLayout codeLayout;
    /**
     * Current mode, set once in onCreate from the intent; unbind mode gets a title but requests no
     * code and sends no submit.
     */
    private int classType = INTENT_BIND_CLASS_TYPE;

    private EditText phoneEdt, codeEdt, passwordEdt, rePasswordEdt;
    /**
     * Handler message for one countdown tick; MSG_NEXT_BTN instead opens the result screen after a
     * commit.
     */
    private final static int MSG_WHAT = 1231;

    private final static int MSG_NEXT_BTN = 1232;

    /**
     * Seconds left in the countdown; it equals MAX_SECOND only while no countdown runs, and the
     * code button tests for that before accepting a tap.
     */
    private int index = MAX_SECOND;

    private final static int MAX_SECOND = 60;

    /**
     * Request tags passed to HttpUtils and handed back as the type argument of onSuccessData,
     * which switches on them to tell the three replies apart.
     */
    private final static int POST_TYPE_ONLY_MOBILE = 200;

    private final static int POST_TYPE_GET_MESSAGE = 201;

    private final static int POST_TYPE_COMMIT = 202;

    /**
     * Number captured when a code tap is accepted; submit sends this value, not what the field
     * holds at submit time.
     */
    private String phone = null;

    /**
     * Values from the SMS-code reply, null until that reply arrives; submit echoes them to the
     * server with the typed code.
     */
    private String messToken;

    private String messCodeType;

    private String sysType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_phone_activity);
        classType = getIntent().getIntExtra(INTENT_NAME, INTENT_BIND_CLASS_TYPE);
        initUI();
    }

    private void initUI() {
        // A mode value outside the three constants matches no case and sets no title.
        switch (classType) {
            case INTENT_CHANGE_CLASS_TYPE:
                setTopTitle(getString(R.string.change_phone_top_title));
                break;
            case INTENT_BIND_CLASS_TYPE:
                setTopTitle(getString(R.string.bind_phone));
                break;
            case INTENT_UNBIND_CLASS_TYPE:
                setTopTitle(getString(R.string.unbind_phone));
                break;
        }
        hideTopRight();
        phoneEdt = (EditText) findViewById(R.id.phone_edt);
        codeEdt = (EditText) findViewById(R.id.code_edt);
        codeLayout = (LinearLayout) findViewById(R.id.code_layout);
        codeLayout.setBackgroundResource(R.drawable.code_bg_def);

        passwordEdt = (EditText) findViewById(R.id.password_edt);
        rePasswordEdt = (EditText) findViewById(R.id.repassword_edt);

        // Only change mode asks for a new password, so the password pair is hidden in the other
        // modes and is checked on submit only in change mode.
        if (classType == INTENT_CHANGE_CLASS_TYPE) {
            passwordEdt.setVisibility(View.VISIBLE);
            rePasswordEdt.setVisibility(View.VISIBLE);
        } else {
            passwordEdt.setVisibility(View.GONE);
            rePasswordEdt.setVisibility(View.GONE);
        }

        codeBtn = (Button) findViewById(R.id.get_code_btn);
        submitBtn = (Button) findViewById(R.id.submit_bind_btn);
        codeBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        // Submit stays disabled until the SMS-code request succeeds, so the echoed token values
        // are set before any submit can run.
        submitBtn.setEnabled (false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code_btn:
                String mobile = phoneEdt.getText().toString().trim();

                // A number that fails FileUtils.isMobileMumVerify ends the tap with a toast,
                // before any request or countdown.
                if (!FileUtils.isMobileMumVerify(mobile)) {
                    ToastUtil.showToast("手机号输入不正确");
                    return;
                }

                // Taps are ignored while the countdown runs, and so is an edit of the number.
                if (index == MAX_SECOND) {
                    phone = mobile;
                    Map<String, Object> maps = new HashMap<String, Object>();
                    maps.put("mobile", phone);
                    // The existence check goes out first, and its reply decides whether a code is
                    // requested; the countdown below starts at once without waiting for it.
                    HttpUtils.postHttpFinal(maps, HttpUtils.VALID_PHONE_EXIST_HOST,
                            POST_TYPE_ONLY_MOBILE, this);
                    if (index == MAX_SECOND) {
                        codeLayout.setBackgroundResource(R.drawable.code_bg_press);
                        if (mHandler != null) {
                            // The first tick is sent with no delay, so the button reads 59 at
                            // once; each tick then reschedules the next one a second later.
                            mHandler.sendEmptyMessage(MSG_WHAT);
                        }
                    }
                }

                break;

            case R.id.submit_bind_btn:
                // Every mode needs a non-empty code; an empty field ends the tap with a toast.
                if (TextViewUtils.checkTextIsEmpty(codeEdt)) {
                    ToastUtil.showToast("短信验证码不能为空");
                    return;
                }

                // Stored user record that supplies userToken for both commit requests.
                UserBean userBean = DBUserManager.getInstance().find();

                Map<String, Object> bindMaps = new HashMap<String, Object>();

                switch (classType) {
                    case INTENT_CHANGE_CLASS_TYPE:
                        if (TextViewUtils.checkTextIsEmpty(passwordEdt)) {
                            ToastUtil.showToast("新密码不能为空");
                            return;
                        }

                        if (TextViewUtils.checkTextIsEmpty(rePasswordEdt)) {

                            ToastUtil.showToast("确认的新密码不能为空");
                            return;
                        }

                        String passwordStr = passwordEdt.getText().toString();
                        String rePasswordStr = rePasswordEdt.getText().toString();
                        // The two password fields must match exactly, and neither is trimmed, so a
                        // trailing space counts.
                        if (!passwordStr.equals(rePasswordStr)) {
                            ToastUtil.showToast("两次输入的密码不一致");
                            return;
                        }

                        // Change mode sends the shared fields plus both passwords to
                        // CHANG_ACCOUNT_SECOND_HOST.
                        bindMaps.put("userToken", userBean.getUserToken());
                        bindMaps.put("phone", phone);
                        bindMaps.put("messCode", codeEdt.getText().toString().trim());
                        bindMaps.put("messCodeType",
                                messCodeType);
                        bindMaps.put("sysType", sysType);
                        bindMaps.put("messToken", messToken);
                        bindMaps.put("password", passwordStr);
                        bindMaps.put("rePassword", rePasswordStr);

                        HttpUtils.post2HttpFinal(bindMaps,
                                HttpUtils.CHANG_ACCOUNT_SECOND_HOST, POST_TYPE_COMMIT,
                                this);

                        break;
                    case INTENT_BIND_CLASS_TYPE:
                        // 绑定
                        bindMaps.put("userToken", userBean.getUserToken());
                        bindMaps.put("phone", phone);
                        bindMaps.put("messCode", codeEdt.getText().toString().trim());
                        bindMaps.put("messCodeType",
                                messCodeType);
                        bindMaps.put("sysType", sysType);
                        bindMaps.put("messToken", messToken);

                        HttpUtils.post2HttpFinal(bindMaps,
                                HttpUtils.BINDING_PHONE_HOST, POST_TYPE_COMMIT,
                                this);
                        break;
                    // Unbind mode builds no request, so no commit reply comes and the screen stays
                    // open.
                    case INTENT_UNBIND_CLASS_TYPE:

                        break;
                }

                break;
        }

    }

    /**
     * Handler bound to the thread that creates the activity; it drives the countdown and the move
     * to the result screen.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_WHAT) {
                // Worked trace: an accepted tap takes 60 to 59 and shows the wait text.
                // Fifty-eight more ticks, a second apart, bring it to 1. The next tick reaches 0,
                // resets to 60 and restores the button, so the wait is about 59 seconds.
                index--;
                // The test is <= rather than == because onSuccessData sets index to 0 for a
                // registered number; the next tick then makes it -1 and still resets the
                // countdown.
                if (index <= 0) {
                    index = MAX_SECOND;
                    codeLayout.setBackgroundResource(R.drawable.code_bg_def);
                    codeBtn.setText(getString(R.string.get_code));
                    codeBtn.setTextColor(Color.WHITE);
                } else {
                    codeBtn.setText(index + "s后重新获取");
                    codeBtn.setTextColor(Color.BLACK);
                    // After onDestroy clears mHandler, a tick already queued still runs once but
                    // schedules no further tick, which ends the countdown.
                    if (mHandler != null) {
                        mHandler.sendEmptyMessageDelayed(MSG_WHAT, 1000);
                    }
                }
            } else if (msg.what == MSG_NEXT_BTN) {
                // The mode is translated into BindSuccessActivity's own values, which differ: bind
                // 2 becomes 1, change 1 becomes 0 and unbind 3 becomes 2. Any other mode adds no
                // extra, and the result screen then falls back to bind.
                Intent mIntent = new Intent(BindPhoneActivity.this,
                        BindSuccessActivity.class);
                if (classType == INTENT_BIND_CLASS_TYPE) {
                    mIntent.putExtra(BindSuccessActivity.INTENT_NAME,
                            BindSuccessActivity.INTENT_TYPE_PHONE_BIND);
                } else if (classType == INTENT_CHANGE_CLASS_TYPE) {
                    mIntent.putExtra(BindSuccessActivity.INTENT_NAME,
                            BindSuccessActivity.INTENT_TYPE_PHONE_CHANGE);
                } else if (classType == INTENT_UNBIND_CLASS_TYPE) {
                    mIntent.putExtra(BindSuccessActivity.INTENT_NAME,
                            BindSuccessActivity.INTENT_TYPE_PHONE_UNBIND);
                }
                startActivity(mIntent);
                finish();
            }

        }

    };

    @Override
    protected void onDestroy() {
        // Clearing the field makes every later null check skip sending, so replies and ticks that
        // arrive after destroy post nothing new.
        if (mHandler != null) {
            mHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSuccessData(String s, int type) {

        switch (type) {
            case POST_TYPE_ONLY_MOBILE:
                // When the data part of the existence reply parses, its exist value decides the
                // branch; a reply that does not parse requests no code.
                Map<String, Object> datas = JsonUtils.returnDatasJsontomap(s);
                if (datas != null) {
                    String result = datas.get("exist").toString();
                    // 手机号已注册
                    if (result != null && result.equals("1")) {
                        // Index 0 makes the running countdown end on its next tick, so the button
                        // accepts a different number at once instead of after the full wait.
                        index = 0;
                        ToastUtil.showToast("此账号已注册,请重新输入");
                        return;
                    } else {

                        // Change mode and bind mode each request a code with their own
                        // messCodeType; unbind mode matches no case and requests none.
                        switch (classType) {
                            case BindPhoneActivity.INTENT_CHANGE_CLASS_TYPE:
                                // 更换手机号获取验证码 205
                                Map<String, Object> changeMaps = new HashMap<String, Object>();
                                if (changeMaps != null && changeMaps.size() > 0) {
                                    changeMaps.clear();
                                }
                                changeMaps.put("mobile", phone);
                                changeMaps.put("messCodeType",
                                        "205");
                                HttpUtils.postHttpFinal(changeMaps, HttpUtils.MESSAGE_CODE_HOST, POST_TYPE_GET_MESSAGE, this);

                                break;
                            case BindPhoneActivity.INTENT_BIND_CLASS_TYPE:
                                // 绑定手机获取验证码 206
                                Map<String, Object> maps = new HashMap<String, Object>();
                                if (maps != null && maps.size() > 0) {
                                    maps.clear();
                                }
                                maps.put("mobile", phone);
                                maps.put("messCodeType",
                                        "206");
                                HttpUtils.postHttpFinal(maps, HttpUtils.MESSAGE_CODE_HOST, POST_TYPE_GET_MESSAGE, this);

                                break;
                        }
                    }

                }

                break;
            case POST_TYPE_GET_MESSAGE:
                Map<String, Object> messDatas = JsonUtils.returnDatasJsontomap(s);
                // A parsed reply enables submit and stores the three values that submit echoes; a
                // reply that does not parse leaves submit disabled.
                if (messDatas != null) {
                    submitBtn.setEnabled(true);
                    messToken = messDatas.get("messToken").toString();
                    messCodeType = messDatas.get("messCodeType").toString();
                    sysType = messDatas.get("sysType").toString();
                }
                break;
            case POST_TYPE_COMMIT:
                // The move to the result screen goes through the handler as MSG_NEXT_BTN rather
                // than starting the activity here.
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MSG_NEXT_BTN);
                }
                break;
        }

    }

    /**
     * Server-reported errors and network failures change nothing on the screen: the countdown
     * keeps running and submit keeps its state.
     */
    @Override
    public void onSuccessErrData(String status, String message, int type) {

    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg, int type) {

    }

}
