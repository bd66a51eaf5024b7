/*
 * Base activity for the payment screens. Its helper opens the order list and closes the current
 * screen.
 */
package com.qualelor.mall.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qualelor.mall.percenter.MyOrderActivity;

/**
 * 
 * 功能描述：重定向我的订单页面
 */
public class PayBaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	public void goMyOrderActivity() {
		Intent intent = new Intent();
		intent.setClass(this, MyOrderActivity.class);
		// If an order list is already in the back stack, CLEAR_TOP removes the activities above
		// it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		this.finish();
	}
}
