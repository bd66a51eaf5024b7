/*
 * First registration screen: checks that a phone number is not already registered, requests an SMS
 * code for it, then submits the code and passes the mobile number and validation token to
 * PwdConfirmActivity. Requests are chained through the shared maps field and the type argument. A
 * POST_TYPE_ONLY_MOBILE response for a new number triggers POST_TYPE_GET_MESSAGE, whose response
 * stores messToken, messCodeType and sysType. The submit button sends POST_TYPE_COMMIT only after
 * those exist. mHandler drives a 60-second resend countdown and opens the next screen once the
 * commit response arrives, and the agreement checkbox must be selected before the code is
 * submitted.
 */
package com.qualelor.mall.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualelor.mall.R;
import com.qualelor.mall.utils.FileUtils;
import com.qualelor.mall.utils.HttpUtils;
import com.qualelor.mall.utils.JsonUtils;
import com.qualelor.mall.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

/**
 * 绑定手机号
 */
public class RegistActivityFirst extends Activity implements View.OnClickListener,HttpUtils.HttpFinalListenner {
	private EditText phone_edt;
	private EditText code_edt;
	private ImageView top_left;
	private TextView top_title;
	private TextView top_right;
	private ImageView auth_icon;
	private TextView qualelor_agreement;
	private TextView alipay_agreement;
	private Button get_code_btn;
	private LinearLayout code_layout;
	private ProgressBar bar;
	private TextView pay_btn_ok;
	/**
	 * Handler codes: MSG_WHAT is one countdown tick, and MSG_NEXT_BTN signals that the commit
	 * response has been stored.
	 */
	private static final int  MSG_WHAT = 99;
	private static final int  MSG_NEXT_BTN = 100;
	private static final int MAX_SECOND=60;
	/**
	 * Seconds left in the countdown. It equals MAX_SECOND only when no countdown is running, which
	 * is how onClick decides whether a new code may be requested.
	 */
	private int index=MAX_SECOND;
	private String phone=null;
	private AjaxParams params=null;
	private static final int POST_TYPE_ONLY_MOBILE=1;
	private static final int POST_TYPE_GET_MESSAGE=2;
	private static final int POST_TYPE_COMMIT=3;
	/**
	 * Request body reused by every request; it is cleared before each fill so fields from the
	 * previous step are not sent again.
	 */
	private Map<String,Object> maps=null;
	private String valideCode=null;
	private String valideToken=null;
	
	/**
	 * Filled from the POST_TYPE_GET_MESSAGE response; messToken and messCodeType must be non-null
	 * before the code can be submitted.
	 */
	private String messToken=null;
	private String messCodeType=null;
	private String sysType=null;
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.regist_activity_first);
        initData();
        initView();
        rigistClickListener();

    }  
	private void initData() {
		
		params=new AjaxParams();
		maps=new HashMap<String,Object>();
	}
	
	private void rigistClickListener() {
		//listenser
		top_left.setOnClickListener(this);
		top_right.setOnClickListener(this);
		auth_icon.setOnClickListener(this);
		get_code_btn.setOnClickListener(this);
		pay_btn_ok.setOnClickListener(this);
		qualelor_agreement.setOnClickListener(this);
		alipay_agreement.setOnClickListener(this);
		
	}
	private void initView() {
		//findviewbyid
		phone_edt =(EditText)findViewById(R.id.phone_edt);
		code_edt =(EditText)findViewById(R.id.code_edt);
		top_left=(ImageView)findViewById(R.id.top_left);
		top_title=(TextView)findViewById(R.id.top_title);
		top_right=(TextView)findViewById(R.id.top_right);
		auth_icon=(ImageView)findViewById(R.id.auth_icon);
		get_code_btn=(Button)findViewById(R.id.get_code_btn);
		code_layout=(LinearLayout)findViewById(R.id.code_layout);
		pay_btn_ok=(TextView)findViewById(R.id.pay_btn_ok);
		// Made focusable only when the SMS request succeeds; the submit click itself is gated by
		// the messToken and messCodeType check in onClick.
		pay_btn_ok.setFocusable(false);
		//init
		code_layout.setBackgroundResource(R.drawable.code_bg_def);
		top_title.setText("注册");
		// The agreement checkbox starts checked; auth_icon's selected state is the value tested
		// before submitting.
		auth_icon.setSelected(true);
		top_right.setVisibility(View.INVISIBLE);
		qualelor_agreement=(TextView)findViewById(R.id.qualelor_agreement);
		alipay_agreement=(TextView)findViewById(R.id.alipay_agreement);
		
		bar=(ProgressBar)findViewById(R.id.progressBar);
		bar.setVisibility(View.GONE);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;
		case R.id.get_code_btn:
			phone = phone_edt.getText().toString().trim();
			// FileUtils decides what counts as a valid mobile number; on failure nothing is sent
			// and the countdown does not start.
			if(!FileUtils.isMobileMumVerify(phone)){
				ToastUtil.showToast("手机号输入不正确");
				return;
			}
			
			// Taps while a countdown runs (index below 60) fall through and do nothing.
			if (index == MAX_SECOND) {
				if(HttpUtils.isNetWorkAvailable(this)){
					if(maps !=null && maps.size()>0){
						maps.clear();
					}
					bar.setVisibility(View.VISIBLE);
					maps.put("mobile", phone);
					// Only the existence check is sent here; the SMS request follows from
					// onSuccessData if the number is not yet registered.
					HttpUtils.postHttpFinal(maps,HttpUtils.VALID_PHONE_EXIST_HOST,POST_TYPE_ONLY_MOBILE,RegistActivityFirst.this);
					if(index==MAX_SECOND){
						code_layout.setBackgroundResource(R.drawable.code_bg_press);
						if(mHandler !=null){
							// The countdown starts at once, before the server answers. Its first
							// tick is handled right away and, like every message, also hides the
							// progress bar shown above.
							mHandler.sendEmptyMessage(MSG_WHAT);
						}
					}
				}else{
					ToastUtil.showToast(R.string.network_err);
				}
			}
			
			break;
		case R.id.pay_btn_ok:
			phone =phone_edt.getText().toString().trim();
			String code=code_edt.getText().toString().trim();
			if(TextUtils.isEmpty(phone) || TextUtils.isEmpty(code) || phone.length()==0 || code.length()==0){
				ToastUtil.showToast("手机号或验证码为空");
				return;
			}
			
			if (!auth_icon.isSelected()) {
				ToastUtil.showToast("请勾选并阅读示例商城押付宝协议");
				return;
			}
			// Until an SMS-code response has arrived, messToken and messCodeType are null and the
			// tap is ignored without any message.
			if(phone != null && messCodeType !=null && messToken !=null){
				//发送验证请求
				if(maps !=null && maps.size()>0){
					maps.clear();
				}
				bar.setVisibility(View.VISIBLE);
				maps.put("mobile", phone);
				maps.put("messCode", code);
				maps.put("messCodeType", messCodeType);
				maps.put("sysType", sysType);
				maps.put("messToken", messToken);
				// The commit goes through post2HttpFinal, and its result comes back with type
				// POST_TYPE_COMMIT.
				HttpUtils.post2HttpFinal(maps,HttpUtils.VAILD_MESSAGE_CODE_HOST,POST_TYPE_COMMIT,RegistActivityFirst.this);
			}
			
			break;
		case R.id.auth_icon:
			if(auth_icon.isSelected()){
				auth_icon.setSelected(false);
			}else{
				auth_icon.setSelected(true);
			}
			break;
		case R.id.qualelor_agreement:
			Intent mIntent=new Intent(this,WebAgreementActivity.class);
			// The type extra selects which agreement WebAgreementActivity shows: "1" for this link
			// and "2" for the other one.
			mIntent.putExtra("type", "1");
			startActivity(mIntent);
			break;
		case R.id.alipay_agreement:
			Intent mIntent1=new Intent(this,WebAgreementActivity.class);
			mIntent1.putExtra("type", "2");
			startActivity(mIntent1);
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
    		bar.setVisibility(View.GONE);
    		if(msg.what==MSG_WHAT){
    			// Trace: the first tick turns 60 into 59 and the button shows the resend label
    			// with 59. Each later tick, one second apart, lowers the number, and the tick that
    			// reaches 0 restores 60, the default background and the original label, so the
    			// button counts from 59 down to 1.
    			index--;
    			if(index==0){
    				index=MAX_SECOND;
    				code_layout.setBackgroundResource(R.drawable.code_bg_def);
					get_code_btn.setText(getString(R.string.get_code));
					get_code_btn.setTextColor(Color.WHITE);
    			}else{
    				get_code_btn.setText("重新发送("+index+")");
    				get_code_btn.setTextColor(Color.BLACK);
    				if(mHandler !=null){
    					// Rescheduling stops when the count reaches 0 or mHandler is null. Only
    					// one chain of ticks runs at a time, because a new chain starts only when
    					// index is back at 60.
    					mHandler.sendEmptyMessageDelayed(MSG_WHAT, 1000);
    				}
    			}
    		}else if(msg.what==MSG_NEXT_BTN){
    			// valideCode is set just before MSG_NEXT_BTN is sent, so it is non-null here. Only
    			// the value "1" moves on to the password screen; any other value stays on this
    			// screen without a message.
    			if(valideCode.equals("1")){
    				Intent intent=new Intent(RegistActivityFirst.this,PwdConfirmActivity.class);
    				intent.putExtra(PwdConfirmActivity.INTENT_MOBILE, phone_edt.getText().toString().trim());
    				intent.putExtra(PwdConfirmActivity.INTENT_VALIDE_TOKEN, valideToken);
    				startActivity(intent);
    			}
    		}
    	};
    };
	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg, int type) {
		bar.setVisibility(View.GONE);
		ToastUtil.showToast(R.string.network_err);
	}
	@Override
	public void onSuccessData(String t, int type) {
		Map<String,Object> datas=null;
		switch (type) {
		case POST_TYPE_ONLY_MOBILE:
			datas=JsonUtils.returnDatasJsontomap(t);
			if(datas !=null){
				String result=datas.get("exist").toString();
				// An exist value of "1" means the number is already registered, so the user is
				// told to log in and this screen closes without requesting a code.
				if(result !=null && result.equals("1")){
					ToastUtil.showToast("此账号已注册,请直接登录");
					finish();
				}else{
					if(maps !=null && maps.size()>0){
						maps.clear();
					}
					maps.put("mobile", phone);
					// The literal "201" is only sent with the request; the submit step uses the
					// messCodeType returned in the response, not this literal.
					maps.put("messCodeType", "201");
					HttpUtils.postHttpFinal(maps,HttpUtils.MESSAGE_CODE_HOST,POST_TYPE_GET_MESSAGE,RegistActivityFirst.this);
				}
				
			}
			break;
		case POST_TYPE_GET_MESSAGE:
			Map<String,Object> messDatas=JsonUtils.returnDatasJsontomap(t);
			if(messDatas !=null){
				//下一步
				pay_btn_ok.setFocusable(true);
				//获取到token等信息用于请求
				messToken=messDatas.get("messToken").toString();
				messCodeType=messDatas.get("messCodeType").toString();
				sysType=messDatas.get("sysType").toString();
			}
			break;
		case POST_TYPE_COMMIT:
			Map<String,Object> returnDatas=JsonUtils.returnDatasJsontomap(t);
			if(returnDatas !=null){
				// Both values are stored before MSG_NEXT_BTN is queued, so the handler reads them
				// already set.
				valideCode=returnDatas.get("valideCode").toString();
				valideToken=returnDatas.get("valideToken").toString();
				if(mHandler !=null){
					mHandler.sendEmptyMessage(MSG_NEXT_BTN);
				}
			}
			break;
		default:
			break;
		}
		
	}
	@Override
	public void onSuccessErrData(String status, String message, int type) {
		// Server-reported errors from any of the three requests show the server's message; the
		// type is not checked.
		ToastUtil.showToast(message);
		
	}
	
	
	
}
