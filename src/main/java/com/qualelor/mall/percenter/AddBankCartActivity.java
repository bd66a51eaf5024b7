/*
 * Collects the cardholder name, ID number and phone number when adding a bank card, and requires
 * an agreement checkbox to be ticked before opening the confirmation screen. onCreate inflates the
 * layout, then looks up views, then attaches this activity as the click listener, in that order
 * because listeners can only be set on views that have been found. The checkbox state lives in the
 * icon's selected flag, which onClick both toggles and reads.
 */
package com.qualelor.mall.percenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualelor.mall.R;
import com.qualelor.mall.utils.ToastUtil;

/**
 * 添加银行卡
 */
public class AddBankCartActivity extends Activity implements View.OnClickListener{

    private ImageView top_left;
    private TextView top_title,top_right;
    private ImageView iv_icon;
    private EditText et_cartholder_name,et_id_num,et_phone_num;
    private TextView btn_add_bank_card;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_bank_cart_activity);
        initData();
        initView();
        registClickListener();
    }

    private void registClickListener() {
        top_left.setOnClickListener(this);
        iv_icon.setOnClickListener(this);
        btn_add_bank_card.setOnClickListener(this);
    }

    private void initView() {
        top_left = (ImageView) findViewById(R.id.top_left);
        top_title = (TextView) findViewById(R.id.top_title);
        top_right = (TextView) findViewById(R.id.top_right);
        iv_icon =(ImageView) findViewById(R.id.iv_icon);
        et_cartholder_name = (EditText) findViewById(R.id.et_cartholder_name);
        et_id_num = (EditText) findViewById(R.id.et_id_num);
        et_phone_num = (EditText) findViewById(R.id.et_phone_num);
        btn_add_bank_card = (TextView) findViewById(R.id.btn_add_bank_card);

        // Starts ticked, so the add button goes through without the user touching the checkbox.
        iv_icon.setSelected(true);
        top_title.setText("添加银行卡");
        top_right.setVisibility(View.INVISIBLE);
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.top_left:
            finish();
            break;
        // Flips the selected flag and swaps the drawable in the same step so the image follows the
        // flag: selected shows gx2, unselected shows gx.
        case R.id.iv_icon:
            if(iv_icon.isSelected()){
                iv_icon.setImageResource(R.drawable.gx);
                iv_icon.setSelected(false);
            }else{
                iv_icon.setImageResource(R.drawable.gx2);
                iv_icon.setSelected(true);
            }
            break;
        // Opens the confirmation screen only while the checkbox is ticked; otherwise a toast asks
        // the user to tick the agreement and this screen stays open.
        case R.id.btn_add_bank_card:
            if(iv_icon.isSelected()){
                Intent intent = new Intent(this, AddCartConfirmActivity.class);
                startActivity(intent);
            }else{
                ToastUtil.showToast("请勾选押付宝协议");
            }
            break;
        default:
            break;
        }
    }
}
