/*
 * Splits the raw payment result on ";" and keeps the resultStatus and result values from their
 * key={value} form. Getters return null for a key that is absent.
 */
package com.qualelor.mall.utils;

/**
 * @ClassName: PayResult
 * @Description: 支付宝返回结果，形如 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		for (String item : rawResult.split(";")) {
			// resultStatus has to be tested first, because "resultStatus" also starts with
			// "result" and would otherwise be caught by the second branch.
			if (item.startsWith("resultStatus"))
				resultStatus = getValue(item, "resultStatus");
			else if (item.startsWith("result"))
				result = getValue(item, "result");
		}
	}

	/**
	 * @Description: 取 key={value} 中的 value
	 */
	private String getValue(String content, String key) {
		String prefix = key + "={";
		// The value runs to the last "}" in the item, so braces inside the value are kept; an item
		// without "={" or "}" makes substring throw.
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
