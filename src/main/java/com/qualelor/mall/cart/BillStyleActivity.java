/*
 * Lets the user choose an invoice type, enter invoice details and return both to the calling
 * activity as a result. The choice is kept in the "Config" preferences under PERSONAL_BILL_STYLE,
 * which defaults to true. It is read on creation to highlight the matching button, and read again
 * on confirm to pick the style string. Confirming needs non-empty detail text. initView must run
 * before rigClickListener, because the listeners attach to the views it looks up.
 */
package com.qualelor.mall.cart;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualelor.mall.R;
import com.qualelor.mall.utils.ToastUtil;

/**
 * 发票类型设置界面
 * 包含电子发票和增值税普通发票
 */
public class BillStyleActivity extends Activity implements OnClickListener{

	private ImageView top_left;
	private TextView top_title;
	private TextView top_right;
	private TextView pay_btn_ok;
	private TextView bill_bt_online,bill_bt_pay;
	private EditText et_content;
	/**
	 * Assigned in initView and read in onClick, so every click handler relies on initView having
	 * run first.
	 */
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_option);
		
		initView();
		// Listeners are attached only after initView has filled the view fields; in the reverse
		// order these fields would still be null.
		rigClickListener();
	}
	private void rigClickListener() {
		top_left.setOnClickListener(this);
		pay_btn_ok.setOnClickListener(this);
		bill_bt_online.setOnClickListener(this);
		bill_bt_pay.setOnClickListener(this);
	}
	private void initView() {
		top_left = (ImageView)findViewById(R.id.top_left);
		top_title = (TextView)findViewById(R.id.top_title);
		top_right = (TextView)findViewById(R.id.top_right);
		pay_btn_ok = (TextView)findViewById(R.id.pay_btn_ok);
		bill_bt_online = (TextView)findViewById(R.id.bt_online);
		bill_bt_online.setSelected(true);
		et_content = (EditText)findViewById(R.id.et_content);
		bill_bt_pay = (TextView)findViewById(R.id.bt_pay);
		top_title.setText(R.string.setting_bill_style_titile);
		top_right.setVisibility(View.INVISIBLE);
		
		if(sp==null){
			sp = getSharedPreferences("Config",MODE_PRIVATE);
		}
		// The default is true, so on first launch the first option (bt_online) is highlighted.
		boolean isPersonal = sp.getBoolean("PERSONAL_BILL_STYLE", true);
		statechage(isPersonal);
	}
	/**
	 * Swaps the pressed and normal text colour and background between the two buttons: true
	 * highlights bt_online and false highlights bt_pay.
	 */
	private void statechage(boolean isPersonal) {
		if(isPersonal){
			bill_bt_online.setTextColor(getResources().getColor(R.color.main_font_color_press));
			bill_bt_online.setBackgroundResource(R.drawable.btn_backgrount_press);
			bill_bt_pay.setTextColor(getResources().getColor(R.color.search_body_font_color));
			bill_bt_pay.setBackgroundResource(R.drawable.btn_backgrount_nomal);
			
		}else{
			bill_bt_online.setTextColor(getResources().getColor(R.color.search_body_font_color));
			bill_bt_online.setBackgroundResource(R.drawable.btn_backgrount_nomal);
			bill_bt_pay.setTextColor(getResources().getColor(R.color.main_font_color_press));
			bill_bt_pay.setBackgroundResource(R.drawable.btn_backgrount_press);
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.top_left:
			finish();
			break;
		case R.id.pay_btn_ok:
			Intent intent = new Intent();
			String billstyle;
			// The style string comes from the stored preference, not from the button state, so it
			// reflects the last committed choice.
			if(sp.getBoolean("PERSONAL_BILL_STYLE", true)){
				billstyle = getResources().getString(R.string.bill_style_nomal);
			}else{
				billstyle = getResources().getString(R.string.bill_style_vat);
			}
			String bill_detail = et_content.getText().toString().trim();
			// Empty or whitespace-only detail shows a toast and breaks out, leaving the activity
			// open with no result set.
			if(bill_detail==null||bill_detail.length()==0){
				ToastUtil.showToast("请输入发票明细");
				break;
			}
			intent.putExtra("bill_style", billstyle);
			intent.putExtra("bill_detail", bill_detail);
			// Hands bill_style and bill_detail back as extras with RESULT_OK to whoever started
			// this activity for a result.
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		case R.id.bt_online:
			// commit writes synchronously, so the getBoolean right after reads back true and the
			// buttons are redrawn from the stored value.
			sp.edit().putBoolean("PERSONAL_BILL_STYLE", true).commit();
			statechage(sp.getBoolean("PERSONAL_BILL_STYLE", true));
			break;
		case R.id.bt_pay:
			// Only shows a toast; the stored choice and the highlighting are left unchanged.
			ToastUtil.showToast("暂不支持增值税发票");
			break;
		}
		
	}

}
