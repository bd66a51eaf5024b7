/*
 * Shows the signed-in user's coupons in one list under three tabs: unused, used and expired.
 * initData posts one request for the coupon list and parses the reply into three lists. It then
 * messages mHandler, which copies one of them into mData, the single list the adapter holds. A tab
 * click copies its own list into mData and moves the underline, so a tab picked before the reply
 * arrives still gets its own list once the handler runs.
 */
package com.qualelor.mall.coupons;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualelor.mall.MyApplication;
import com.qualelor.mall.R;
import com.qualelor.mall.bean.CouponBean;
import com.qualelor.mall.bean.UserBean;
import com.qualelor.mall.db.DBUserManager;
import com.qualelor.mall.percenter.BaseActivity;
import com.qualelor.mall.utils.HttpUtils;
import com.qualelor.mall.utils.JsonUtils;
import com.qualelor.mall.utils.LogUtils;
import com.qualelor.mall.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponsActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout layout_coupon1,layout_coupon2,layout_coupon3;
    private TextView coupon_text1,coupon_text2,coupon_text3;
    private View coupon_line1,coupon_line2,coupon_line3;
    private ListView coupon_listview;
    private ProgressBar progressBar;

    /**
     * Created on the first request and reused for later ones.
     */
    private  FinalHttp http;

    /**
     * Set to the length of each parsed array; the tab titles read the sizes of the lists instead.
     */
    private int expired_count;
    private int unused_count;
    private int used_count;

    /**
     * The one message type mHandler acts on; it means the coupon lists are ready to be shown.
     */
    private static final int MSG_WHAT=100;

    private ArrayList<CouponBean> mData_expire=new ArrayList<CouponBean>();//过期数据源
    private ArrayList<CouponBean> mData_unused=new ArrayList<CouponBean>();//未使用数据源
    private ArrayList<CouponBean> mData_used=new ArrayList<CouponBean>();//已使用数据源
    /**
     * The adapter keeps this one list object, so tabs and the handler refill it with clear and
     * addAll. Assigning a new list here would go unseen by the adapter.
     */
    private ArrayList<CouponBean> mData=new ArrayList<CouponBean>();//缓冲数据源

    private CouponsAdapter couponsAdapter;
    /**
     * Sent unchanged as the status field of every coupon request.
     */
    private String status="0";

    /**
     * Runs on the thread that created the activity. It loads the list of the tab whose underline
     * shows and writes each list's size into the tab titles, e.g. 3 unused coupons give "未使用(3)".
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_WHAT:
                    // Clearing first stops the displayed list from also holding the previous tab's
                    // coupons.
                    if (mData!=null&&mData.size()>0){
                        mData.clear();
                    }
                    // A visible second underline picks the used list and a visible third one picks
                    // the expired list. Any other state, such as only the first underline showing,
                    // falls back to unused.
                    mData.addAll(coupon_line2.getVisibility() == View.VISIBLE ? mData_used
                            : coupon_line3.getVisibility() == View.VISIBLE ? mData_expire : mData_unused);
                    // Each branch of the success and failure callbacks sends this message, so this
                    // is where the progress bar is hidden after a load.
                    progressBar.setVisibility(View.GONE);
                    coupon_text1.setText("未使用("+mData_unused.size()+")");
                    coupon_text2.setText("已使用("+mData_used.size()+")");
                    coupon_text3.setText("已过期("+mData_expire.size()+")");

                    couponsAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupons_activity);
        setTopTitle("优惠券");
        hideTopRight();
        
        // initView must come first, because initData shows the progress bar and its callbacks
        // redraw through the adapter, both of which are created there.
        initView();
        initData();
        RegisterListener();
    }
    private void initData(){
        // The three lists are emptied so a repeated load does not append the same coupons twice.
        if(mData_expire!=null&&mData_expire.size()>0){
            mData_expire.clear();
        }
        if(mData_used!=null&&mData_used.size()>0){
            mData_used.clear();
        }
        if(mData_unused!=null&&mData_unused.size()>0){
            mData_unused.clear();
        }
        Map<String, Object> maps=new HashMap<String, Object>();
        // Without a network only a toast is shown; no request is made and the lists stay empty.
        if (!HttpUtils.isNetWorkAvailable(MyApplication.getMyApplication())){
            ToastUtil.showToast(R.string.network_err);
        }else {
            if (http==null){
                http=new FinalHttp();
            }
            if (maps!=null&&maps.size()>0){
                maps.clear();
            }
            UserBean userBean=DBUserManager.getInstance().find();
            // With no stored user, nothing is requested and the progress bar is never shown.
            if (userBean!=null){
                progressBar.setVisibility(View.VISIBLE);
                maps.put("userToken", userBean.getUserToken());
                maps.put("status", status);
                maps.put("isGet", "1");
                // Page 1 with a page size of 1000 asks for the first 1000 coupons in a single
                // page.
                maps.put("showCount", "1000");
                maps.put("currentPage", "1");

                AjaxParams params=new AjaxParams();
                // The whole map is serialised into one JSON string and sent as the single form
                // field named params.
                params.put("params", JsonUtils.mapToJson(maps));
                http.post(HttpUtils.COUPON_LIST, params, new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                        LogUtils.i("COUPON_LIST :" + s);
                        // An empty or null body still sends the message, so the spinner is hidden
                        // and the lists show empty.
                        if (s != null && !s.equals("")) {
                            Map<String, Object> stringObjectMap = JsonUtils.jsonToMap(s);
                            // Only a returnCode of 200 is parsed; 400 and any other code leave the
                            // lists empty.
                            if (stringObjectMap != null && stringObjectMap.get("returnCode") != null &&
                                    Integer.parseInt(stringObjectMap.get("returnCode").toString()) == 200) {
                                // returnData is itself JSON, whose expired, unused and used
                                // entries are JSON array strings, one per tab.
                                String returnData = stringObjectMap.get("returnData").toString();
                                Map<String, Object> returnDataMap = JsonUtils.jsonToMap(returnData);
                                String expired = returnDataMap.get("expired").toString();
                                String unused = returnDataMap.get("unused").toString();
                                String used = returnDataMap.get("used").toString();

                                // Each array element becomes a CouponBean, with codeStatus stored
                                // as the status. A missing field makes get throw JSONException,
                                // which stops parsing, and coupons already added stay. For
                                // example, if the second expired coupon lacks couponName,
                                // mData_expire keeps the first coupon and the unused and used
                                // lists stay empty.
                                try {
                                    JSONArray expiredarray=new JSONArray(expired);
                                    // Taken before the loop, so it holds the array length even if
                                    // parsing stops part way.
                                    expired_count=expiredarray.length();
                                    for (int i=0;i<expiredarray.length();i++){
                                        JSONObject jsonobject = expiredarray.getJSONObject(i);
                                        CouponBean couponBean=new CouponBean();
                                        couponBean.setCouponCondition(jsonobject.get("couponCondition").toString());
                                        couponBean.setCouponRange(jsonobject.get("couponRange").toString());
                                        couponBean.setDenomination(jsonobject.get("denomination").toString());
                                        couponBean.setCodeGetTime(jsonobject.get("codeGetTime").toString());
                                        couponBean.setInvalidTime(jsonobject.get("invalidTime").toString());
                                        couponBean.setStatus(jsonobject.get("codeStatus").toString());
                                        couponBean.setCouponName(jsonobject.get("couponName").toString());

                                        mData_expire.add(couponBean);
                                    }
                                    JSONArray unusedarray=new JSONArray(unused);
                                    unused_count=unusedarray.length();
                                    for (int i=0;i<unusedarray.length();i++){
                                        JSONObject jsonobject = unusedarray.getJSONObject(i);
                                        CouponBean couponBean=new CouponBean();
                                        couponBean.setCouponCondition(jsonobject.get("couponCondition").toString());
                                        couponBean.setCouponRange(jsonobject.get("couponRange").toString());
                                        couponBean.setDenomination(jsonobject.get("denomination").toString());
                                        couponBean.setCodeGetTime(jsonobject.get("codeGetTime").toString());
                                        couponBean.setInvalidTime(jsonobject.get("invalidTime").toString());
                                        couponBean.setStatus(jsonobject.get("codeStatus").toString());
                                        couponBean.setCouponName(jsonobject.get("couponName").toString());

                                        mData_unused.add(couponBean);
                                    }
                                    JSONArray usedarray=new JSONArray(used);
                                    used_count=usedarray.length();
                                    for (int i=0;i<usedarray.length();i++){
                                        JSONObject jsonobject = usedarray.getJSONObject(i);
                                        CouponBean couponBean=new CouponBean();
                                        couponBean.setCouponCondition(jsonobject.get("couponCondition").toString());
                                        couponBean.setCouponRange(jsonobject.get("couponRange").toString());
                                        couponBean.setDenomination(jsonobject.get("denomination").toString());
                                        couponBean.setCodeGetTime(jsonobject.get("codeGetTime").toString());
                                        couponBean.setInvalidTime(jsonobject.get("invalidTime").toString());
                                        couponBean.setStatus(jsonobject.get("codeStatus").toString());
                                        couponBean.setCouponName(jsonobject.get("couponName").toString());
                                        mData_used.add(couponBean);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }finally {
                                    // Sent from finally, so the screen is refreshed whether
                                    // parsing finished or failed part way.
                                    if (mHandler!=null){
                                        mHandler.sendEmptyMessage(MSG_WHAT);
                                    }
                                }
                            } else if (stringObjectMap != null && stringObjectMap.get("returnCode") != null &&
                                    Integer.parseInt(stringObjectMap.get("returnCode").toString()) == 400) {
                                // A 400 reply hides the spinner and redraws here, and the message
                                // repeats both on the handler's thread.
                                progressBar.setVisibility(View.GONE);
                                if (mHandler!=null){
                                    mHandler.sendEmptyMessage(MSG_WHAT);
                                }
                                couponsAdapter.notifyDataSetChanged();
                            } else if (mHandler != null) {
                                mHandler.sendEmptyMessage(MSG_WHAT);
                            }
                        } else if (mHandler != null) {
                            mHandler.sendEmptyMessage(MSG_WHAT);
                        }
                    }

                    // On failure the lists stay as initData cleared them, so after the message all
                    // three titles show 0, and the error text is shown as a toast.
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        progressBar.setVisibility(View.GONE);
                        couponsAdapter.notifyDataSetChanged();
                        if (mHandler!=null){
                            mHandler.sendEmptyMessage(MSG_WHAT);
                        }
                        ToastUtil.showToast(strMsg);
                    }
                });
            }
        }
    }

    private void initView(){
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        layout_coupon1 = (LinearLayout) findViewById(R.id.layout_coupon1);
        layout_coupon2 = (LinearLayout) findViewById(R.id.layout_coupon2);
        layout_coupon3 = (LinearLayout) findViewById(R.id.layout_coupon3);

        coupon_text1 = (TextView) findViewById(R.id.coupon_text1);
        coupon_text2 = (TextView) findViewById(R.id.coupon_text2);
        coupon_text3 = (TextView) findViewById(R.id.coupon_text3);

        coupon_line1 = (View) findViewById(R.id.coupon_line1);
        coupon_line2 = (View) findViewById(R.id.coupon_line2);
        coupon_line3 = (View) findViewById(R.id.coupon_line3);

        coupon_listview = (ListView) findViewById(R.id.coupon_listview);

        // The adapter is bound to mData, the list that every tab switch and every load refills.
        couponsAdapter=new CouponsAdapter(CouponsActivity.this,mData);
        coupon_listview.setAdapter(couponsAdapter);
    }

    /**
     * Each of the three tab layouts routes its clicks to onClick.
     */
    private void RegisterListener(){
        layout_coupon1.setOnClickListener(this);
        layout_coupon2.setOnClickListener(this);
        layout_coupon3.setOnClickListener(this);
    }

    /**
     * Each tab copies its own list into mData, colours only its own title and shows only its own
     * underline. mHandler reads that underline state after a load to pick the list again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_coupon1:
                if(mData!=null&&mData.size()>0){
                    mData.clear();
                }
                // The coupons are copied rather than the list being shared, so a reload that
                // clears mData_unused leaves the screen as it is until the handler refills it.
                mData.addAll(mData_unused);

                coupon_text1.setTextColor(getResources().getColor(R.color.main_font_color_press));
                coupon_text2.setTextColor(getResources().getColor(R.color.main_font_color_def));
                coupon_text3.setTextColor(getResources().getColor(R.color.main_font_color_def));
                
                coupon_line1.setVisibility(View.VISIBLE);
                coupon_line2.setVisibility(View.INVISIBLE);
                coupon_line3.setVisibility(View.INVISIBLE);
                couponsAdapter.notifyDataSetChanged();
                break;
            case R.id.layout_coupon2:
                if(mData!=null&&mData.size()>0){
                    mData.clear();
                }
                mData.addAll(mData_used);

                coupon_text1.setTextColor(getResources().getColor(R.color.main_font_color_def));
                coupon_text2.setTextColor(getResources().getColor(R.color.main_font_color_press));
                coupon_text3.setTextColor(getResources().getColor(R.color.main_font_color_def));

                coupon_line1.setVisibility(View.INVISIBLE);
                coupon_line2.setVisibility(View.VISIBLE);
                coupon_line3.setVisibility(View.INVISIBLE);
                couponsAdapter.notifyDataSetChanged();
                break;
            case R.id.layout_coupon3:
                if(mData!=null&&mData.size()>0){
                    mData.clear();
                }
                mData.addAll(mData_expire);

                coupon_text1.setTextColor(getResources().getColor(R.color.main_font_color_def));
                coupon_text2.setTextColor(getResources().getColor(R.color.main_font_color_def));
                coupon_text3.setTextColor(getResources().getColor(R.color.main_font_color_press));

                coupon_line1.setVisibility(View.INVISIBLE);
                coupon_line2.setVisibility(View.INVISIBLE);
                coupon_line3.setVisibility(View.VISIBLE);
                couponsAdapter.notifyDataSetChanged();
                break;
        }
    }
}
