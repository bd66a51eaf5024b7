/*
 * Starts adding a bank card: the user enters a card number, and the next button opens
 * AddBankCartActivity only when that field is non-empty after trimming. The layout is inflated
 * before views are looked up and listeners attached.
 */
package com.qualelor.mall.percenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualelor.mall.R;
import com.qualelor.mall.utils.ToastUtil;

/**
 * 添加银行卡输入卡号
 */
public class AddCartNumActivity extends Activity implements View.OnClickListener{

    private ImageView top_left;
    private TextView top_title,top_right;
    private TextView next_add_bank_card;
    private EditText et_cart_num;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_cart_num_activity);
        initData();
        initView();
        registClickListener();
    }

    private void registClickListener() {
        next_add_bank_card.setOnClickListener(this);
        top_left.setOnClickListener(this);
    }

    private void initView() {
        next_add_bank_card = (TextView) findViewById(R.id.next_add_bank_card);
        et_cart_num = (EditText) findViewById(R.id.et_cart_num);
        top_left = (ImageView) findViewById(R.id.top_left);
        top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText("添加银行卡");
        top_right = (TextView) findViewById(R.id.top_right);
        top_right.setVisibility(View.INVISIBLE);
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {

        switch(v.getId()){
        // The back arrow in the header closes this screen and returns to the one below it in the
        // task.
        case R.id.top_left:
            finish();
            break;
        case R.id.next_add_bank_card:
            // Trimming first means input made only of whitespace counts as empty, so it shows the
            // toast instead of moving on.
            String cart_num = et_cart_num.getText().toString().trim();
            if(TextUtils.isEmpty(cart_num) || cart_num.length() == 0){
                ToastUtil.showToast("卡号不能为空");
            }else{
                Intent intent = new Intent(this, AddBankCartActivity.class);
                startActivity(intent);
            }
            break;
        default:
            break;
        }
    }
}
