/*
 * Subclasses the MobUIShell activity host and only passes creation through to its parent.
 */
package com.qualelor.mall.share;

import android.os.Bundle;

import com.mob.tools.MobUIShell;

public class MyShareUIShell extends MobUIShell {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
