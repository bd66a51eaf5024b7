/*
 * Shows a password-reset confirmation screen that counts down and then sends the user back to
 * LoginActivity. onCreate binds the views and posts the first message to mHandler, which re-posts
 * itself once a second and updates the text until the count runs out. The back button in the title
 * bar and the countdown share one piece of state, the selected flag of top_left. Tapping the
 * button sets the flag and opens the login page at once, and the handler then ignores its next
 * message, which ends the chain.
 */
package com.qualelor.mall.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualelor.mall.R;

public class ResetSuccess extends Activity implements View.OnClickListener {

    /**
     * Besides being the back button, top_left's selected state is the only signal that stops the
     * countdown.
     */
    private ImageView top_left;
    private TextView top_title, top_right, tv;
    private static final int MSG_WHAT = 90;
    /**
     * Counter for the countdown. The first message arrives at once and lowers it to 5, so the text
     * shows 5 down to 1, about one second apart, before the jump at 0.
     */
    private int index = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_success);
        initView();
        registListener();
    }

    private void registListener() {
        top_left.setOnClickListener(this);
    }

    private void initView() {
        top_left = (ImageView) findViewById(R.id.top_left);
        top_title = (TextView) findViewById(R.id.top_title);
        top_right = (TextView) findViewById(R.id.top_right);
        tv = (TextView) findViewById(R.id.tv);
        top_title.setText("密码重置");
        // Clearing the flag here lets the countdown run; once it is true, handleMessage does
        // nothing.
        top_left.setSelected(false);
        top_right.setVisibility(View.INVISIBLE);
        // mHandler is assigned by its field initializer when the activity is constructed, before
        // onCreate runs, so this posts the first tick immediately.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_WHAT);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.top_left:
                // Marks that the user has left, so a message already queued in mHandler is ignored
                // and not re-posted.
                top_left.setSelected(true);
                Intent intent = new Intent(ResetSuccess.this, LoginActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, if LoginActivity is already in the task, the
                // activities above it, this one included, are finished.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    // Counts down once per second and returns to the login page unless the user already went back
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!top_left.isSelected()) {
                switch (msg.what) {
                    case MSG_WHAT:
                        index--;
                        // Example: index goes from 2 to 1, so one more tick is queued and the text
                        // shows 1s. On the next tick it reaches 0 and the else branch opens the
                        // login page.
                        if (index > 0) {
                            mHandler.sendEmptyMessageDelayed(MSG_WHAT, 1000);
                            tv.setText("密码已重置，" + index + "s后跳转回登录页");
                        } else {
                            Intent intent = new Intent(ResetSuccess.this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // No message is posted in this branch, so the countdown stops after
                            // the jump.
                            startActivity(intent);
                        }
                        break;
                }
            }
        }
    };
}
