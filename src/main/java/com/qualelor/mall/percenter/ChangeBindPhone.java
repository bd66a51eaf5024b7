/*
 * First step of changing the bound phone, proving control of the number already stored for the
 * user by an SMS code. The stored number is shown in a locked field. The code button starts a
 * 60-second countdown and requests a code, and that reply enables next and stores messToken,
 * messCodeType and sysType. Next posts those values with the typed code to the first-step address.
 * On success the handler opens BindPhoneActivity in change mode and closes this screen.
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

public class ChangeBindPhone extends BaseActivity implements View.OnClickListener, HttpUtils.HttpFinalListenner {

    private Button get_code_btn, nextBtn;
    /**
     * Request tags handed back as the type argument of the three callbacks.
     */
    private final static int POST_TYPE_UNBIND_PHONE = 1;

    private final static int POST_TYPE_GET_MESSAGE = 2;

    private EditText codeEdt;
    private LinearLayout code_layout;

    private UserBean userBean;

    private String phone = null;

    /**
     * Seconds left in the countdown; MAX_SECOND means no countdown is running and a code tap is
     * accepted.
     */
    private int index = MAX_SECOND;

    private final static int MSG_WHAT = 99;

    private final static int MAX_SECOND = 60;

    private EditText et_new_phone;

    /**
     * Filled from the SMS-code reply and sent back on next; they are null until that reply
     * arrives, and next starts disabled for that reason.
     */
    private String messToken = null;

    private String messCodeType = null;

    private String sysType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_bind_phone);

        initView();
        registClickListener();
    }

    private void registClickListener() {
        get_code_btn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
    }

    private void initView() {
        setTopTitle(getString(R.string.change_phone_top_title));
        hideTopRight();
        userBean = DBUserManager.getInstance().find();

        // The number comes from the stored user, not from typing, and the disabled field keeps it
        // fixed for the code request.
        phone = userBean.getCustomerMobile();

        code_layout = (LinearLayout) findViewById(R.id.code_layout);
        get_code_btn = (Button) findViewById(R.id.get_code_btn);
        codeEdt = (EditText) findViewById(R.id.code_edt);

        et_new_phone = (EditText) findViewById(R.id.et_new_phone);
        et_new_phone.setText(phone);
        et_new_phone.setEnabled(false);
        nextBtn = (Button) findViewById(R.id.submit_bind_btn);
        nextBtn.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        if (mHandler != null) {
            mHandler = null;
        }
        super.onDestroy();
    }

    /**
     * Handles countdown ticks (MSG_WHAT) and message 1, which moves to BindPhoneActivity; message
     * 1 is separate from the request tag that has the same value.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_WHAT) {
                index--;
                // The count only reaches 0 by ticking here, so == is enough. From 60, an accepted
                // tap shows 59 at once, and the reset comes about 59 seconds later.
                if (index == 0) {
                    index = MAX_SECOND;
                    code_layout.setBackgroundResource(R.drawable.code_bg_def);
                    get_code_btn.setText(getString(R.string.get_code));
                    get_code_btn.setTextColor(Color.WHITE);
                } else {
                    get_code_btn.setText("重新发送(" + index + ")");
                    get_code_btn.setTextColor(Color.BLACK);
                    // Once onDestroy has cleared mHandler, a queued tick still runs but
                    // reschedules nothing.
                    if (mHandler != null) {
                        mHandler.sendEmptyMessageDelayed(MSG_WHAT, 1000);
                    }
                }
            } else if (msg.what == 1) {
                Intent intent = new Intent(ChangeBindPhone.this, BindPhoneActivity.class);
                // Change mode makes BindPhoneActivity show the password fields and submit to its
                // change address.
                intent.putExtra(BindPhoneActivity.INTENT_NAME, BindPhoneActivity.INTENT_CHANGE_CLASS_TYPE);
                startActivity(intent);
                finish();
            }
        }
    };

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.top_left:
                finish();
                break;
            case R.id.get_code_btn:
                phone = et_new_phone.getText().toString().trim();

                if (!FileUtils.isMobileMumVerify(phone)) {
                    ToastUtil.showToast("手机号输入不正确");
                    return;
                }

                // The countdown starts before the code request is sent and runs whatever the
                // reply; a rejected request only shows a toast.
                if (index == MAX_SECOND) {
                    if (index == MAX_SECOND) {
                        code_layout.setBackgroundResource(R.drawable.code_bg_press);
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(MSG_WHAT);
                        }
                    }
                    Map<String, Object> maps = new HashMap<String, Object>();
                    maps.put("mobile", phone);
                    // This code type differs from the 205 and 206 that BindPhoneActivity sends.
                    maps.put("messCodeType", "204");
                    HttpUtils.postHttpFinal(maps, HttpUtils.MESSAGE_CODE_HOST, POST_TYPE_GET_MESSAGE,
                            this);
                }

                break;
            case R.id.submit_bind_btn:

                // A non-empty code is the only check; the stored reply values are sent as they
                // are.
                if (TextViewUtils.checkTextIsEmpty(codeEdt)) {
                    ToastUtil.showToast("短信验证码不能为空！");
                    return;
                }

                // 修改绑定手机号，首先要验证用户是否存在
                Map<String, Object> changeMaps = new HashMap<String, Object>();
                changeMaps.put("userToken", userBean.getUserToken());
                // The mobile sent is the stored number set in initView and reread from the locked
                // field on each code tap.
                changeMaps.put("mobile", phone);

                changeMaps.put("messCode", codeEdt.getText().toString().trim());
                changeMaps.put("messCodeType", messCodeType);
                changeMaps.put("sysType", sysType);
                changeMaps.put("messToken", messToken);
                HttpUtils.postHttpFinal(changeMaps, HttpUtils.CHANG_ACCOUNT_FRIST_HOST, POST_TYPE_UNBIND_PHONE,
                        this);

                break;

        }

    }

    @Override
    public void onSuccessData(String s, int type) {

        switch (type) {
            case POST_TYPE_UNBIND_PHONE:
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(1);
                }
                break;
            case POST_TYPE_GET_MESSAGE:
                // A reply that does not parse leaves next disabled.
                Map<String, Object> messDatas = JsonUtils.returnDatasJsontomap(s);
                if (messDatas != null) {
                    nextBtn.setEnabled(true);
                    messToken = messDatas.get("messToken").toString();
                    messCodeType = messDatas.get("messCodeType").toString();
                    sysType = messDatas.get("sysType").toString();
                }
                break;
        }

    }

    @Override
    public void onSuccessErrData(String status, String message, int type) {

        switch (type) {

            case POST_TYPE_UNBIND_PHONE:
                ToastUtil.showToast("验证失败");
                break;
            case POST_TYPE_GET_MESSAGE:
                ToastUtil.showToast("短信获取失败");
                break;
        }
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg, int type) {

        // Network failures show a toast only for the next request; a failed code request shows
        // nothing.
        switch (type) {
            case POST_TYPE_UNBIND_PHONE:
                ToastUtil.showToast("验证失败");
                break;
        }
    }

}
