/*
 * Shows a payment confirmation screen with a verification-code button and a countdown that runs
 * only on the device. The code button starts a 120-second countdown through mHandler without
 * sending any request. The confirm button opens PaySuccessActivity, and the top-left image closes
 * the screen. In onCreate, initView must run before registClickListener because the listeners are
 * attached to views found there; initData does nothing.
 */
package com.qualelor.mall.percenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualelor.mall.R;

public class YaFuBaoPrePayActivity extends Activity implements View.OnClickListener {

	private ImageView top_left;
	private TextView top_title;
	private TextView btn_pay_confirm;
	private TextView top_right;
	private LinearLayout code_layout;// 验证码layout
	private Button get_code_btn;// 获取验证码


	/**
	 * Seconds left in the countdown; 120 means idle, so the code button only starts a countdown at
	 * this value.
	 */
	private  int index =120;
	private static final int MSG_WHAT = 90;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yafubao_pre_pay_activity);
		initData();
		initView();
		registClickListener();
	}

	private void registClickListener() {
		top_left.setOnClickListener(this);
		btn_pay_confirm.setOnClickListener(this);
		get_code_btn.setOnClickListener(this);
	}

	private void initView() {
		top_left = (ImageView) this.findViewById(R.id.top_left);
		top_title = (TextView) this.findViewById(R.id.top_title);
		top_title.setText("押付宝支付");
		top_right = (TextView) this.findViewById(R.id.top_right);
		code_layout = (LinearLayout)this.findViewById(R.id.code_layout);
		btn_pay_confirm = (TextView) this.findViewById(R.id.btn_pay_confirm);
		get_code_btn = (Button) this.findViewById(R.id.get_code_btn);
		top_right.setVisibility(View.INVISIBLE);
	}

	private void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;
		case R.id.btn_pay_confirm:

			Intent intent = new Intent(this, PaySuccessActivity.class);
			startActivity(intent);
			break;
		case R.id.get_code_btn:
			// During a countdown index is below 120, so further taps do nothing.
			if (index == 120) {// 说明之前没有获取验证码 或者刚刚超过两分钟
				code_layout.setBackgroundResource(R.drawable.code_bg_press);
				if (mHandler != null) {
					mHandler.sendEmptyMessage(MSG_WHAT);
				}
			}

			break;
		default:
			break;
		}
	}

	Handler mHandler = new Handler() {
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_WHAT) {
				index--;
				// Counting down from 120, index reaches 0 on the 120th tick, about two minutes
				// later; it is then reset to 120 and the button is restored.
				if (index == 0) {
					index = 120;
					code_layout.setBackgroundResource(R.drawable.code_bg_def);
					get_code_btn.setText(getString(R.string.get_code));
					get_code_btn.setTextColor(Color.WHITE);
				} else {
					get_code_btn.setText("重新发送(" + index + ")");
					get_code_btn.setTextColor(Color.BLACK);
					 if (mHandler != null) {
						// Each tick schedules the next one a second later, so the button shows
						// 119, 118 and so on until the reset.
						mHandler.sendEmptyMessageDelayed(MSG_WHAT, 1000);// 如果不手动结束 ，就1s循环一次
					}
				}
			}

		};
	};
}
