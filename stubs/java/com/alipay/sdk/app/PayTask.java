// Stand-in for the Alipay SDK's PayTask: no Alipay here, so it answers unpaid. checkAccountIfExist says
// no account, and pay returns a "6001" (not paid) result. Only a test's own call to setAnswer changes that.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static final String UNPAID_RESULT = "resultStatus={6001};memo={用户取消};result={}";

	private static volatile boolean accountExists = false;
	private static volatile String payResult = UNPAID_RESULT;

	public PayTask(Activity activity) {
	}

	/** For tests only: what the next checkAccountIfExist and pay calls answer. */
	public static void setAnswer(boolean accountExists, String payResult) {
		PayTask.accountExists = accountExists;
		PayTask.payResult = payResult;
	}

	public boolean checkAccountIfExist() {
		return accountExists;
	}

	/** Blocks like the SDK call (run it off the main thread) and returns the result string. */
	public String pay(String payInfo) {
		return payResult;
	}
}
