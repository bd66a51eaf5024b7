/*
 * Checks whether a payment account name typed by the user can be bound to the signed-in user, then
 * hands off to the matching identity form. A click on the next button validates the text and posts
 * it with the stored user token as request type 0, and onSuccessData reads the reply. Only
 * verification state 3 stores the account details in fields and posts MSG_WHAT; mHandler then
 * builds the intent from those fields and closes this screen. Other states end with a toast, and
 * an unlisted isExist value shows nothing.
 */
package com.qualelor.mall.percenter;

import android.content.Intent;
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
import com.qualelor.mall.utils.LogUtils;
import com.qualelor.mall.utils.TextViewUtils;
import com.qualelor.mall.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class BindPayActivity extends BaseActivity implements View.OnClickListener,HttpUtils.HttpFinalListenner{
	private Button nextBtn;
	private EditText payEdt;
	private LinearLayout warnLayout;
	/**
	 * Message code that tells mHandler to open the follow-up form; only state 3 of the bind check
	 * sends it.
	 */
	private final static int MSG_WHAT = 100;
	/**
	 * These are filled from the bind check reply before MSG_WHAT is sent. The handler reads them
	 * to choose the next screen and passes them on as extras; idenStauts mirrors the reply key of
	 * the same name.
	 */
	int idenStauts;
	int idenType;
	String payUserId;
	String payLoginName;
	String phoneNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_pay_activity);
		initUI();
	}

	private void initUI(){
		setTopTitle(getString(R.string.bind_yafubao));
		hideTopRight();
		payEdt = (EditText)findViewById(R.id.pay_edt);
		warnLayout = (LinearLayout)findViewById(R.id.warn_layout);
		warnLayout.setVisibility(View.GONE);
		nextBtn = (Button)findViewById(R.id.next_btn);
		nextBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.next_btn:			
				// Empty input stops here with a toast, and no request is sent.
				if(TextViewUtils.checkTextIsEmpty(payEdt)){
					ToastUtil.showToast("押付宝账号不能为空！");
				}else{
					String payName = payEdt.getText().toString();
					// Names that pass the email check are refused with a toast, so only non-email
					// names reach the server.
					if(FileUtils.isEmailVerify(payName)){
						ToastUtil.showToast("邮箱账号请到示例平台进行绑定！");
					}else{
						// Reads the signed-in user from the local database to get the token that
						// the server needs alongside the account name.
						UserBean userBean = DBUserManager.getInstance().find();
						Map<String,Object> maps = new HashMap<String,Object>();
						maps.put("userToken", userBean.getUserToken());
						maps.put("payLoginName", payName);
						// Request type 0 is the value that onSuccessData switches on; the reply
						// comes back through this activity's listener methods.
						HttpUtils.post2HttpFinal(maps,HttpUtils.PAY_ISEXIST_YAPAY_HOST,0,this);
					}
				}
				break;
		}
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg, int type) {
	}

	@Override
	public void onSuccessData(String jsonStr, int type) {
		switch(type){
		case 0:	//get bind info datas
			try {
				LogUtils.i(jsonStr);
				// A null map ends handling silently. A missing key or a non-numeric value throws
				// inside the try and is only printed, so the user sees nothing.
				Map<String, Object> map = JsonUtils.returnDatasJsontomap(jsonStr);
				if(map != null){
					int isExist = Integer.valueOf(map.get("isExist").toString());
					// isExist 1 means the account exists, and its verification state decides the
					// outcome. Values 0 and 2 get their own toasts, and any other value shows
					// nothing.
					if(isExist == 1){
						idenStauts = Integer.valueOf(map.get("idenStauts").toString());
						switch(idenStauts){
							case 0:
								ToastUtil.showToast("账号未认证，请到登录示例平台，进入我的押付宝进行认证！");
								break;
							case 1:
								ToastUtil.showToast("账号待审核，请到耐心等待！");
								break;
							case 2:
								ToastUtil.showToast("账号已绑定，请更换账号");
								break;
							// State 3 is the only path forward. All four values are saved before
							// the message is sent, because the handler reads them from fields
							// rather than from the message.
							case 3:
								idenType = Integer.valueOf(map.get("idenType").toString());
								payUserId = map.get("payUserId").toString();
								payLoginName = map.get("payLoginName").toString();
								phoneNum = map.get("phoneNum").toString();
								// Navigation is left to mHandler, which reads the fields stored
								// just above.
								if(mHandler != null){
									mHandler.sendEmptyMessage(MSG_WHAT);
								}
								break;
							case 4:
								ToastUtil.showToast("账号未认证，请到登录示例平台，进入我的押付宝进行认证！");
								break;
							default:
								ToastUtil.showToast("账号异常状态，请联系示例平台！");
								break;
						}

					}else if(isExist == 0){
						ToastUtil.showToast("账号不存在，请更换账户");
					}else if(isExist == 2){
						ToastUtil.showToast("押付宝账户已经被绑定过不能再次绑定，请更换账户");
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onSuccessErrData(String status, String message, int type) {
		ToastUtil.showToast(message);
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case MSG_WHAT:
					Intent intent = new Intent();
					// For example, idenType 0 opens the person form, while 1 or any other value
					// opens the company form; the same four values go with it as extras.
					if(idenType == 0){	//0为个人，1为企业
						intent.setClass(BindPayActivity.this, BindPayPersionActivity.class);
					}else{
						intent.setClass(BindPayActivity.this, BindPayCompanyActivity.class);
					}
					intent.putExtra("idenType",idenType);
					intent.putExtra("payUserId",payUserId);
					intent.putExtra("payLoginName",payLoginName);
					intent.putExtra("phoneNum",phoneNum);
					startActivity(intent);
					// Finishing removes this lookup screen, so going back from the form does not
					// return to it.
					finish();
					break;
			}
		}
	};
}
