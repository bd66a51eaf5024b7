/*
 * Shows the user's delivery addresses, reloading them from the server each time the screen
 * resumes. A tapped row either opens the editor or, when the screen was opened from an order, goes
 * back to the caller as the chosen address. The list reply is parsed into data and handed to the
 * adapter through mHandler, and in order mode the top-right toggle switches taps into edit mode.
 * An order-mode pick is first checked for delivery to its area against the goods id, and only a
 * passing reply returns it with RESULT_OK. Leaving order mode through back or the top-left icon
 * returns an empty DeliveryBean instead.
 */
package com.qualelor.mall.percenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.qualelor.mall.MyApplication;
import com.qualelor.mall.R;
import com.qualelor.mall.bean.DeliveryBean;
import com.qualelor.mall.bean.UserBean;
import com.qualelor.mall.db.DBUserManager;
import com.qualelor.mall.parse.UserAddressHandler;
import com.qualelor.mall.utils.HttpUtils;
import com.qualelor.mall.utils.JsonUtils;
import com.qualelor.mall.utils.LogUtils;
import com.qualelor.mall.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 收货地址管理类
 */
public class AddressManagementActivity extends BaseActivity implements HttpUtils.HttpFinalListenner ,View.OnClickListener,AdapterView.OnItemClickListener {

    private LinearLayout addAddresslayout;
    private LinearLayout addressEmptyLayout;
    private ListView listView;
    private AddressManagementAdapter adapter;
    private ProgressBar bar;
    /**
     * True while the top-right edit toggle is on; taps then open the editor even in order mode.
     */
    private boolean isRightClick=false;

    /**
     * INTENT_TYPE_FROM_ORDER turns on selection mode; any other value, including a missing extra,
     * behaves as the personal-center manager.
     */
    public static final String INTENT_TYPE_NAME="from_class_name";
    public static final String INTENT_TYPE_BEAN_NAME="addres_bean";
    public static final String INTENT_TYPE_DELETE_BEAN_NAME="deldete_addres_bean";
    public static final int INTENT_TYPE_FROM_PERSIONAL=1;
    public static final int INTENT_TYPE_FROM_ORDER=2;
    public static final int MSG_USER_ADDRESS=1010;
    /**
     * Replaced as a whole by each parsed reply in onSuccessData; the adapter receives the new list
     * through refrush.
     */
    private List<DeliveryBean> data=new ArrayList<DeliveryBean>();
    private int classType=-1;

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==MSG_USER_ADDRESS){
                bar.setVisibility(View.GONE);
                // The empty-state view is decided from the new list before the adapter redraws.
                showEmptyAddressLayout();
                adapter.refrush(data);
            }else if(msg.what==MSG_WHAT){
                // resultIntent holds the address picked in onItemClick, which was set before the
                // area check started.
                setResult(Activity.RESULT_OK,resultIntent);
                AddressManagementActivity.this.finish();
            }
        }
    };
    /**
     * Overwritten in onCreate by the caller's extra, which is null when none is given; sent with
     * the area check.
     */
    private String goodsinfoId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_management_activity);
        classType = getIntent().getIntExtra(INTENT_TYPE_NAME, INTENT_TYPE_FROM_PERSIONAL);
        goodsinfoId = getIntent().getStringExtra("goodsinfoId");
        if(classType == INTENT_TYPE_FROM_ORDER){
            setTopTitle(getString(R.string.select_address));
            setTopRight(getString(R.string.edit));
        }else{
            setTopTitle(getString(R.string.address_manager));
            hideTopRight();
        }

        addressEmptyLayout = (LinearLayout) findViewById(R.id.address_empty_layout);
        addAddresslayout = (LinearLayout) findViewById(R.id.add_layout);
        addAddresslayout.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.address_listview);
        adapter= new AddressManagementAdapter(this,data,classType);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        bar = (ProgressBar) findViewById(R.id.progressBar);
        // The spinner stays up until the first list reply, which onResume requests.
        bar.setVisibility(View.VISIBLE);

    }
    @Override
    public void onClickTopLeft() {
        // In order mode the caller still gets RESULT_OK, with an empty DeliveryBean as the result.
        if(classType==INTENT_TYPE_FROM_ORDER){
            Intent intent = new Intent();
            intent.putExtra(INTENT_TYPE_BEAN_NAME,new DeliveryBean());
            setResult(Activity.RESULT_OK, intent);
        }
        super.onClickTopLeft();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key gets the same empty result as the top-left icon, and the key still
        // goes on to super for normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && classType == INTENT_TYPE_FROM_ORDER) {
                Intent intent = new Intent();
                intent.putExtra(INTENT_TYPE_BEAN_NAME, new DeliveryBean());
                setResult(Activity.RESULT_OK, intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so changes made in the editor appear on return; the empty view is
        // hidden until the reply decides it again.
        addressEmptyLayout.setVisibility(View.GONE);
        getUserAddressList();
    }

    private void showEmptyAddressLayout() {
        // The empty view is shown when the list is null or has no entries.
        if(data!=null&&!data.isEmpty()&&addressEmptyLayout!=null){
            addressEmptyLayout.setVisibility(View.GONE);
        }else {
            addressEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.add_layout){
            Intent mInten = new Intent(this,AddOrEditAddressActivity.class);
            mInten.putExtra(AddOrEditAddressActivity.TYPE_NAME,AddOrEditAddressActivity.TYPE_ADD);
            startActivity(mInten);
        }

    }
    private int selectIndex=-1;
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With the edit toggle on, or outside order mode, the tap opens the editor on that row and
        // records it in the adapter. In order mode it starts the area check instead.
        if(isRightClick){
            selectIndex=position;
            Intent mInten = new Intent(this,AddOrEditAddressActivity.class);
            mInten.putExtra(AddOrEditAddressActivity.TYPE_NAME,AddOrEditAddressActivity.TYPE_EDIT);
            mInten.putExtra(AddOrEditAddressActivity.TYPE_BEAN_NAME, data.get(position));
            startActivity(mInten);
            adapter.selectIndex(selectIndex);
        }else if(classType==INTENT_TYPE_FROM_ORDER){
            DeliveryBean deliveryBean = data.get(position);
            // The area id is looked up from the province, city and county names stored on the
            // address.
            String aeraID = MyApplication.getMyApplication().
                    getAeraID(deliveryBean.getAddressProvince(), deliveryBean.getAddressCity(), deliveryBean.getAddressCounty());
            // Stored before the asynchronous check so the handler can return it once MSG_WHAT
            // arrives.
            resultIntent = new Intent();
            resultIntent.putExtra(INTENT_TYPE_BEAN_NAME,deliveryBean);
            checkArea(goodsinfoId, aeraID);
        } else{
            selectIndex=position;
            Intent mInten = new Intent(this,AddOrEditAddressActivity.class);
            mInten.putExtra(AddOrEditAddressActivity.TYPE_NAME,AddOrEditAddressActivity.TYPE_EDIT);
            mInten.putExtra(AddOrEditAddressActivity.TYPE_BEAN_NAME, data.get(position));
            startActivity(mInten);
            adapter.selectIndex(selectIndex);
        }
    }

    /**
     * Posted when the area check passes; the handler then returns resultIntent.
     */
    private static final int MSG_WHAT = 1000;
    private Intent resultIntent = null;
    @Override
    public void onClickTopRight() {
        super.onClickTopRight();
        // The label flips between "finish" while editing and "edit" otherwise.
        isRightClick=!isRightClick;
        if(isRightClick){
            setTopRight(getString(R.string.finish));
        }else {
            setTopRight(getString(R.string.edit));
        }
    }

    /**
     * Sends the stored user's token under the key customerId; the reply comes back to
     * onSuccessData.
     */
    private void getUserAddressList(){
        UserBean bean = DBUserManager.getInstance().find();
        bar.setVisibility(View.VISIBLE);
        Map<String,Object> maps = new HashMap<String,Object>();
        maps.put("customerId",bean.getUserToken());
        HttpUtils.postHttpFinal(maps,HttpUtils.QUERY_ADDRESS_HOST,0,this);
    }
    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg,int type) {
        // A failure only hides the spinner; the list keeps its earlier contents and the empty view
        // stays hidden.
        bar.setVisibility(View.GONE);
    }

    @Override
    public void onSuccessData(String s,int type) {
        // Parsing happens in the callback, and the view update is posted to mHandler.
        data = UserAddressHandler.parse(s);

        if(mHandler!=null){
            mHandler.sendEmptyMessage(MSG_USER_ADDRESS);
        }
    }

    @Override
    public void onSuccessErrData(String status, String message,int type) {
        bar.setVisibility(View.GONE);
        ToastUtil.showToast(message);
    }

    private FinalHttp http = null;
    /**
     * Asks the server whether the goods can be delivered to the area; when offline it only toasts
     * a network error. The FinalHttp client is created once and reused, and the map is sent as a
     * single JSON string under "params".
     */
    private void checkArea(final String goodsinfoId,final String aeraID) {
        if (HttpUtils.isNetWorkAvailable(AddressManagementActivity.this)) {
            Map<String,Object> maps = new HashMap<String,Object>();
            maps.put("id",goodsinfoId);
            maps.put("areaId",aeraID);
            if(http == null) {
                http = new FinalHttp();
            }
            AjaxParams params = new AjaxParams();
            params.put("params", JsonUtils.mapToJson(maps));
            http.post(HttpUtils.CHECKAREA,params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    LogUtils.i("postHttpFinal"+s);
                    if(s != null && !s.equals("")) {
                        super.onSuccess(s);
                        Map<String,Object> stringObjectMap = JsonUtils.jsonToMap(s);
                        // Only returnCode 200 is acted on. A returnData of "empty" means the
                        // address cannot be served and keeps the user on the list, and any other
                        // data posts MSG_WHAT. Other codes or an empty reply do nothing.
                        if(stringObjectMap!=null&&stringObjectMap.get("returnCode")!=null&&Integer.parseInt(stringObjectMap.get("returnCode").toString())==200){
                            String returnData = stringObjectMap.get("returnData").toString();
                            if(returnData != null && returnData.equals("empty")){
                                ToastUtil.showToast("有商品在此收货地址无法送达！");
                            }else{
                                if(mHandler!=null){
                                    mHandler.sendEmptyMessage(MSG_WHAT);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    ToastUtil.showToast("网络错误！");
                    LogUtils.i("TAG"+strMsg);
                }
            });
        }else {
            ToastUtil.showToast(R.string.network_err);
        }
    }

}
