/*
 * Collects a feedback text and an optional contact, then sends them with the stored user token and
 * the feedback type to the feedback endpoint. A TextWatcher keeps a live counter and cuts input
 * that goes past 200 characters. The submit click builds the request. The success callback posts a
 * message to mHandler, whose handler opens a thank-you dialog that closes the screen. Error
 * responses from the server are shown as a toast.
 */
package com.qualelor.mall.percenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qualelor.mall.R;
import com.qualelor.mall.bean.UserBean;
import com.qualelor.mall.db.DBUserManager;
import com.qualelor.mall.utils.DialogUtils;
import com.qualelor.mall.utils.HttpUtils;
import com.qualelor.mall.utils.TextViewUtils;
import com.qualelor.mall.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, HttpUtils.HttpFinalListenner {
	/**
	 * Intent extra key that carries one of the FEED_TYPE values; initUI reads it and onClick sends
	 * it as feedType.
	 */
	public static final String INTENT_NAME = "feedback_intent";
	public static final int FEED_TYPE_GENERAL = 1;
	public static final int FEED_TYPE_GOODS = 2;
	public static final int FEED_TYPE_OTHER = 3;
	private static final int MSG_WHAT = 1010;
	private EditText feedbackEdt, phoneEdt;
	private TextView countTxt;
	private Button commintBtn;
	private static final int MAX_TEXT_COUNT = 200;
	private int feedType = FEED_TYPE_GENERAL;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		initUI();
	}

	private void initUI() {
		// A launch without this extra falls back to FEED_TYPE_GENERAL.
		feedType=getIntent().getIntExtra(INTENT_NAME, FEED_TYPE_GENERAL);
		setTopTitle(getResources().getString(R.string.feedback));
		hideTopRight();
		feedbackEdt = (EditText) findViewById(R.id.feedback_edt);
		phoneEdt = (EditText) findViewById(R.id.phone_edt);
		countTxt = (TextView) findViewById(R.id.feedback_count_txt);
		countTxt.setText("0/" + MAX_TEXT_COUNT);
		commintBtn = (Button) findViewById(R.id.submit_feed_btn);
		commintBtn.setOnClickListener(this);
		// The watcher is attached only after countTxt is found, because afterTextChanged writes to
		// it.
		feedbackEdt.addTextChangedListener(mTextWatcher);

	}

	@Override
	protected void onDestroy() {
		// Clearing the handler makes onSuccessData skip any response that arrives after
		// destruction, so no dialog opens for a finished screen.
		if (mHandler != null) {
			mHandler = null;
		}
		super.onDestroy();
	}

	/**
	 * The handler is created while the activity is built, so showSuccessDialog runs on that thread
	 * whichever thread delivers onSuccessData.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_WHAT:
				showSuccessDialog();
				break;
			}
		}
	};

	private CharSequence temp;
	private int editStart;
	private int editEnd;
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Keeps the latest text so afterTextChanged can read its length.
			temp = s;
	}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = feedbackEdt.getSelectionStart();
			editEnd = feedbackEdt.getSelectionEnd();
			countTxt.setText(temp.length() + "/" + MAX_TEXT_COUNT);
			if (temp.length() > MAX_TEXT_COUNT) {
				Toast.makeText(FeedbackActivity.this, "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();
				// Removes the character before the cursor plus any selected span. For example,
				// typing a 201st character at the end gives editStart 201, which deletes index 200
				// and leaves 200 characters.
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				// Setting the text again resets the cursor, so it is moved back to the saved
				// start.
				feedbackEdt.setText(s);
				feedbackEdt.setSelection(tempSelection);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_feed_btn:
			String feedStr = "";
			String phoneStr = "";
			// The contact is read only when the feedback is non-empty; a blank contact is sent as
			// an empty string.
			if (!TextViewUtils.checkTextIsEmpty(feedbackEdt)) {
				feedStr = feedbackEdt.getText().toString().trim();

				if (!TextViewUtils.checkTextIsEmpty(phoneEdt)) {
					phoneStr = phoneEdt.getText().toString().trim();
				}

				UserBean userBean = DBUserManager.getInstance().find();
				Map<String, Object> maps = new HashMap<String, Object>();
				maps.put("usertoken", userBean.getUserToken());
				// The type is sent as a string, for example "2" for goods feedback.
				maps.put("feedType", feedType+"");
				maps.put("feedContent", feedStr);
				maps.put("contact", phoneStr);
				// Request type 0 is handed back as the type argument of the callbacks below.
				HttpUtils.postHttpFinal(maps, HttpUtils.SAVE_FEEDBACK_HOST, 0, FeedbackActivity.this);
			} else {
				ToastUtil.showToast("提交内容不能为空");
			}
			break;
		}
	}

	private void showSuccessDialog() {
		// The dialog is set up one call at a time on getInstance(this) and then shown; its OK
		// button finishes this activity.
		DialogUtils.getInstance(this).setDialogOk("确定");
		DialogUtils.getInstance(this).hideCancelBtn();
		DialogUtils.getInstance(this).setDialogContant("感谢您提交的反馈");
		DialogUtils.getInstance(this).setOnDialogClickListen(new DialogUtils.OnDialogClickListen() {
			@Override
			public void onOKClickListen() {
				finish();
			}
		});
		DialogUtils.getInstance(this).show();
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg, int type) {

	}

	@Override
	public void onSuccessData(String result, int type) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(MSG_WHAT);
		}
	}

	@Override
	public void onSuccessErrData(String status, String message, int type) {
		// Shows the message the server returned with its error status.
		ToastUtil.showToast(message);
	}

}
