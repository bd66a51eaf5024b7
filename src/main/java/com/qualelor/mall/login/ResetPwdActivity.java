/*
 * Password-reset screen that uses the same layout and checks as the registration password step.
 * Both entries are trimmed and must be non-empty, at least 6 characters long and equal. They are
 * then posted to HttpUtils.UPDATE_PASSWORD with the mobile number and validation token from the
 * launching Intent. A successful response passes through mHandler, which opens ResetSuccess, while
 * errors show a toast; no progress indicator is shown during the request.
 */
package com.qualelor.mall.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualelor.mall.R;
import com.qualelor.mall.utils.HttpUtils;
import com.qualelor.mall.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 *忘记密码
 */
public class ResetPwdActivity extends Activity implements View.OnClickListener,HttpUtils.HttpFinalListenner{
	private ImageView top_left;
	private TextView top_title;
	private TextView top_right;
	
	private ImageView pwd_delete;
	private ImageView pwd_delete1;
	private EditText et_pwd;
	private EditText et_pwd_confirm;
	private TextView next_step;
	/**
	 * These hold the same strings as PwdConfirmActivity's extra keys, so this screen can be
	 * launched with either class's constants.
	 */
	public static final String INTENT_MOBILE="intent_mobile";
	public static final String INTENT_VALIDE_TOKEN="intent_valide_Token";
	
	private String mobile=null;
	private String valideToken=null;
	public static final int MSG_WHAT=100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pwdconfirm);
		initView();
		registListener();
	}

	private void registListener() {
		
		top_left.setOnClickListener(this);
		pwd_delete.setOnClickListener(this);
		pwd_delete1.setOnClickListener(this);
		next_step.setOnClickListener(this);
	}

	private void initView() {
		
		// A missing extra gives null, and that null is still sent in the request.
		mobile=getIntent().getStringExtra(INTENT_MOBILE);
		valideToken=getIntent().getStringExtra(INTENT_VALIDE_TOKEN);
		top_left=(ImageView)findViewById(R.id.top_left);
		top_title=(TextView)findViewById(R.id.top_title);
		top_right=(TextView)findViewById(R.id.top_right);
		pwd_delete=(ImageView)findViewById(R.id.pwd_delete);
		pwd_delete1=(ImageView)findViewById(R.id.pwd_delete1);
		et_pwd=(EditText)findViewById(R.id.et_pwd);
		et_pwd_confirm=(EditText)findViewById(R.id.et_pwd_confirm);
		next_step=(TextView)findViewById(R.id.next_step);
		top_title.setText("密码重置");
		top_right.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onDestroy() {
		// With mHandler cleared, a response that arrives after destruction does not start
		// ResetSuccess.
		if(mHandler!=null){
			mHandler=null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;
		case R.id.pwd_delete:
			et_pwd.setText("");
			break;
		case R.id.pwd_delete1:
			et_pwd_confirm.setText("");
			break;
		case R.id.next_step:
			String pwd1=et_pwd.getText().toString().trim();
			String pwd2=et_pwd_confirm.getText().toString().trim();
			if(TextUtils.isEmpty(pwd1) || TextUtils.isEmpty(pwd2) || pwd1.length()==0 || pwd2.length()==0){
				ToastUtil.showToast("密码不能为空");
				return;
			}
			// Example: a 5-character entry such as "pass1" is rejected here; the two entries are
			// compared only after both reach 6 characters.
			if(pwd1.length()<6 || pwd2.length()<6){
				ToastUtil.showToast("密码长度至少6位");
				return;
			}
			if(pwd1.equals(pwd2)){
				//数据验证后提交
				Map<String,Object> maps=new HashMap<String,Object>();
				if(maps !=null && maps.size()>0){
					maps.clear();
				}
				maps.put("mobile", mobile);
				maps.put("valideToken", valideToken);
				maps.put("password", pwd1);
				maps.put("confirmPass", pwd2);
				// Request type 0 is the only request this screen sends, so the callbacks do not
				// look at the type.
				HttpUtils.postHttpFinal(maps, HttpUtils.UPDATE_PASSWORD, 0, this);
			}else{
				ToastUtil.showToast("两次密码输入的不一致");
			}
			break;

		default:
			break;
		}
		
	}
	
	 //定义Handler事件
    private Handler mHandler=new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		// This is the only message handled and means the reset succeeded; ResetSuccess is
    		// started without finishing this screen.
    		if(msg.what==MSG_WHAT){
    			Intent intent=new Intent(ResetPwdActivity.this,ResetSuccess.class);
    			startActivity(intent);
    		}
    	};
    };

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg, int type) {
		ToastUtil.showToast(R.string.network_err);
	}

	@Override
	public void onSuccessData(String t, int type) {
		// Any response that reaches this callback counts as success; the body is only logged.
		Log.i("TAG", t);
		if(mHandler !=null){
			mHandler.sendEmptyMessage(MSG_WHAT);
		}
	}

	@Override
	public void onSuccessErrData(String status, String message, int type) {
		// The server's message text is shown as it is.
		ToastUtil.showToast(message);
	}

}
