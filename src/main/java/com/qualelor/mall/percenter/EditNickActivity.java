/*
 * Edits the logged-in user's nickname. The save button at the top right sends the text with the
 * user token. A success reply goes through the handler, which stores the new name in the local
 * user record, hides the keyboard and closes the screen.
 */
package com.qualelor.mall.percenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.qualelor.mall.R;
import com.qualelor.mall.bean.UserBean;
import com.qualelor.mall.db.DBUserManager;
import com.qualelor.mall.utils.HttpUtils;
import com.qualelor.mall.utils.TextViewUtils;
import com.qualelor.mall.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人基本资料,可以修改昵称
 */
public class EditNickActivity extends BaseActivity implements HttpUtils.HttpFinalListenner {

    private EditText nickEdt;
    private final static int MSG_SUCCESS = 12;

    private UserBean userBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_nick_activity);
        setTopTitle(getString(R.string.persional_info));
        setTopRight(getString(R.string.save));
        nickEdt = (EditText) findViewById(R.id.nick_edt);
        // Stored user record, read once; if it is null, saving sends nothing.
        userBean = DBUserManager.getInstance().find();
    }

    @Override
    public void onClickTopRight() {
        super.onClickTopRight();
        // Only an empty field is refused; the name is sent as typed, with no trimming here.
        if (TextViewUtils.checkTextIsEmpty(nickEdt)) {
            ToastUtil.showToast("昵称不能为空");
        } else {
            changeNick(nickEdt.getText().toString());
        }
    }

    private void changeNick(String nickName) {
        if (userBean != null) {
            Map<String, Object> maps = new HashMap<String, Object>();
            maps.put("userToken", userBean.getUserToken());
            maps.put("customerNickname", nickName);
            // Tag 0 is ignored by onSuccessData, which treats every success as this save.
            HttpUtils.post2HttpFinal(maps, HttpUtils.SAVE_PERSON_NICK_HOST, 0,
                    this);
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (MSG_SUCCESS == msg.what) {
                ToastUtil.showToast("修改成功");
                // The name is reread from the field when the reply is handled, so the stored value
                // is the current text, which matches the sent one unless it was edited in between.
                userBean.setCustomerNickname(nickEdt.getText().toString());
                DBUserManager.getInstance().create(userBean);
                InputMethodManager imm = (InputMethodManager) EditNickActivity.this
                        .getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(nickEdt.getWindowToken(), 0);
                finish();
            }
        }
    };

    @Override
    public void onSuccessData(String s, int type) {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_SUCCESS);
        }
    }

    @Override
    public void onSuccessErrData(String status, String message, int type) {
        // Server-reported errors keep the screen open for another try; network failures show
        // nothing.
        ToastUtil.showToast("修改失败，请重试");
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg, int type) {

    }

}
