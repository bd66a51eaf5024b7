/*
 * Hosts the mall's four bottom tabs (home, category, cart, personal center), putting one fragment
 * per tab into the content frame and highlighting the chosen tab's icon and text. onCreate builds
 * the views, then starts and binds UploadItemService so that call() can pass uploads to its
 * binder, and registers a ReceiveCart receiver whose cart count reaches the badge through
 * mHandler. Each onResume posts the stored user token for checking, and onSuccessData clears the
 * saved login flag when the server answers isUseful 0. The static activity field lets other code
 * reach the live instance through getInstance, and onDestroy clears it.
 */
package com.qualelor.mall;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualelor.mall.bean.UserBean;
import com.qualelor.mall.db.DBUserManager;
import com.qualelor.mall.fragment.CartFragment;
import com.qualelor.mall.fragment.CategoryFragment;
import com.qualelor.mall.fragment.HomeFragment;
import com.qualelor.mall.fragment.PerCenterFragment;
import com.qualelor.mall.login.LoginActivity;
import com.qualelor.mall.receiver.ReceiveCart;
import com.qualelor.mall.server.LoadDataService;
import com.qualelor.mall.server.UploadItemService;
import com.qualelor.mall.utils.HttpUtils;
import com.qualelor.mall.utils.JsonUtils;
import com.qualelor.mall.utils.LogUtils;
import com.qualelor.mall.utils.RadioButtonUtils;
import com.qualelor.mall.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class MainActivity extends FragmentActivity implements ReceiveCart.ReceiverCartListener, View.OnClickListener, HttpUtils.HttpFinalListenner {

    /**
     * Kept so that onDestroy can unbind the same connection that onCreate bound.
     */
    private Myconn conn;
    /**
     * Stays null until onServiceConnected runs, which happens asynchronously after bindService, so
     * call() does nothing before then.
     */
    private UploadItemService.IService iService;
    private RadioButton main_tab_home, main_tab_catagory, main_tab_cart, main_tab_per_center;
    private RelativeLayout viewPager;
    /**
     * The tab indices also serve as fragment tags: fragmentSelected tags each fragment with its
     * index as a string, so the home tab's tag is "0".
     */
    public final static int TAB_HOME = 0;
    public final static int TAB_CATAGORY = 1;
    public final static int TAB_CART = 2;
    public final static int TAB_PER_CENTER = 3;
    //初始化进入检查userToken是否有效
    public static final int POST_USERTOKEN_USEFUL = 101;
    /**
     * Name of the preference file that holds the login flag.
     */
    public static final String SHARE_USER_LOGIN = "user_login";
    /**
     * Boolean key that checkLogin reads and setLoginState writes.
     */
    public static final String SHARE_USER_LOGIN_STATE = "user_login_state";
    private TextView cartCountTxt;
    private ReceiveCart cartReceive;
    /**
     * Latest cart count from the receiver. receiverCartCount writes it, and mHandler reads it when
     * it handles message 10.
     */
    private int count = 0;
    private FragmentTransaction fragmentTransaction = null;
    /**
     * Set to the created activity in onCreate, and reset in onDestroy only if it still points to
     * that activity.
     */
    private static MainActivity activity;

    // The application's, so that checkLogin and setLoginState also work on the instance that
    // getInstance builds while no MainActivity is created (initView sets the same preferences).
    private SharedPreferences sp = MyApplication.getMyApplication().getSharedPreferences(SHARE_USER_LOGIN, MODE_PRIVATE);

    /**
     * Starts at -1, which matches no tab, so the first selectMenu(TAB_HOME) in initView is never
     * skipped as a repeat.
     */
    private int indexMenu = -1;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 10 is the only message handled. It moves the badge update onto the handler's
            // thread. For example, a count of 5 shows "5", 100 or more shows "99+", and 0 or a
            // negative count hides the badge.
            if (msg.what == 10) {
                if (count > 0 && count < 100) {
                    cartCountTxt.setText(count + "");
                    cartCountTxt.setVisibility(View.VISIBLE);
                } else if (count >= 100) {
                    cartCountTxt.setText("99+");
                    cartCountTxt.setVisibility(View.VISIBLE);
                } else {
                    cartCountTxt.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Returns the created activity when one exists. Otherwise it builds a bare instance with no
     * views and keeps it until a real onCreate replaces it; goHome does nothing on such an
     * instance because its tab fields are null.
     */
    public static MainActivity getInstance() {
        if (activity == null) {
            activity = new MainActivity();
        }
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Replaces any bare instance that getInstance built earlier.
        activity = this;
        initView();
        // The service is started as well as bound, so unbinding in onDestroy does not end it by
        // itself.
        Intent serviceIntent = new Intent(this, UploadItemService.class);
        startService(serviceIntent);
        conn = new Myconn();
        bindService(serviceIntent, conn, BIND_AUTO_CREATE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.qualelor.mall.RECEIVE_CART");
        cartReceive = new ReceiveCart();
        // The receiver gets its listener in onResume, not here.
        registerReceiver(cartReceive, intentFilter);
    }

    // 上传业务逻辑
    public void call() {
        // An upload requested before the binder arrives is dropped without notice.
        if (iService != null) {
            iService.uploadItem();
        }
    }

    private class Myconn implements ServiceConnection {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        /**
         * 当调用bindxxx的方法返回的时候回调.
         *
         * @param name
         * @param service
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            iService = (UploadItemService.IService) service;
            LogUtils.i("连接了");
        }

    }

    private void initView() {
        // Points to the same preference file as the field initializer, but this time through the
        // activity.
        sp = getSharedPreferences(SHARE_USER_LOGIN, MODE_PRIVATE);
        viewPager = (RelativeLayout) findViewById(R.id.viewpager);
        main_tab_home = (RadioButton) findViewById(R.id.main_tab_home);
        main_tab_catagory = (RadioButton) findViewById(R.id.main_tab_catagory);
        main_tab_cart = (RadioButton) findViewById(R.id.main_tab_cart);
        main_tab_per_center = (RadioButton) findViewById(R.id.main_tab_per_center);

        main_tab_home.setOnClickListener(this);
        main_tab_catagory.setOnClickListener(this);
        main_tab_cart.setOnClickListener(this);
        main_tab_per_center.setOnClickListener(this);

        cartCountTxt = (TextView) findViewById(R.id.cart_count_txt);
        // The layout's initial badge text decides whether the badge starts hidden. That text must
        // parse as an integer, or parseInt throws.
        if (Integer.parseInt(cartCountTxt.getText().toString().trim()) == 0) {
            cartCountTxt.setVisibility(View.GONE);
        }

        FinalBitmap finalBitmap = FinalBitmap.create(this);
        finalBitmap.display(null, "");

        // Opens on the home tab. Because indexMenu is -1 at this point, the switch always happens.
        selectMenu(TAB_HOME);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set here rather than in onCreate, so every resume attaches this activity to the receiver
        // again.
        cartReceive.setListener(1, this);

        // The token check runs only when a user is stored. Its reply comes back to onSuccessData
        // tagged POST_USERTOKEN_USEFUL.
        UserBean bean = DBUserManager.getInstance().find();
        if (bean != null) {
            Map<String, Object> maps = new HashMap<String, Object>();
            maps.put("userToken", bean.getUserToken());
            HttpUtils.postHttpFinal(maps,
                    HttpUtils.CHECK_USERTOKEN_POST, POST_USERTOKEN_USEFUL,
                    this);
        }

    }

    /**
     * Choosing the tab already shown does nothing. Otherwise all four tabs go back to their
     * default icon and colour, then the chosen tab gets its selected icon, pressed colour and
     * checked state. An index outside 0..3 resets all four and still calls fragmentSelected.
     */
    private void selectMenu(int type) {
        if (indexMenu != type) {
            indexMenu = type;
            main_tab_home.setTextColor(getResources().getColor(R.color.main_font_color_def));
            main_tab_catagory.setTextColor(getResources().getColor(R.color.main_font_color_def));
            main_tab_cart.setTextColor(getResources().getColor(R.color.main_font_color_def));
            main_tab_per_center.setTextColor(getResources().getColor(R.color.main_font_color_def));

            RadioButtonUtils.setNavigationMenu(main_tab_home, R.drawable.main_navigation_home);
            RadioButtonUtils.setNavigationMenu(main_tab_catagory, R.drawable.main_navigation_catagory);
            RadioButtonUtils.setNavigationMenu(main_tab_cart, R.drawable.main_navigation_cart);
            RadioButtonUtils.setNavigationMenu(main_tab_per_center, R.drawable.main_navigation_personal);

            switch (type) {
                case TAB_HOME:
                    RadioButtonUtils.setNavigationMenu(main_tab_home, R.drawable.main_navigation_home_sel);
                    main_tab_home.setTextColor(getResources().getColor(R.color.main_font_color_press));
                    main_tab_home.setChecked(true);

                    break;
                case TAB_CATAGORY:
                    RadioButtonUtils.setNavigationMenu(main_tab_catagory, R.drawable.main_navigation_catagory_sel);
                    main_tab_catagory.setTextColor(getResources().getColor(R.color.main_font_color_press));
                    main_tab_catagory.setChecked(true);

                    break;
                case TAB_CART:
                    RadioButtonUtils.setNavigationMenu(main_tab_cart, R.drawable.main_navigation_cart_sel);
                    main_tab_cart.setTextColor(getResources().getColor(R.color.main_font_color_press));
                    main_tab_cart.setChecked(true);
                    break;
                case TAB_PER_CENTER:
                    RadioButtonUtils.setNavigationMenu(main_tab_per_center, R.drawable.main_navigation_personal_sel);
                    main_tab_per_center.setTextColor(getResources().getColor(R.color.main_font_color_press));
                    main_tab_per_center.setChecked(true);
                    break;
                default:
                    break;
            }
            fragmentSelected(indexMenu);
        }
    }

    /**
     * Reuses a fragment already registered under the tab's tag, or creates one for indices 0..3.
     * Each switch replaces the content frame with slide animations and adds the change to the back
     * stack. commitAllowingStateLoss lets the commit go through even after state has been saved,
     * but that change can then be lost when the activity is restored.
     */
    public void fragmentSelected(int position) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(position + "");
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (fragment == null) {
            switch (position) {
                case TAB_HOME:
                    fragment = new HomeFragment();
                    break;
                case TAB_CATAGORY:
                    fragment = new CategoryFragment();
                    break;
                case TAB_CART:
                    fragment = new CartFragment();
                    break;
                case TAB_PER_CENTER:
                    fragment = new PerCenterFragment();
                    break;
                default:
                    break;
            }
        }

        if (fragment != null) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit, R.anim.slide_right_enter, R.anim.slide_right_exit);
            fragmentTransaction.replace(R.id.content_frame, fragment, position + "");
            fragmentTransaction.addToBackStack(fragment.getTag());
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.main_tab_home:
                selectMenu(TAB_HOME);
                break;
            case R.id.main_tab_catagory:
                selectMenu(TAB_CATAGORY);
                break;
            case R.id.main_tab_cart:
                selectMenu(TAB_CART);
                break;
            case R.id.main_tab_per_center:
                // The personal center opens only when the saved login flag is true. Otherwise
                // LoginActivity starts with the tab index under "login_name", and selectMenu is
                // not called.
                if (checkLogin()) {
                    selectMenu(TAB_PER_CENTER);
                } else {
                    Intent mIntent = new Intent(this, LoginActivity.class);
                    mIntent.putExtra("login_name", TAB_PER_CENTER);
                    startActivity(mIntent);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Public way to switch to a tab index. The index goes straight to selectMenu.
     */
    public void goHome(int tab) {
        // An instance that getInstance built has no tabs; the MainActivity created later opens on home.
        if (main_tab_home != null) {
            selectMenu(tab);
        }
    }

    @Override
    protected void onDestroy() {
        if (conn != null) {
            unbindService(conn);
        }
        unregisterReceiver(cartReceive);
        Intent intent = new Intent(this, LoadDataService.class);
        stopService(intent);
        // Clears the static field only when it still points here, so a newer instance keeps its
        // place.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    /**
     * Time of the last back press that showed the exit toast. It is 0 until the first such press.
     */
    private long mkeyTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Press back twice to exit. A press more than 2000 ms after the recorded time only
            // shows the toast and records the new time; a press within 2000 ms finishes the
            // activity. For example, presses at t=10000 and t=11500 exit, while presses at t=10000
            // and t=12500 only toast again. Back is consumed either way, because the method
            // returns true without calling super.
            if ((System.currentTimeMillis() - mkeyTime) > 2000) {
                mkeyTime = System.currentTimeMillis();
                ToastUtil.showToast(R.string.exit_toast);
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean checkLogin() {
        // Returns false when no flag has been saved or sp is null.
        boolean islocklogin = false;
        if (sp != null) {
            islocklogin = sp.getBoolean(SHARE_USER_LOGIN_STATE, false);
        }
        return islocklogin;
    }

    public void setLoginState(boolean state) {
        if (sp != null) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean(SHARE_USER_LOGIN_STATE, state);
            // commit writes to disk synchronously, and its result is ignored.
            edit.commit();
        }
    }


    @Override
    public void receiverCartCount(int count) {
        // Called by the cart receiver. The badge is updated through mHandler instead of from here.
        this.count = count;
        if (mHandler != null)
            mHandler.sendEmptyMessage(10);
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg, int type) {

    }

    @Override
    public void onSuccessData(String t, int type) {
        if (t == null) {
            return;
        }
        switch (type) {
            case POST_USERTOKEN_USEFUL:
                // The reply is parsed into a map. Only an isUseful value of 0 changes anything: it
                // clears the saved login flag, so the personal-center tab asks for login again. A
                // missing key or any other number leaves the flag alone, and a non-numeric value
                // makes parseInt throw.
                Map<String, Object> map = JsonUtils.returnDatasJsontomap(t);
                if (map.get("isUseful")!=null) {
                    int isUseful = Integer.parseInt(map.get("isUseful")
                            .toString());
                    if (isUseful == 0) {
                        setLoginState(false);
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccessErrData(String code, String error, int type) {

    }
}
