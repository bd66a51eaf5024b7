/*
 * Lets the user unbind their payment account from a phone number confirmed by an SMS code. Tapping
 * the code button checks the phone number, posts an SMS request of type 209 and starts a 60-second
 * countdown driven by mHandler messages. The SMS response fills messToken, messCodeType and
 * sysType. The unbind tap sends those values together with the typed code and the locally stored
 * user's token and payment account id, so it does nothing until an SMS response has arrived. The
 * request type passed with each post comes back in the callbacks and picks the branch, and a
 * successful unbind posts MSG_NEXT_BTN so the handler closes the screen.
 */
package com.qualelor.mall.percenter;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.qualelor.mall.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 解绑压付宝
 */
public class UnBindPayActivity extends BaseActivity implements View.OnClickListener, HttpUtils.HttpFinalListenner {

	// handler Message 具体意义
	private static final int MSG_WHAT = 99;
	/**
	 * Posted after a successful unbind so that the closing happens through the handler.
	 */
	private static final int MSG_NEXT_BTN = 100;
	// 获取短信关键字类型
	private static final int POST_TYPE_GET_MESSAGE = 2;
	// 提交解绑关键字类型
	private static final int POST_TYPE_COMMIT = 3;
	// 传递过来的绑定的手机号
	public static final String INTENT_PHONE = "intent_phone";
	/**
	 * Countdown length in seconds; index equal to this value means no countdown is running.
	 */
	private static final int MAX_SECOND = 60;
	// 解绑手机号
	private String phone = null;

	/**
	 * Drops by one on each handler tick; code requests are only sent while it equals MAX_SECOND,
	 * so taps during a countdown are ignored.
	 */
	private int index = MAX_SECOND;
	// 首先获取短信之后后台的响应传回的 messToken
	private String messToken = null;
	// 首先获取短信之后后台的响应传回的 messCodeType
	private String messCodeType = null;
	// 首先获取短信之后后台的响应传回的 sysType
	private String sysType = null;

	private EditText phoneEdt;// 手机号
	private EditText codeEdt;// code
	private Button get_code_btn;// 获取验证码
	private LinearLayout code_layout;// 验证码layout
	private Button unBindBtn;// 下一步完成解绑

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unbind_pay_activity);
		initView();
		rigistClickListener();
	}

	private void rigistClickListener() {
		get_code_btn.setOnClickListener(this);
		unBindBtn.setOnClickListener(this);

	}

	private void initView() {
		String phoneStr = getIntent().getStringExtra(INTENT_PHONE);
		setTopTitle(getString(R.string.unbind_yafubao));
		hideTopRight();
		phoneEdt = (EditText) this.findViewById(R.id.phone_edt);
		phoneEdt.setText(phoneStr);
		phoneEdt.setEnabled(false);
		codeEdt = (EditText) this.findViewById(R.id.code_edt);
		get_code_btn = (Button) this.findViewById(R.id.get_code_btn);
		code_layout = (LinearLayout) this.findViewById(R.id.code_layout);
		unBindBtn = (Button) this.findViewById(R.id.unbind_btn);
		unBindBtn.setFocusable(false);

		code_layout.setBackgroundResource(R.drawable.code_bg_def);
		hideProgressBar();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_code_btn:
			phone = phoneEdt.getText().toString().trim();
			// Email addresses get their own message before the mobile-format check runs.
			if(FileUtils.isEmailVerify(phone)){
				ToastUtil.showToast("邮箱解绑请到示例网进行操作！");
			}
			else if (!FileUtils.isMobileMumVerify(phone)) {
				ToastUtil.showToast("手机号输入不正确");
			} else {
				if (index == MAX_SECOND) {
					if (HttpUtils.isNetWorkAvailable(this)) {
						 
						Map<String, Object> maps = new HashMap<String, Object>();
						if (maps != null && maps.size() > 0) {
							maps.clear();
						}
						showProgressBar();
						maps.put("mobile", phone);
						maps.put("messCodeType", "209");
						HttpUtils.postHttpFinal(maps, HttpUtils.MESSAGE_CODE_HOST, POST_TYPE_GET_MESSAGE, this);

						// Here index still equals MAX_SECOND, so the countdown starts as soon as
						// the request is posted, before any response.
						if (index == MAX_SECOND) {// 说明之前没有获取验证码 或者刚刚超过一分钟
							code_layout.setBackgroundResource(R.drawable.code_bg_press);
							if (mHandler != null) {
								mHandler.sendEmptyMessage(MSG_WHAT);
							}
						}
					} else {
						ToastUtil.showToast(R.string.network_err);
					}
				}
			}

			break;
		case R.id.unbind_btn:
			phone = phoneEdt.getText().toString().trim();
			String code = codeEdt.getText().toString().trim();
			// TextUtils.isEmpty already covers both null and an empty string.
			if (TextUtils.isEmpty(phone) || phone.length() == 0) {
				ToastUtil.showToast("手机号为空");
			} else if (TextUtils.isEmpty(code) || code.length() == 0) {
				ToastUtil.showToast("验证码为空");
			} else if (phone != null && messCodeType != null && messToken != null) {
				showProgressBar();
				// The locally stored user supplies the token and the payment account id that the
				// unbind request needs.
				UserBean userBean = DBUserManager.getInstance().find();
				Map<String, Object> maps = new HashMap<String, Object>();
				maps.put("userToken", userBean.getUserToken());
				maps.put("phone", phone);
				maps.put("messCode", code);
				maps.put("messCodeType", messCodeType);
				maps.put("sysType", sysType);
				maps.put("messToken", messToken);
				maps.put("yapayUserId", userBean.getPaymentAccount());
				HttpUtils.post2HttpFinal(maps, HttpUtils.UNBIND_YAPAY_HOST, POST_TYPE_COMMIT, this);
			}
			break;
		default:
			break;
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for every message, including countdown ticks, so the first tick hides the bar
			// shown for the code request.
			hideProgressBar();
			if (msg.what == MSG_WHAT) {
				index--;
				// Uses <= 0 because an SMS failure sets index to 0, and the next tick lowers it to
				// -1; either value resets the button so a new code can be requested.
				if (index <= 0) {
					index = MAX_SECOND;
					code_layout.setBackgroundResource(R.drawable.code_bg_def);
					get_code_btn.setText(getString(R.string.get_code));
					get_code_btn.setTextColor(Color.WHITE);
				} else {
					get_code_btn.setText("重新发送(" + index + ")");
					get_code_btn.setTextColor(Color.BLACK);
					if (mHandler != null) {
						// One tick per second: starting from 60, the first tick shows 59 and the
						// 60th tick resets the button.
						mHandler.sendEmptyMessageDelayed(MSG_WHAT, 1000);// 如果不手动结束 ，就1s循环一次
					}
				}
			} else if (msg.what == MSG_NEXT_BTN) {
				finish();
			}
		};
	};

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg, int type) {
		hideProgressBar();
		ToastUtil.showToast("解绑失败，请重新解绑");
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccessData(String obj, int type) {
		switch (type) {
		case POST_TYPE_COMMIT:
			ToastUtil.showToast("解绑成功！");
			if (mHandler != null) {
				mHandler.sendEmptyMessage(MSG_NEXT_BTN);
			}
			break;
		case POST_TYPE_GET_MESSAGE:
			Map<String, Object> messDatas = JsonUtils.returnDatasJsontomap(obj);
			if (messDatas != null) {
				// The unbind button becomes focusable only after the code response has been
				// parsed.
				unBindBtn.setFocusable(true);
				// 拿到三个数据
				messToken = messDatas.get("messToken").toString();
				messCodeType = messDatas.get("messCodeType").toString();
				sysType = messDatas.get("sysType").toString();
			}
			break;
		}
	}

	@Override
	public void onSuccessErrData(String status, String message, int type) {
		hideProgressBar();
		switch (type) {
		case POST_TYPE_COMMIT:
			ToastUtil.showToast("解绑失败，请重新解绑");
			break;
		case POST_TYPE_GET_MESSAGE:

			// Setting index to 0 makes the next countdown tick reset the button, so the user can
			// ask for a new code without waiting for the full minute.
			index=0;
			ToastUtil.showToast("短信获取失败");
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Drops pending ticks and the close message so the handler does not touch views after the
		// activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
