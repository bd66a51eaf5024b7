/*
 * Reports whether a view shows no text, and treats anything that is not a TextView as empty.
 */
package com.qualelor.mall.utils;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class TextViewUtils {

    /**
     * @param view 参数
     * @return true为空 false不为空
     */

    public static boolean checkTextIsEmpty(View view) {
        boolean isEmpty = false;
        // EditText is a TextView subclass, so every EditText, like any other TextView subclass, is
        // tested in this branch.
        if (view instanceof TextView) {
            TextView currentView = (TextView) view;
            // Only zero-length text counts as empty, so text made only of spaces returns false.
            if (currentView == null || currentView.getText().toString() == null ||
                    currentView.getText().toString().equals("")) {
                isEmpty = true;
            } else {
                isEmpty = false;
            }
        } else if (view instanceof EditText) {
            EditText currentView = (EditText) view;
            if (currentView == null || currentView.getText().toString() == null ||
                    currentView.getText().toString().equals("")) {
                isEmpty = true;
            } else {
                isEmpty = false;
            }
        } else {
            // A null view also ends up here, because instanceof is false for null, so it counts as
            // empty.
            isEmpty = true;
        }

        return isEmpty;
    }
}
