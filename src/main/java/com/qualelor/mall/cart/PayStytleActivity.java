/*
 * Lets the user choose between online payment and a second payment option, keeping the choice as
 * the boolean "pay_style" in the private "Config" preferences, where true (also the default) means
 * online. The two option buttons write the preference and then restyle themselves from it. The
 * confirm button reads the preference back and returns it to the caller as the "PAYSTYLE" extra
 * with RESULT_OK, while the back icon closes the screen with no result.
 */
package com.qualelor.mall.cart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualelor.mall.R;

public class PayStytleActivity extends Activity implements View.OnClickListener {

	private TextView bt_online;
	private TextView pay_btn_ok;
	private TextView bt_pay;
	private ImageView top_left;
	private TextView top_title;
	private TextView top_right;
	private SharedPreferences sp;
	public static final String INTENT_TYPE_NAME = "from_class_name";
	public static final int INTENT_TYPE_FROM_PAYSTYLE = 0x0002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paystyle);
		// initView must run before rigClickListener, because it fills the view fields that the
		// listeners are attached to and creates sp, which onClick reads.
		initData();
		initView();
		rigClickListener();
	}
	

	private void initView() {
		top_left = (ImageView) findViewById(R.id.top_left);
		top_title = (TextView) findViewById(R.id.top_title);
		top_right = (TextView) findViewById(R.id.top_right);

		bt_online = (TextView) findViewById(R.id.bt_online);
		pay_btn_ok = (TextView) findViewById(R.id.pay_btn_ok);
		bt_pay = (TextView) findViewById(R.id.bt_pay);

		top_right.setVisibility(View.INVISIBLE);
		top_title.setText("支付方式");
		if (sp == null) {
			sp = PayStytleActivity.this.getSharedPreferences("Config",
					Context.MODE_PRIVATE);
		}
		statechage(sp.getBoolean("pay_style", true));

	}

	/**
	 * true highlights bt_online with the pressed color and background and resets bt_pay to the
	 * normal look; false does the reverse, so exactly one option looks selected.
	 */
	private void statechage(boolean pay_style) {
		if (pay_style) {
			bt_online.setTextColor(PayStytleActivity.this.getResources()
					.getColor(R.color.main_font_color_press));
			bt_online
					.setBackgroundResource(R.drawable.btn_backgrount_press);
			bt_pay.setTextColor(PayStytleActivity.this.getResources()
					.getColor(R.color.search_body_font_color));
			bt_pay.setBackgroundResource(R.drawable.btn_backgrount_nomal);
		} else {
			bt_pay.setTextColor(PayStytleActivity.this.getResources()
					.getColor(R.color.main_font_color_press));
			bt_pay.setBackgroundResource(R.drawable.btn_backgrount_press);
			bt_online.setTextColor(PayStytleActivity.this.getResources()
					.getColor(R.color.search_body_font_color));
			bt_online.setBackgroundResource(R.drawable.btn_backgrount_nomal);
		}
	}

	private void initData() {
		
	}

	private void rigClickListener() {
		top_left.setOnClickListener(this);
		bt_online.setOnClickListener(this);
		bt_pay.setOnClickListener(this);
		pay_btn_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_btn_ok:
			Intent intent = new Intent();
			String pay_style;
			// The stored preference decides, not the buttons: true returns the fixed online label,
			// false returns whatever text bt_pay currently shows.
			if (sp.getBoolean("pay_style", true)==true) {
				pay_style = "在线支付";
			} else {
				pay_style = bt_pay.getText().toString().trim();
			}
			intent.putExtra("PAYSTYLE", pay_style);
			PayStytleActivity.this.setResult(Activity.RESULT_OK, intent);
			PayStytleActivity.this.finish();
			break;
		case R.id.bt_online:
			// commit writes synchronously, so the read on the next line already sees the new
			// value.
			sp.edit().putBoolean("pay_style", true).commit();
			statechage(sp.getBoolean("pay_style", true));
			break;
		case R.id.bt_pay:
			sp.edit().putBoolean("pay_style", false).commit();
			statechage(sp.getBoolean("pay_style", false));
			break;
		case R.id.top_left:
			PayStytleActivity.this.finish();
			break;

		default:
			break;
		}
	}
}
