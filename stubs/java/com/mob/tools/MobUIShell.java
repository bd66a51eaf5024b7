// Stand-in for the share SDK's MobUIShell: the Activity its share screens run in (here a plain Activity).
package com.mob.tools;

import android.app.Activity;

public class MobUIShell extends Activity {
}
