/*
 * Shows a screen with one button that opens AddCartNumActivity. onCreate sets the layout, then
 * initUI sets the title, hides the top-right control and finds the button. Only after that does
 * registClickListener attach the click listener, because the button field is not set until initUI
 * has run.
 */
package com.qualelor.mall.percenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qualelor.mall.R;

public class YaFuBaoPayActivity extends BaseActivity implements View.OnClickListener {

	private TextView btn_add_bank_card;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yafubao_pay_activity);
		initUI();
		registClickListener();
	}

	private void registClickListener() {
		btn_add_bank_card.setOnClickListener(this);

	}

	private void initUI() {
		setTopTitle(getString(R.string.yafubao_pay));
		hideTopRight();
		btn_add_bank_card = (TextView) this.findViewById(R.id.btn_add_bank_card);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_bank_card:
			// Opens the add-card screen on top of this one; this activity stays in the back stack.
			Intent intent = new Intent(this, AddCartNumActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}
