/*
 * Confirms a new bank card: the user requests a verification code, which starts a countdown that
 * blocks further requests, and the confirm button moves on to YaFuBaoPrePayActivity. mHandler
 * drives the countdown by posting messages to itself. It shares the index counter with onClick,
 * which starts a countdown only when index is at its full value. onDestroy clears pending messages
 * so that no tick runs after the activity is gone.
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

/**
 * 添加银行卡确认
 */
public class AddCartConfirmActivity extends Activity implements View.OnClickListener{

    private ImageView top_left;
    private TextView top_title,top_right;
    private Button get_code_btn;
    /**
     * Countdown length in seconds; index equals it exactly when no countdown is running.
     */
    private static final int MAX_SECOND = 120;
    private final static int MSG_WHAT = 99;
    private int index = MAX_SECOND;
    private LinearLayout code_layout;
    private TextView btn_confirm_code;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_cart_confirm_activity);
        initData();
        initView();
        registClickListener();
    }

    private void registClickListener() {
        top_left.setOnClickListener(this);
        get_code_btn.setOnClickListener(this);
        btn_confirm_code.setOnClickListener(this);
    }

    private void initView() {
        top_left = (ImageView) findViewById(R.id.top_left);
        top_title = (TextView) findViewById(R.id.top_title);
        top_right = (TextView) findViewById(R.id.top_right);
        code_layout = (LinearLayout) findViewById(R.id.code_layout);
        get_code_btn = (Button) findViewById(R.id.get_code_btn);
        btn_confirm_code = (TextView) findViewById(R.id.btn_confirm_code);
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
        case R.id.get_code_btn:
            // An index below MAX_SECOND means a countdown is in progress, so extra taps are
            // ignored; the first message is sent at once so the label changes immediately.
            if(index == MAX_SECOND){
                code_layout.setBackgroundResource(R.drawable.code_bg_press);
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MSG_WHAT);
                }
            }
            break;
        case R.id.btn_confirm_code:
            Intent intent = new Intent(this, YaFuBaoPrePayActivity.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    // Counts down once per second until the code can be requested again
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_WHAT) {
                // Example: the first message takes index from 120 to 119 and shows (119). Each
                // later message, one second apart, lowers it by one. The message that brings it to
                // 0 resets index to 120 and restores the default label, colour and background
                // instead of scheduling another tick.
                index--;
                if (index == 0) {
                    index = MAX_SECOND;
                    code_layout.setBackgroundResource(R.drawable.code_bg_def);
                    get_code_btn.setText(getString(R.string.get_code));
                    get_code_btn.setTextColor(0xffffffff);
                } else {
                    get_code_btn.setText("重新发送(" + index + ")");
                    get_code_btn.setTextColor(Color.BLACK);
                    if(mHandler!=null){
                        mHandler.sendEmptyMessageDelayed(MSG_WHAT, 1000);
                    }
                }

            }
        }

    };

    @Override
    protected void onDestroy() {
        // Drops the pending delayed tick so the handler does not update the views of a destroyed
        // activity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
