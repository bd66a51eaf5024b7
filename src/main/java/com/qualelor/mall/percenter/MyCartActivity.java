/*
 * Hosts the cart fragment from the my_cart_activity layout and, once the content view has created
 * it, tells the fragment to show its top-left button.
 */
package com.qualelor.mall.percenter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.qualelor.mall.R;
import com.qualelor.mall.fragment.CartFragment;

public class MyCartActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_cart_activity);
		CartFragment cartFragment=(CartFragment)getSupportFragmentManager().findFragmentById(R.id.cart_fragment);
		cartFragment.showTopLeftBtn();
	}
}
