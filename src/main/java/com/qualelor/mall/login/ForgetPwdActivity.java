/*
 * Drives the forgot-password flow as a chain of three server calls. Tapping the code button checks
 * the phone format and asks whether the number is registered; if it is, the activity requests an
 * SMS code with type 203. The token, code type and system type from that reply are kept in fields
 * and sent back with the typed code when next step is tapped. Each reply comes to onSuccessData
 * tagged with the POST_TYPE constant of its request, and each step starts the next. A Handler runs
 * a one-second resend countdown in index and, once the check returns valideCode "1", opens
 * ResetPwdActivity with the mobile and validation token.
 */
package com.qualelor.mall.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import com.qualelor.mall.utils.TextViewUtils;
import com.qualelor.mall.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

/**
 *    忘记密码
 */
public class ForgetPwdActivity extends Activity implements View.OnClickListener,HttpUtils.HttpFinalListenner {

	private ImageView top_left;	//左侧返回
	private TextView top_title,top_right; //标题
	private Button get_code_btn;  //获取验证码按钮
	private LinearLayout code_layout;
	private EditText phone_edt,code_edt; //手机号        验证码
	/**
	 * phone is captured when the code is requested, and every later request reuses it. messToken,
	 * messCodeType and sysType stay null until the SMS reply arrives.
	 */
	private String phone=null,valideCode=null,valideToken=null,messToken=null,messCodeType=null,sysType = null;
	//点击获取验证码 == 》发送短信验证码（messCodeType=203） == 》校验验证码	
	
	private TextView tv_next_step; //下一步
	/**
	 * One map is reused for every request and cleared before each fill, so no request carries keys
	 * left over from the previous one.
	 */
	private Map<String, Object> maps;
	private AjaxParams params;
	private ProgressBar bar;

	/**
	 * index equals MAX_SECOND only while no countdown is running, and that equality is what allows
	 * a new code request.
	 */
	private int index=60;
	private static final int MAX_SECOND=60;

	/**
	 * Each request passes one of these tags to HttpUtils, and it comes back in the callbacks to
	 * tell the replies apart.
	 */
	private static final int POST_TYPE_ONLY_MOBILE=1;
	private static final int POST_TYPE_GET_MESSAGE=2;
	private static final int POST_TYPE_COMMIT=3;

	private static final int MSG_WHAT=99;
	private static final int MSG_NEXT_BTN = 100;
	/**
	 * Every message first hides the progress bar. A MSG_WHAT tick decrements index and reposts
	 * itself one second later: from 60, the first tick shows 59. The tick that reaches 0 resets
	 * index to 60 and restores the button, which ends the chain.
	 */
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			bar.setVisibility(View.GONE);
			if(msg.what==MSG_WHAT){
				index--;
				if(index == 0){
					index = MAX_SECOND;
					code_layout.setBackgroundResource(R.drawable.code_bg_def);
					get_code_btn.setText(getString(R.string.get_code));
					get_code_btn.setTextColor(Color.WHITE);
				}else{
					get_code_btn.setText("重新发送("+index+")");
					get_code_btn.setTextColor(Color.BLACK);
					if(mHandler!=null){
						mHandler.sendEmptyMessageDelayed(MSG_WHAT,1000);
					}
				}
			}else if(msg.what==MSG_NEXT_BTN){
				// Only the value "1" moves on; any other value leaves the user on this screen with
				// no message.
				if(valideCode.equals("1")){
					Intent intent = new Intent(ForgetPwdActivity.this,ResetPwdActivity.class);
					intent.putExtra("intent_mobile", phone_edt.getText().toString().trim());
					intent.putExtra("intent_valide_Token", valideToken);
					startActivity(intent);
				}
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpwd);

		// Must run before any click is possible, because onClick writes into maps.
		initData();

		initView();

		registListener();
	}



	private void initData() {
		params = new AjaxParams();
		maps = new HashMap<String, Object>();
	}

	private void registListener() {

		top_left.setOnClickListener(this);
		get_code_btn.setOnClickListener(this);
		tv_next_step.setOnClickListener(this);

	}

	private void initView() {
		top_left = (ImageView) findViewById(R.id.top_left);
		top_title = (TextView) findViewById(R.id.top_title);
		top_right=(TextView) findViewById(R.id.top_right);
		get_code_btn = (Button) findViewById(R.id.get_code_btn);
		code_layout=(LinearLayout) findViewById(R.id.code_layout);

		tv_next_step=(TextView) findViewById(R.id.tv_next_step);
		// Clicks on next step are still routed to onClick; the messToken check there is what
		// blocks proceeding before a code was sent.
		tv_next_step.setFocusable(false);	//默认下一步按钮不可点击状态
		
		phone_edt= (EditText) findViewById(R.id.phone_edt);
		code_edt=(EditText) findViewById(R.id.code_edt);

		top_title.setText("忘记密码");
		top_right.setVisibility(View.INVISIBLE);

		bar= (ProgressBar) findViewById(R.id.progressBar);
		bar.setVisibility(View.GONE);

	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:	//返回
			finish();
			break;
		case R.id.get_code_btn:	//获取验证码
			phone=phone_edt.getText().toString().trim();
			if(!FileUtils.isMobileMumVerify(phone)){
				ToastUtil.showToast("手机号输入不正确");
				return;
			}
			//第一步
			if(index == MAX_SECOND){
				if(HttpUtils.isNetWorkAvailable(this)){ //判断是否有网络
					//验证手机号之前先要判断手机是否已经被注册过
					//第一步 手机号是否被注册过
					if(maps != null && maps.size()>0){
						maps.clear();
					}
					bar.setVisibility(View.VISIBLE);
					maps.put("mobile", phone);
					// The reply returns to onSuccessData as POST_TYPE_ONLY_MOBILE. The countdown
					// below starts at once, without waiting for that reply.
					HttpUtils.postHttpFinal(maps, HttpUtils.VALID_PHONE_EXIST_HOST, POST_TYPE_ONLY_MOBILE, this);
					//开始倒计时
					if(index==MAX_SECOND){
						code_layout.setBackgroundResource(R.drawable.code_bg_press);
						if(mHandler!=null){
							// The first tick is delivered immediately, so the label changes to 59
							// right away.
							mHandler.sendEmptyMessage(MSG_WHAT);
						}
					}
				}else{
					ToastUtil.showToast(R.string.network_err);
				}
			}
			break;
			case R.id.tv_next_step:	//校验验证码  准备  下一步
				String code=code_edt.getText().toString().trim();
				if(TextViewUtils.checkTextIsEmpty(phone_edt)){
					ToastUtil.showToast("手机号码不能为空");
					return ;
				}
				// messToken is set only by a successful SMS reply, so this stops verification
				// before any code has been sent.
				if(messToken==null){
					ToastUtil.showToast("请获取验证码");
					return;
				}
				if(TextViewUtils.checkTextIsEmpty(code_edt)){
					ToastUtil.showToast("验证码不能为空");
					return;
				}
				if(phone!=null && messCodeType != null && messToken != null){
					if(maps != null && maps.size()>0){
						maps.clear();
					}
					if(HttpUtils.isNetWorkAvailable(this)){
						bar.setVisibility(View.VISIBLE);
						maps.put("mobile", phone);
						maps.put("messCode", code);
						maps.put("messCodeType", messCodeType);
						maps.put("sysType", sysType);
						maps.put("messToken", messToken);
						
						// The result returns to onSuccessData as POST_TYPE_COMMIT.
						HttpUtils.post2HttpFinal(maps, HttpUtils.VAILD_MESSAGE_CODE_HOST, POST_TYPE_COMMIT, this);
					}else{
						bar.setVisibility(View.INVISIBLE);
						ToastUtil.showToast(R.string.network_err);
					}
				}
				break;
		default:
			break;		
		}
	}


	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg, int type) {
		// Every failed request hides the spinner and shows the network error; a running countdown
		// keeps going.
		bar.setVisibility(View.GONE);
		ToastUtil.showToast(R.string.network_err);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccessData(String t, int type) {
		switch (type) {
		case POST_TYPE_ONLY_MOBILE://判断手机号是否被注册
			Map<String, Object> datas = JsonUtils.returnDatasJsontomap(t);
			if(datas != null){
				// An exist value of "0" means the number is unregistered: the user is told to
				// register and the screen closes. Any other value goes on to the SMS request.
				String result = datas.get("exist").toString();
				if(result != null && result.equals("0")){
					//手机号没有被注册过
					ToastUtil.showToast("请先注册");
					finish();
				}else{		
					if(maps != null&& maps.size()>0){
						maps.clear();
					}
					
					//发送获取验证码的短信
					maps.put("mobile", phone);	//手机号
					maps.put("messCodeType", "203");    //验证码类型 忘记密码固定为203
					HttpUtils.postHttpFinal(maps, HttpUtils.MESSAGE_CODE_HOST, POST_TYPE_GET_MESSAGE, this);
				}
			}
			break;
		case POST_TYPE_GET_MESSAGE://发送获取验证码的短信
			Map<String, Object> messDatas = JsonUtils.returnDatasJsontomap(t);
			if(messDatas != null){
				// These values are stored in fields so the later verification request can send
				// them back unchanged.
				tv_next_step.setFocusable(true);	//点击完成之后下一步按钮可点击
				messToken = messDatas.get("messToken").toString();
				messCodeType = messDatas.get("messCodeType").toString();
				sysType = messDatas.get("sysType").toString();
			}						
			break;
		case POST_TYPE_COMMIT://第二步校验验证码
			Map<String, Object> returnDatas = JsonUtils.returnDatasJsontomap(t);
			if(returnDatas != null){
				// The token is forwarded to ResetPwdActivity. Navigation happens through the
				// Handler built on the activity's thread.
				valideCode = returnDatas.get("valideCode").toString();
				valideToken = returnDatas.get("valideToken").toString();
				if(mHandler != null){
					mHandler.sendEmptyMessage(MSG_NEXT_BTN);
				}
			}
			break;
	}

	}



	@Override
	public void onSuccessErrData(String t, String strMsg, int type) {
		// Server-side error replies for any request type only show the server's message.
		ToastUtil.showToast(strMsg);
	}

}
