/*
 * Runs one shared confirm dialog through static state. getInstance inflates the layout and wires
 * the buttons once, the setters fill in the text, and show creates the Dialog the first time it is
 * displayed. Later getInstance calls return the existing instance and ignore their context and
 * layout. That lasts until dismiss clears the dialog, the instance and the listener, so the next
 * getInstance inflates a fresh view. The dialog cannot be cancelled with back or an outside touch;
 * only the buttons close it.
 */
package com.qualelor.mall.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qualelor.mall.R;

/**
 * 确定和取消的Dialog
 */
public class DialogUtils {
	/**
	 * Created lazily by show and cleared by dismiss.
	 */
	public static Dialog dialog = null;
	private static Context context = null;
	private static DialogUtils dialogUtils = null;
	private static Button ok;
	private static Button cancel;

	/**
	 * Static, so only the most recently set listener is called, and dismiss drops it.
	 */
	private static OnDialogClickListen listen;
	private static View view;
	private static TextView txt;
	private static EditText editText;

	public static DialogUtils getInstance(Context context) {
		if (dialogUtils == null) {
			dialogUtils = new DialogUtils();

			DialogUtils.context = context;

			view = LayoutInflater.from(context).inflate(R.layout.dialog_layout,
					null);

			ok = (Button) view.findViewById(R.id.ok);
			ok.setVisibility(View.VISIBLE);
			cancel = (Button) view.findViewById(R.id.cancel);
			txt = (TextView) view.findViewById(R.id.txt);
			// The default layout has no input field, so setText does nothing and getText returns
			// null.
			editText = null;
			ok.setOnClickListener(new OnMyClick());
			cancel.setOnClickListener(new OnMyClick());
		}
		return dialogUtils;
	}

	public static DialogUtils getInstance(Context context, int id) {
		if (dialogUtils == null) {
			dialogUtils = new DialogUtils();

			DialogUtils.context = context;

			view = LayoutInflater.from(context).inflate(id,
					null);

			ok = (Button) view.findViewById(R.id.ok);
			ok.setVisibility(View.VISIBLE);
			cancel = (Button) view.findViewById(R.id.cancel);
			txt = (TextView) view.findViewById(R.id.txt);
			// The layout passed in must contain views with ids ok and cancel. A missing
			// et_goods_count1 just leaves the input null.
			editText = (EditText) view.findViewById(R.id.et_goods_count1);
			ok.setOnClickListener(new OnMyClick());
			cancel.setOnClickListener(new OnMyClick());
		}
		return dialogUtils;
	}

	public void setOnDialogClickListen(OnDialogClickListen listen) {
		DialogUtils.listen = listen;
	}

	public void show() {
		// An existing Dialog is reused only when dismiss has not cleared it.
		if (dialog == null) {
			dialog = new Dialog(context, R.style.MyDialogStyle);
			dialog.setContentView(view);
			dialog.setCancelable(false);
			dialog.show();
		} else if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public static void hideOkBtn() {
		if(ok != null){
			ok.setVisibility(View.GONE);
		}
	}

	public static void hideCancelBtn() {
		if (cancel != null) {
			cancel.setVisibility(View.GONE);
		}
	}

	/**
	 * The dialog reference is cleared only when the dialog was showing. The instance and listener
	 * are always cleared.
	 */
	public static void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		if (dialogUtils != null) {
			dialogUtils = null;
		}
		if (listen != null) {
			listen = null;
		}
	}

	private static void onClickDialogOkBtn() {
		if (listen != null)
			listen.onOKClickListen();
	}

	public void setDialogContant(String str) {
		if (txt != null) {
			txt.setText(str);
		}
	}

	public void setDialogCancel(String str) {
		if (cancel != null) {
			cancel.setText(str);
		}
	}

	public void setDialogOk(String str) {
		if (ok != null) {
			ok.setText(str);
		}
	}

	/**
	 * 设置输入框的文字
	 * 
	 * @param str
	 */
	public void setText(String str) {
		if (editText != null) {
			editText.setText(str);
		}
	}

	/**
	 * 只获取一个EditText
	 * 
	 * @return
	 */
	public EditText getText() {
		return editText;
	}

	public interface OnDialogClickListen {
		void onOKClickListen();
	}

	private static class OnMyClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// OK falls through to cancel, so the listener runs first and then the dialog closes.
			// Cancel closes it without calling the listener.
			switch (v.getId()) {
			case R.id.ok:
				onClickDialogOkBtn();
				// 确定后同样关闭对话框
			case R.id.cancel:
				dismiss();
				break;
			}
		}

	}

}
