/*
 * Confirmation page shown after payment, with three ways out. onCreate inflates the layout, looks
 * up the views and then registers this activity as their click listener. That step must follow
 * initView, because the view fields are null before it. Each way out starts its target with
 * FLAG_ACTIVITY_CLEAR_TOP. If the target activity is already in the task, every activity above it
 * is finished.
 */
package com.qualelor.mall.percenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualelor.mall.MainActivity;
import com.qualelor.mall.R;

public class PaySuccessActivity extends Activity implements View.OnClickListener {

    private ImageView top_left;
    private TextView top_title;
    private TextView top_right;
    private TextView go_on_shopping;
    private TextView check_purchased;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_success_activity);
        initData();
        initView();
        registClickListener();
    }

    private void registClickListener() {
        top_right.setOnClickListener(this);
        go_on_shopping.setOnClickListener(this);
        check_purchased.setOnClickListener(this);
    }

    private void initView() {
        top_left = (ImageView) findViewById(R.id.top_left);
        top_title = (TextView) findViewById(R.id.top_title);
        top_right = (TextView) findViewById(R.id.top_right);
        go_on_shopping = (TextView) findViewById(R.id.go_on_shopping);
        check_purchased = (TextView) findViewById(R.id.check_purchased);
        top_title.setText("支付成功");
        top_right.setText("完成");
        // INVISIBLE hides the back arrow while keeping its layout space.
        top_left.setVisibility(View.INVISIBLE);
    }

    private void initData() {

    }

    /**
     * "Done" and "continue shopping" both go to MainActivity, and "view purchased" goes to
     * MyOrderActivity. This activity does not finish itself; only the clear-top flag can remove
     * it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.go_on_shopping:
            // 继续逛逛
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            break;
        case R.id.check_purchased:
            // 查看已购宝贝
            Intent orderIntent = new Intent(this, MyOrderActivity.class);
            orderIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(orderIntent);
            break;
        case R.id.top_right:
            // 完成
            Intent doneIntent = new Intent(this, MainActivity.class);
            doneIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(doneIntent);
            break;
        default:
            break;
        }
    }
}
