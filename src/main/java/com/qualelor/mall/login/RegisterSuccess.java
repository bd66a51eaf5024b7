/*
 * Registration-success screen that counts down and then opens LoginActivity with
 * FLAG_ACTIVITY_CLEAR_TOP, or opens it at once when the top-left button is tapped. initView starts
 * the countdown by sending the first message to mHandler. The selected state of top_left also acts
 * as the flag that stops the countdown.
 */
package com.qualelor.mall.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualelor.mall.R;

public class RegisterSuccess extends Activity implements View.OnClickListener{
	private ImageView top_left;
	private TextView top_title;
	private TextView top_right;
	private TextView tv;
	/**
	 * Trace: the first message lowers 6 to 5 and shows 5s; later ticks one second apart show 4
	 * down to 1, and the tick that reaches 0 opens the login screen, about five seconds in all.
	 */
	private int index=6;
	private static final int MSG_WHAT=90;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_success);
		initView();
		registListener();
	}

	private void registListener() {
		
		top_left.setOnClickListener(this);
	}

	private void initView() {
		
		top_left=(ImageView)findViewById(R.id.top_left);
		top_title=(TextView)findViewById(R.id.top_title);
		top_right=(TextView)findViewById(R.id.top_right);
		tv=(TextView)findViewById(R.id.tv);
		top_left.setSelected(false);
		top_title.setText("注册");
		top_right.setVisibility(View.INVISIBLE);
		// mHandler is set by a field initializer, so it already exists when onCreate calls
		// initView.
		if(mHandler !=null){
			mHandler.sendEmptyMessage(MSG_WHAT);
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.top_left:
			// Marking the button selected makes every later tick return early, so the countdown
			// does not open the login screen a second time.
			top_left.setSelected(true);
			Intent intent=new Intent(this,LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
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
   		if(!top_left.isSelected()){
   			if(msg.what==MSG_WHAT){
       			index--;
       			if(index>0){
       				mHandler.sendEmptyMessageDelayed(MSG_WHAT, 1000);
           			tv.setText("注册成功，"+index+"s后跳转回登录页");
       			}else{
       				Intent intent=new Intent(RegisterSuccess.this,LoginActivity.class);
       				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
       				startActivity(intent);
       			}
       		}
   		}
   	};
   };

}
