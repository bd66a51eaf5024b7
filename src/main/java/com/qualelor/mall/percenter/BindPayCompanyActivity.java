/*
 * Collects company and legal-representative details, requests an SMS code for the phone number
 * passed in, and submits everything to bind the payment account. The intent from the account
 * lookup supplies idenType, payUserId, payLoginName and phoneNum. The SMS-code reply supplies
 * messToken, messCodeType and sysType, which the submit request sends back. Both requests report
 * through the listener methods, keyed by POST_TYPE_GET_MESSAGE and POST_TYPE_VERIFY. mHandler runs
 * the 60-second resend countdown and, after a successful submit, opens the success screen and
 * closes this one.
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
import com.qualelor.mall.utils.HttpUtils;
import com.qualelor.mall.utils.JsonUtils;
import com.qualelor.mall.utils.TextViewUtils;
import com.qualelor.mall.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class BindPayCompanyActivity extends BaseActivity implements View.OnClickListener,HttpUtils.HttpFinalListenner{
	private EditText companyNameEdt;
	private EditText companyIdCodeEdt;
	private EditText legalNameEdt;
	private EditText legalIdCodeEdt;
	private EditText phoneEdt;
	private EditText codeEdt;
	private LinearLayout codeLayout;
	private Button codeBtn;
	private Button submitBtn;
	private int idenType;
	private String payUserId;
	private String payLoginName;
	private String phoneNum;

	private String messToken;  			//短信验证令牌
	private String messCodeType;		//短信验证码类型
	private String sysType;				//系统类型
	private UserBean userBean;

	/**
	 * These request type keys are passed to HttpUtils and come back in the type argument, which
	 * tells the two replies apart.
	 */
	private static final int POST_TYPE_GET_MESSAGE = 202;
	private static final int POST_TYPE_VERIFY = 203;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_pay_company_activity);
		initUI();
	}

	private void initUI(){
		setTopTitle(getString(R.string.bind_yafubao));
		hideTopRight();
		// The stored user is read once here, and its token is used by the submit request.
		userBean = DBUserManager.getInstance().find();
		// Defaults to 1 when the extra is missing, which is the company type noted on the submit
		// request.
		idenType = getIntent().getIntExtra("idenType",1);
		payUserId = getIntent().getStringExtra("payUserId");
		payLoginName = getIntent().getStringExtra("payLoginName");
		phoneNum = getIntent().getStringExtra("phoneNum");
		companyNameEdt = (EditText)findViewById(R.id.company_name_edt);
		companyIdCodeEdt = (EditText)findViewById(R.id.company_idcode_edt);
		legalNameEdt = (EditText)findViewById(R.id.legal_name_edt);
		legalIdCodeEdt = (EditText)findViewById(R.id.legal_idcode_edt);
		phoneEdt = (EditText)findViewById(R.id.phone_edt);
		// The phone number comes from the lookup reply and is shown read-only. The SMS and submit
		// requests use phoneNum, not the field's text.
		phoneEdt.setEnabled(false);
		phoneEdt.setText(phoneNum);
		codeEdt = (EditText)findViewById(R.id.code_edt);

		codeLayout = (LinearLayout)findViewById(R.id.code_layout);
		codeLayout.setBackgroundResource(R.drawable.code_bg_def);
		codeBtn = (Button)findViewById(R.id.get_code_btn);
		submitBtn = (Button)findViewById(R.id.submit_bind_btn);

		codeBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.get_code_btn:
				// index equals MAX_SECOND only when no countdown is running, so clicks during a
				// countdown do nothing. The first MSG_WHAT is sent at once, so the label changes
				// right away.
				if(index == MAX_SECOND){
					codeLayout.setBackgroundResource(R.drawable.code_bg_press);
					if(mHandler != null){
						mHandler.sendEmptyMessage(MSG_WHAT);
					}
					Map<String,Object> maps = new HashMap<String,Object>();
					maps.put("mobile", phoneNum);
					maps.put("messCodeType","208");	//短信验证码类型
					// The code type 208 is fixed in this request; the submit request sends the
					// code type that the reply returns.
					HttpUtils.postHttpFinal(maps,HttpUtils.MESSAGE_CODE_HOST,POST_TYPE_GET_MESSAGE,this);
				}
				break;

			case R.id.submit_bind_btn:
				// Fields are checked in this order, and only the first empty one is reported.
				if(TextViewUtils.checkTextIsEmpty(legalNameEdt)){
					ToastUtil.showToast("法人姓名不能为空！");
				}else if(TextViewUtils.checkTextIsEmpty(legalIdCodeEdt)){
					ToastUtil.showToast("法人身份证号不能为空！");
				}else if(TextViewUtils.checkTextIsEmpty(codeEdt)){
					ToastUtil.showToast("短信验证码不能为空！");
				}else if(TextViewUtils.checkTextIsEmpty(companyNameEdt)){
					ToastUtil.showToast("企业名称不能为空！");
				}else if(TextViewUtils.checkTextIsEmpty(companyIdCodeEdt)){
					ToastUtil.showToast("企业营业执照号不能为空！");
				}else{
					Map<String,Object> verifyMaps = new HashMap<String,Object>();
					verifyMaps.put("userToken",userBean.getUserToken());
					verifyMaps.put("name",legalNameEdt.getText().toString());					//法人名称
					verifyMaps.put("idnum",legalIdCodeEdt.getText().toString());				//法人身份证号

					verifyMaps.put("companyName", companyNameEdt.getText().toString());        //企业名称
					verifyMaps.put("companyLicenseNo", companyIdCodeEdt.getText().toString()); //企业营业执照号

					verifyMaps.put("idenType", "" + idenType);								//接口获取到的idenType(身份认证类型:1为企业)
					verifyMaps.put("phone", phoneNum);										//接口返回的手机号
					verifyMaps.put("yapayUserId", payUserId);									//接口返回的payUserId
					verifyMaps.put("loginName", payLoginName); 								//接口返回的payLoginName(这个是押付宝的账号)
					verifyMaps.put("messCode", codeEdt.getText().toString());					//短信验证码
					verifyMaps.put("messCodeType", messCodeType);								//短信验证码类型
					verifyMaps.put("sysType", sysType);										//系统类型
					// These three values stay null until the SMS-code reply arrives, because only
					// onSuccessData fills them.
					verifyMaps.put("valideToken", messToken);									//短信验证令牌

					HttpUtils.postHttpFinal(verifyMaps,HttpUtils.PAY_INDENTITY_INFO_HOST,POST_TYPE_VERIFY,this);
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
			case POST_TYPE_GET_MESSAGE:
				Map<String, Object> messDatas = JsonUtils.returnDatasJsontomap(jsonStr);
				if(messDatas != null){
					// A parsed reply enables submit and stores the three values the verify request
					// needs. A null map leaves both unchanged.
					submitBtn.setEnabled(true);
					messToken = messDatas.get("messToken").toString();
					messCodeType = messDatas.get("messCodeType").toString();
					sysType = messDatas.get("sysType").toString();
				}
				break;

			case POST_TYPE_VERIFY:
				// A successful verify is handed to mHandler, which opens the success screen from
				// handleMessage.
				if(mHandler != null){
					mHandler.sendEmptyMessage(POST_TYPE_VERIFY);
				}
				break;
		}
	}

	@Override
	public void onSuccessErrData(String status, String message, int type) {
		// Server errors get a fixed toast per request type; the status and message are not shown.
		switch(type){
			case POST_TYPE_GET_MESSAGE:
				ToastUtil.showToast("发送短信失败");
				break;

			case POST_TYPE_VERIFY:
				ToastUtil.showToast("信息验证失败");
				break;
		}
	}

	/**
	 * MSG_WHAT drives the countdown. index counts the seconds left and is back at MAX_SECOND
	 * whenever the button may be used again.
	 */
	private static final int MSG_WHAT = 1231;
	private static final int MAX_SECOND = 60;
	private int index = MAX_SECOND;
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == MSG_WHAT){
				// Trace: the click sends the first message, index goes from 60 to 59, and the
				// label reads 59s. Each later message, one second apart, lowers it until 1 becomes
				// 0, about 59 seconds after the click; index then resets to 60 and the default
				// look returns.
				index--;
				if(index == 0){
					index = MAX_SECOND;
					codeLayout.setBackgroundResource(R.drawable.code_bg_def);
					codeBtn.setText(getString(R.string.get_code));
					codeBtn.setTextColor(Color.WHITE);
				}else{
					codeBtn.setText(index + "s后重新获取");
					codeBtn.setTextColor(Color.BLACK);
					// The repost is skipped once onDestroy has cleared mHandler, which ends the
					// countdown.
					if(mHandler != null){
						mHandler.sendEmptyMessageDelayed(MSG_WHAT,1000);
					}
				}
			}else if(msg.what == POST_TYPE_VERIFY){
				// Tells the success screen which kind of binding finished.
				Intent mIntent = new Intent(BindPayCompanyActivity.this,BindSuccessActivity.class);
				mIntent.putExtra("bind_name",BindSuccessActivity.INTENT_TYPE_PAY);
				startActivity(mIntent);
				finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Clearing the field makes every mHandler != null check skip its send, so no new countdown
		// tick or navigation message is posted after destroy.
		if(mHandler != null){
			mHandler = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only an OK result for request code 201 closes this screen; other results are ignored.
		if(resultCode == RESULT_OK){
			if(requestCode == 201){
				finish();
			}
		}
	}
	
}
