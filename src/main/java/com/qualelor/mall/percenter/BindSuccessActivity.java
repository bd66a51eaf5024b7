/*
 * Shows the result after a phone bind, change or unbind, or for INTENT_TYPE_PAY, and its single
 * button ends the flow. For the pay type the button only closes the screen through the handler.
 * For every other type it posts the user token to the logout address, and any success reply sends
 * message 1 to the handler, which logs out and returns home.
 */
package com.qualelor.mall.percenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.qualelor.mall.MainActivity;
import com.qualelor.mall.R;
import com.qualelor.mall.bean.UserBean;
import com.qualelor.mall.db.DBCollectionManager;
import com.qualelor.mall.db.DBUserManager;
import com.qualelor.mall.utils.HttpUtils;
import com.qualelor.mall.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class BindSuccessActivity extends BaseActivity implements HttpUtils.HttpFinalListenner {

    private Button backPerCenter;

    /**
     * Result types read from the INTENT_NAME extra; callers must send these values, not
     * BindPhoneActivity's mode numbers, and a missing extra means INTENT_TYPE_PHONE_BIND.
     */
    public final static int INTENT_TYPE_PHONE_CHANGE = 0;

    public final static int INTENT_TYPE_PHONE_BIND = 1;

    public final static int INTENT_TYPE_PHONE_UNBIND = 2;

    public final static int INTENT_TYPE_PAY = 3; // 绑定亚付宝成功

    public final static String INTENT_NAME = "bind_name";

    private int type = INTENT_TYPE_PHONE_BIND;

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Logout clears collection data with deleteALL(1), marks MainActivity logged out,
            // calls goHome(MainActivity.TAB_HOME), then closes.
            if (msg.what == 1) {
                DBCollectionManager.getInstance().deleteALL(1);
                MainActivity.getInstance().setLoginState(false);
                MainActivity.getInstance().goHome(MainActivity.TAB_HOME);
                finish();
            } else if (msg.what == INTENT_TYPE_PAY) {
                // 绑定亚付宝完成
                finish();
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_phone_success_activity);
        initUI();
    }

    private void initUI() {
        type = getIntent().getIntExtra(INTENT_NAME, INTENT_TYPE_PHONE_BIND);
        // Any type other than pay, change or unbind, including the default, gets the bind title.
        if (type == INTENT_TYPE_PAY) {
            setTopTitle(getString(R.string.bind_yafubao));
        } else if (type == INTENT_TYPE_PHONE_CHANGE) {
            setTopTitle(getString(R.string.change_phone_top_title));
        } else if (type == INTENT_TYPE_PHONE_UNBIND) {
            setTopTitle(getString(R.string.unbind_phone));
        } else {
            setTopTitle(getString(R.string.bind_phone));
        }
        hideTopRight();
        // Both top buttons are hidden, so the button below is the on-screen way out.
        hideTopLeft();
        backPerCenter = (Button) findViewById(R.id.back_percenter_btn);
        backPerCenter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (type == INTENT_TYPE_PAY) {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(INTENT_TYPE_PAY);
                    }
                } else {
                    cancelLogin();
                }
            }
        });
    }

    /**
     * Posts the stored user's token with tag 0; the reply lands in onSuccessData, which does not
     * look at the tag.
     */
    private void cancelLogin() {
        UserBean userBean = DBUserManager.getInstance().find();
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("userToken", userBean.getUserToken());
        HttpUtils.postHttpFinal(maps, HttpUtils.CANCEL_LOGIN_HOST, 0, this);

    }

    @Override
    public void onSuccessData(String s, int type) {
        // Every success reply triggers the logout message, whatever its type.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onSuccessErrData(String status, String message, int type) {
        // Server-reported errors show the server's message and leave the user logged in on this
        // screen.
        ToastUtil.showToast(message);
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg, int type) {
        ToastUtil.showToast(R.string.network_err);
    }

}
