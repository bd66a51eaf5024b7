/*
 * Logs a user in with name and password, saves the returned profile as a UserBean in the local
 * database, and then sends MainActivity to the tab named by the launching intent. Accounts already
 * stored locally fill a drop-down list; picking one puts its mobile or email into the username
 * box. Each login the server rejects increments count, and from the second rejection on, an
 * image-code row appears and an image code is fetched. Replies arrive through onSuccessData and
 * onSuccessErrData tagged with the POST_TYPE constants, and UI follow-ups are posted to a Handler.
 */
package com.qualelor.mall.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualelor.mall.MainActivity;
import com.qualelor.mall.R;
import com.qualelor.mall.bean.UserBean;
import com.qualelor.mall.db.DBUserManager;
import com.qualelor.mall.utils.Code;
import com.qualelor.mall.utils.ComparetorUtils;
import com.qualelor.mall.utils.HttpUtils;
import com.qualelor.mall.utils.JsonUtils;
import com.qualelor.mall.utils.LogUtils;
import com.qualelor.mall.utils.TextViewUtils;
import com.qualelor.mall.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener,HttpUtils.HttpFinalListenner{
	
	
	/**
	 * Request tags handed to HttpUtils and returned in the callbacks. The MSG constants are
	 * Handler message codes.
	 */
	private static final int POST_TYPE_IMAGE_CODE = 10;
	private static final int POST_TYPE_LOGIN = 11;
	private static final int MSG_WHAT = 1210;
	private static final int MSG_IMGAE_CODE = 1211;
	private static final int MSG_SHOW_IMAGE_CODE_LAYOUT = 1212;

	
	private ImageView top_left; // 左侧返回按钮
	private TextView top_title, top_right; // 标题  注册
	private EditText et_username, et_password ,et_security_code;// 用户名 密码
	private ImageView iv_username_delete, iv_password_delete , iv_change,
			iv_down_show ,iv_security_code; // 名字删除按钮
	private TextView tv_regist, tv_btn_login, tv_find_password; // 注册账号 登录
															// 忘记密码
	private LinearLayout ll_security_code;  //验证码相关
	private SharedPreferences sp;
	private ProgressBar bar;
	/**
	 * ListView相关
	 * outView,listView,adapter
	 */
	private ListView listView;
	private View outView;
	private UserAdapter userAdapter;
	
	public static final String INTENT_NAME="login_name";
	/**
	 * The tab to return to after a successful login; it defaults to TAB_PER_CENTER when the intent
	 * carries no value.
	 */
	private int intentType;
	
	/**
	 * Both stay null until the first image-code reply. From then on, every login request carries
	 * the typed code together with imageToken.
	 */
	private String imageCode = null;
	private String imageToken = null;
	
	private List<UserBean> dataUserBeans = new ArrayList<UserBean>();
	/**
	 * Counts server-rejected logins for the life of this activity; it is never reset.
	 */
	private int count = 0 ;//登录次数
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		initView();
		rigistClickListener();
		
	}

	private void rigistClickListener() {
		top_left.setOnClickListener(this);
		iv_username_delete.setOnClickListener(this);
		iv_password_delete.setOnClickListener(this);
		iv_change.setOnClickListener(this);
		iv_down_show.setOnClickListener(this);
		tv_btn_login.setOnClickListener(this);
		tv_regist.setOnClickListener(this);
		tv_find_password.setOnClickListener(this);
		top_right.setOnClickListener(this);
		iv_security_code.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		
		outView.setOnClickListener(this);
	}

	private void initView() {
		intentType=getIntent().getIntExtra(INTENT_NAME, MainActivity.TAB_PER_CENTER);
		
		top_left = (ImageView) findViewById(R.id.top_left);
		top_title = (TextView) findViewById(R.id.top_title);
		top_right = (TextView) findViewById(R.id.top_right);
		et_username = (EditText) findViewById(R.id.et_username);
		et_username.addTextChangedListener(new EditChangedListener(EditChangedListener.TYPE_USER_NAME));
		// A saved username in the "Config" preferences is put into the box. Its text watcher is
		// already attached, so the delete icon updates as well.
		sp = getSharedPreferences("Config", MODE_PRIVATE);
		String username = sp.getString("username", "");
		if (!TextUtils.isEmpty(username) || username.length() != 0) {
			et_username.setText(username);
		}
		et_password = (EditText) findViewById(R.id.et_password);
		et_password.addTextChangedListener(new EditChangedListener(EditChangedListener.TYPE_USER_PASSWORD));

		iv_username_delete = (ImageView) findViewById(R.id.iv_username_delete);
		iv_password_delete = (ImageView) findViewById(R.id.iv_password_delete);
		iv_password_delete.setVisibility(View.INVISIBLE);
		iv_username_delete.setVisibility(View.INVISIBLE);
		iv_change = (ImageView) findViewById(R.id.iv_change);
		iv_down_show = (ImageView) findViewById(R.id.iv_down_show);
		tv_regist = (TextView) findViewById(R.id.tv_regist);
		tv_btn_login = (TextView) findViewById(R.id.tv_btn_login);
		tv_find_password = (TextView) findViewById(R.id.tv_find_password);
		
		//验证码相关
		ll_security_code = (LinearLayout) findViewById(R.id.ll_security_code);
		
		iv_security_code = (ImageView) findViewById(R.id.iv_security_code);
		et_security_code = (EditText) findViewById(R.id.et_security_code);
		//数据初始化
		top_title.setText("登录");
		top_right.setText("注册");
		//如果是初次登录  则不显示验证码相关控件。
		ll_security_code.setVisibility(View.GONE);
		
		//从本地获取账户信息  启用下拉框
		dataUserBeans=DBUserManager.getInstance().findAll();
		
		// outView is a backdrop behind the account list. The two are always shown and hidden
		// together by showOrHideListView.
		outView=findViewById(R.id.user_listview_out);
		listView=(ListView) findViewById(R.id.user_listview);
		userAdapter=new UserAdapter(this, dataUserBeans);
		listView.setAdapter(userAdapter);
		
		
		// The arrow is hidden only for a non-null empty list; a null result leaves it visible.
		if(dataUserBeans != null && dataUserBeans.size() == 0){
			iv_down_show.setVisibility(View.INVISIBLE);
		}else{
			iv_down_show.setVisibility(View.VISIBLE);
		}
		
		outView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		bar= (ProgressBar) findViewById(R.id.progressBar);
		bar.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_username_delete:
			et_username.setText("");
			break;
		case R.id.iv_down_show:
			// The list is re-read and sorted by login time on each open, so accounts saved since
			// startup appear.
			dataUserBeans=ComparetorUtils.sortUserLoginTime(DBUserManager.getInstance().findAll());
			userAdapter.refresh(dataUserBeans);
			showOrHideListView();
			
			break;
		case R.id.iv_password_delete:
			et_password.setText("");
			break;
		case R.id.iv_change:
			if (!iv_change.isSelected()) {
				iv_change.setSelected(true);
				et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				iv_change.setSelected(false);
				et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			break;
		case R.id.iv_security_code:
			getImageCode();
			break;
		case R.id.tv_btn_login:
			String username = et_username.getText().toString();
			String password = et_password.getText().toString();
			if (TextUtils.isEmpty(username) || username.length() == 0 ||
					password.length() == 0 || TextUtils.isEmpty(password)){
				ToastUtil.showToast("用户名或密码不能为空");
				return;
			}
			// The code becomes mandatory only after checkImageCodeLayout has made the row visible.
			if(ll_security_code.getVisibility() == View.VISIBLE && 
					TextViewUtils.checkTextIsEmpty(et_security_code)){
				ToastUtil.showToast("验证码不能为空");
				return;
			}
			bar.setVisibility(View.VISIBLE);
			//post data
			Map<String,Object> maps = new HashMap<String, Object>();
			maps.put("loginName", username);
			maps.put("password", password);
			// The value sent is the user's typed text, not the fetched imageCode; imageCode is
			// used only to draw the picture.
			if(imageCode != null && imageToken != null){
				maps.put("imageCode", et_security_code.getText().toString());
				maps.put("imageToken", imageToken);
			}
			HttpUtils.postHttpFinal(maps, HttpUtils.LOGIN_HOST, POST_TYPE_LOGIN, this);
			
			break;
		case R.id.tv_regist:
			Intent intentRegister = new Intent(this, RegistActivityFirst.class);
			startActivity(intentRegister);
			break;
		case R.id.tv_find_password:
			Intent intentFindPassword = new Intent(this, ForgetPwdActivity.class);
			startActivity(intentFindPassword);
			break;
		// Tapping the backdrop closes the list.
		case R.id.user_listview_out:
			showOrHideListView();
			break;
		case R.id.top_left:
			finish();
			break;
		case R.id.top_right:
			Intent intentTopRight = new Intent(this, RegistActivityFirst.class);
			startActivity(intentTopRight);
			break;
		default:
			break;
		}
	}
	
	//验证码相关
	/**
	 * 检查验证码相关布局 是否要显示
	 */
	private void checkImageCodeLayout(){
		// Example: the first rejection makes count 1 and nothing changes. The second makes it 2,
		// which shows the row and fetches a code. Every later rejection fetches a fresh code.
		if(count >= 2){
				ll_security_code.setVisibility(View.VISIBLE);
				//获取验证码信息
				getImageCode();
		}
	}
	
	/**
	 * 获取验证码	codeType=1(登录)
	 */
	private void getImageCode(){
		// The spinner is hidden again by the Handler on success, or in onSuccessErrData or
		// onFailure otherwise.
		bar.setVisibility(View.VISIBLE);
		Map<String ,Object>maps = new HashMap<String, Object>();
		maps.put("codeType", "1");
		HttpUtils.postHttpFinal(maps, HttpUtils.IMAGE_CODE_HOST, POST_TYPE_IMAGE_CODE, this);
	}
	
	/**
	 * Every message first hides the spinner. MSG_WHAT sends MainActivity to the personal-center or
	 * cart tab and closes this screen. Any other intentType only closes it.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			bar.setVisibility(View.GONE);
			switch(msg.what){
				case MSG_WHAT:
					if(intentType == MainActivity.TAB_PER_CENTER){
						MainActivity.getInstance().goHome(intentType);
					}
					if(intentType == MainActivity.TAB_CART){
						//进入购物车
						MainActivity.getInstance().goHome(MainActivity.TAB_CART);
					}
					finish();
					break;
				case MSG_IMGAE_CODE:
					// The picture is generated from the imageCode string by the Code singleton.
					iv_security_code.setImageBitmap(Code.getInstance().createBitmap(imageCode));
					break;
				default : 
					break;
			}
			
		}
	};
	
	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg, int type) {
		// Failures only hide the spinner, without a message, and do not count toward showing the
		// image code.
		bar.setVisibility(View.GONE);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccessData(String t, int type) {
		switch(type){
			case POST_TYPE_IMAGE_CODE: //获取验证码成功
				Map<String, Object> imageDatas = JsonUtils.returnDatasJsontomap(t);
				if(imageDatas != null){
					imageCode = imageDatas.get("imageCode").toString();
					imageToken = imageDatas.get("imageToken").toString();
					if(mHandler != null){
						mHandler.sendEmptyMessage(MSG_IMGAE_CODE);
					}
				}
				break;
			case POST_TYPE_LOGIN:	//登陆
				Map<String,Object>returnDatas  = JsonUtils.returnDatasJsontomap(t);
				if(returnDatas != null){
					//创建数据模型用户  并存在数据库中
					UserBean userBean = new UserBean();
					// createTime, id and usertoken are read without null checks, while the other
					// keys are checked first.
					userBean.setCreateTime(returnDatas.get("createTime").toString());
					if(returnDatas.get("customerImg") != null){
						String iconUrl = returnDatas.get("customerImg").toString();
						// The avatar URL is BASE_IMG_HOST followed by the returned path, with
						// every "';" sequence removed afterwards.
						iconUrl = HttpUtils.BASE_IMG_HOST+iconUrl;
						iconUrl=iconUrl.replace("';", "");
						userBean.setCustomerImg(iconUrl);
					}
					if(returnDatas.get("customerMobile")  != null){ //手机号
						userBean.setCustomerMobile(returnDatas.get("customerMobile").toString());
					}
					if(returnDatas.get("customerEmail") != null){	//邮箱
						userBean.setCustomerEmail(returnDatas.get("customerEmail").toString());
					}
					if(returnDatas.get("registerType") != null){	//是否是手机登录1手机0邮箱
						String registType = returnDatas.get("registerType").toString();
						// Only "1" marks a mobile account. This decides whether onItemClick fills
						// the username box with the mobile or the email.
						if(registType.equals("1")){
							userBean.setIsMobile(true);
						}else{
							userBean.setIsMobile(false);
						}
					}
					userBean.setUserId(returnDatas.get("id").toString());   //会员Id
					userBean.setUserToken(returnDatas.get("usertoken").toString()); //会员userToken
					Object nickName = returnDatas.get("customerNickname");
					if(nickName != null){
						userBean.setCustomerNickname(nickName.toString());	//客户昵称
					}
					userBean.setIsLoginState(true);	//是否登录
					// The drop-down list is ordered by this timestamp.
					userBean.setLoginTime(System.currentTimeMillis());	//登录时间
					DBUserManager.getInstance().create(userBean);
					
					// MainActivity's state is updated right away, and navigation follows 200 ms
					// later through MSG_WHAT.
					MainActivity.getInstance().setLoginState(true);
					MainActivity.getInstance().call();
					if(mHandler != null){
						mHandler.sendEmptyMessageDelayed(MSG_WHAT, 200);
					}
				}
				break;
		}
	}

	
	@Override
	public void onSuccessErrData(String t, String strMsg, int type) {
		switch(type){
			case POST_TYPE_IMAGE_CODE:  //验证码相关
				bar.setVisibility(View.GONE);
				ToastUtil.showToast(R.string.login_alert);
				LogUtils.e("POST_TYPE_IMAGE_CODE："+strMsg);
				break;
			case POST_TYPE_LOGIN :
				bar.setVisibility(View.GONE);
				// Only rejected logins count; image-code errors leave count unchanged.
				count++ ;
				//登录次数大于等于2  则显示验证码相关的布局
				checkImageCodeLayout();
				
				
				ToastUtil.showToast(R.string.login_alert);
				LogUtils.e("POST_TYPE_LOGIN："+strMsg);
				break;
		}
	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// position indexes dataUserBeans, the same list last passed to the adapter, so the row and
		// the bean match.
		if(dataUserBeans.get(position).isMobile()){
			et_username.setText(dataUserBeans.get(position).getCustomerMobile());
		}else{
			et_username.setText(dataUserBeans.get(position).getCustomerEmail());
		}
		showOrHideListView();
	}
	
	/**
	 * Flips both views based on the list's current visibility, so the arrow, the backdrop and item
	 * picks all share one toggle.
	 */
	private void showOrHideListView(){
		
		if(listView.getVisibility() == View.VISIBLE){
			outView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}else{
			listView.setVisibility(View.VISIBLE);
			outView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * One watcher per field, with the field chosen by the type passed to the constructor. The
	 * delete icon is visible exactly while the field is non-empty.
	 */
	public class EditChangedListener implements TextWatcher{
		public static final int TYPE_USER_NAME = 0;
		public static final int TYPE_USER_PASSWORD = 1;
		
		/**
		 * -1 matches neither type, so a watcher built with any other value changes nothing.
		 */
		private int tpye = -1;
		public EditChangedListener(int tpye){
			this.tpye = tpye;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() > 0) {
				 switch(tpye){
				 case TYPE_USER_NAME:
					 iv_username_delete.setVisibility(View.VISIBLE);
					 break;
				 case TYPE_USER_PASSWORD:
					 iv_password_delete.setVisibility(View.VISIBLE);
					 break;
				 }
			} else {
				switch(tpye){
				case TYPE_USER_NAME:
					 iv_username_delete.setVisibility(View.INVISIBLE);
					 break;
				 case TYPE_USER_PASSWORD:
					 iv_password_delete.setVisibility(View.INVISIBLE);
					 break;
				}
			}

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
		
	}

}
