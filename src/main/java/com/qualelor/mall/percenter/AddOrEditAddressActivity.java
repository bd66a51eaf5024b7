/*
 * Lets the user create a new delivery address or change or delete an existing one, sends it to the
 * server and closes the screen on success. The mode extra picks add or edit, and in edit mode the
 * passed DeliveryBean fills the form and the top-right button deletes. The shared bean field
 * gathers text from the form through getDeliveryBean and region names and codes from the province
 * dialog. postUserAddOrEditAddressList then reads that bean to build the request map. Dialog and
 * network callbacks hand their UI work to mHandler, which either redraws the region text or
 * finishes the screen.
 */
package com.qualelor.mall.percenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.qualelor.mall.R;
import com.qualelor.mall.bean.DeliveryBean;
import com.qualelor.mall.bean.UserBean;
import com.qualelor.mall.db.DBUserManager;
import com.qualelor.mall.io.ProvinceDialogDao;
import com.qualelor.mall.province.CityModel;
import com.qualelor.mall.province.DistrictModel;
import com.qualelor.mall.province.ProvinceDialog;
import com.qualelor.mall.province.ProvinceModel;
import com.qualelor.mall.utils.HttpUtils;
import com.qualelor.mall.utils.RadioButtonUtils;
import com.qualelor.mall.utils.TextViewUtils;
import com.qualelor.mall.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 保存和修改收货地址
 */
public class AddOrEditAddressActivity extends BaseActivity implements View.OnClickListener,ProvinceDialogDao,HttpUtils.HttpFinalListenner{

    /**
     * Intent extra keys for the mode and for the serialized DeliveryBean to edit; only TYPE_EDIT
     * is tested, so any other mode value behaves as add.
     */
    public static final String TYPE_NAME ="add_edit_name";
    public static final String TYPE_BEAN_NAME ="add_edit_bean";
    public static final int TYPE_ADD=201;
    public static final int TYPE_EDIT=202;
    public static final int TYPE_DELETE=203;

    /**
     * Handler message codes: MSG_PROVINCE redraws the region label after a dialog pick,
     * MSG_EDIT_OR_ADD_ADDRESS closes the screen after a successful save.
     */
    public static final int MSG_PROVINCE=1201;

    public static final int MSG_EDIT_OR_ADD_ADDRESS=1202;
    /**
     * Bound to the looper of the thread that constructs the activity, so callbacks post here
     * instead of changing views themselves.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==MSG_PROVINCE){
                if(bean!=null){
                    // A null county gives a two-level label such as "Guangdong>Shenzhen";
                    // otherwise all three levels are joined with '>'.
                    if(bean.getAddressCounty()==null){
                        cityTxt.setText(bean.getAddressProvince()+">"+bean.getAddressCity());
                    }else {
                        cityTxt.setText(bean.getAddressProvince()+">"+bean.getAddressCity()+">"+bean.getAddressCounty());
                    }

                }
            }else if(msg.what==MSG_EDIT_OR_ADD_ADDRESS){
                finish();
            }
        }
    };
//    views begin
    private EditText deliveryEdit;
    private EditText phoneNumberEdit;
    private EditText addressEdit;
    private LinearLayout cityLayout;
    private TextView cityTxt;
    private Button saveBtn;
    private RadioButton isDefBtn;
    private ProgressBar bar;
//    views end

    private int type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_edit_address_activity);
        initUI();
    }

    private void initUI() {
        // The mode falls back to TYPE_ADD when the caller passes none; the bean may be null in
        // either mode.
        type = getIntent().getIntExtra(TYPE_NAME,TYPE_ADD);
        bean = (DeliveryBean) getIntent().getSerializableExtra(TYPE_BEAN_NAME);

        bar = (ProgressBar) findViewById(R.id.progressBar);
        // Hidden until a save or delete request is in flight.
        bar.setVisibility(View.GONE);

        saveBtn = (Button) findViewById(R.id.ok_btn);
        saveBtn.setOnClickListener(this);

        deliveryEdit = (EditText) findViewById(R.id.delivery_add_name_edit);
        phoneNumberEdit = (EditText) findViewById(R.id.delivery_add_number_edit);
        addressEdit = (EditText) findViewById(R.id.delivery_add_address_edit);

        cityLayout = (LinearLayout) findViewById(R.id.delivery_add_city_LinearLayout);
        cityLayout.setOnClickListener(this);

        cityTxt = (TextView) findViewById(R.id.delivery_add_city_txt);

        isDefBtn = (RadioButton) findViewById(R.id.setDef_btn);
        isDefBtn.setOnClickListener(this);

        if(type==TYPE_EDIT){
            setTopTitle(getString(R.string.change_address));
            setTopRight(getString(R.string.delete));
            if(bean!=null){
                deliveryEdit.setText(bean.getConsignee());
                phoneNumberEdit.setText(bean.getAddressMoblie());
                // Same label format as the handler: the county part and its separator are left out
                // when the county is null.
                cityTxt.setText(bean.getAddressProvince()+">"+bean.getAddressCity()+(bean.getAddressCounty()==null?"":">"+bean.getAddressCounty()));
                addressEdit.setText(bean.getAddressDetail());

                // The default flag arrives as the string "1"; any other value leaves isDefAddress
                // false.
                if(bean.getIsDefault().equals("1")){
                    isDefAddress=true;
                }
                // Called even when the flag is false so the button always shows one of the two
                // drawables.
                setDefAddress();
            }
        }else {
            setTopTitle(getString(R.string.new_add_address));
            hideTopRight();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                AddOrEditAddressActivity.this.finish();
                break;
            // The region picked here comes back through selectProvinceAddress.
            case R.id.delivery_add_city_LinearLayout:
                ProvinceDialog dialog = new ProvinceDialog(this);
                dialog.setProvinceDialogDao(this);
                dialog.show();
                break;
            case R.id.setDef_btn:
                // Only toggles the local flag; it reaches the server as isDefault on the next
                // save.
                isDefAddress=!isDefAddress;
                setDefAddress();
                break;
            case R.id.ok_btn:
                // Validation toasts the first empty field and blocks the request; getDeliveryBean
                // refreshes the text fields while keeping region values set by the dialog.
                if(!checkTextViewIsEmpty()) {
                    bean = getDeliveryBean();
                    postUserAddOrEditAddressList(isDefAddress,false);
                }
                break;
        }
    }
    /**
     * gx2 marks the default state and gx the normal one, the same pair the list adapter uses for
     * its rows.
     */
    private void setDefAddress(){
        if(isDefAddress){
            RadioButtonUtils.setNavigationPay(isDefBtn, R.drawable.gx2);

        }else {
            RadioButtonUtils.setNavigationPay(isDefBtn, R.drawable.gx);
        }
    }

    @Override
    public void selectProvinceAddress(ProvinceModel addressProvince, CityModel addressCity, DistrictModel addressCounty) {
        Message ms = new Message();
        ms.what=MSG_PROVINCE;
        // Called for its side effect: it creates bean if needed and copies the current form text
        // into it before the region fields are set.
        getDeliveryBean();
        bean.setAddressProvince(addressProvince.getName());
        bean.setProvinceCode(addressProvince.getCode());
        bean.setAddressCity(addressCity.getName());
        bean.setCityCode(addressCity.getCode());
        bean.setAddressCounty(addressCounty.getName());
        // The county code is taken from the district's zipcode, not from a code field.
        bean.setCountyCode(addressCounty.getZipcode());
        if(mHandler!=null){
            mHandler.sendMessage(ms);
        }
    }
    @Override
    public void onClickTopRight() {
        super.onClickTopRight();
        // The delete request carries the same fields as a save plus delFlag=1, and the screen
        // finishes right after posting without waiting for the reply.
        if(!checkTextViewIsEmpty()) {
            bean = getDeliveryBean();
            postUserAddOrEditAddressList(isDefAddress,true);
            finish();
        }
    }

    private boolean isDefAddress=false;
    private DeliveryBean bean=null;

    /**
     * Creates the bean on first use, then overwrites only consignee, phone and detail with trimmed
     * form text; id, region and default flag stay as they were.
     */
    public DeliveryBean getDeliveryBean() {
        if (bean==null){
            bean=new DeliveryBean();
        }
        bean.setConsignee(deliveryEdit.getText().toString().trim())  ;
        bean.setAddressMoblie(phoneNumberEdit.getText().toString().trim());
        bean.setAddressDetail(addressEdit.getText().toString().trim());
        return bean;
    }
    /**
     * Checks name, phone, region label and detail in that order and toasts only the first empty
     * one; returns true if any is empty.
     */
    private boolean checkTextViewIsEmpty(){
        boolean isEmpty=false;
        if(TextViewUtils.checkTextIsEmpty(deliveryEdit)){
            isEmpty=true;
            ToastUtil.showToast("联系人不能为空！");
        }else if(TextViewUtils.checkTextIsEmpty(phoneNumberEdit)){
            ToastUtil.showToast("联系电话不能为空！");
            isEmpty=true;
        }else if(TextViewUtils.checkTextIsEmpty(cityTxt)){
            ToastUtil.showToast("地址不能为空！");
            isEmpty=true;
        }else if(TextViewUtils.checkTextIsEmpty(addressEdit)){
            ToastUtil.showToast("详细地址不能为空！");
            isEmpty=true;
        }
        return isEmpty;
    }
    /**
     * Builds the request from bean plus the stored user's token. The isDefAddress parameter
     * shadows the field of the same name, and the reply arrives at onSuccessData, onFailure or
     * onSuccessErrData.
     */
    private void postUserAddOrEditAddressList(boolean isDefAddress,boolean isDelete){
        UserBean userBean = DBUserManager.getInstance().find();
        bar.setVisibility(View.VISIBLE);
        Map<String,Object> maps = new HashMap<String,Object>();
        // An id is sent only when the bean already has a non-empty address id, so a new address
        // goes out without one.
        if(bean.getAddressId()!=null&&!bean.getAddressId().equals("")){
            maps.put("id",bean.getAddressId());
        }
        maps.put("userToken",userBean.getUserToken());
        maps.put("consignee", bean.getConsignee());
        maps.put("addressProvince", bean.getAddressProvince());
        maps.put("addressCity", bean.getAddressCity());
        maps.put("addressCounty", bean.getAddressCounty());
        maps.put("addressDetail",bean.getAddressDetail());
        maps.put("addressMoblie",bean.getAddressMoblie());

        maps.put("provinceCode",bean.getProvinceCode());
        maps.put("cityCode",bean.getCityCode());
        maps.put("countyCode",bean.getCountyCode());

        // Sent as "1" or "0", the same strings initUI reads back when editing.
        if(isDefAddress){
            maps.put("isDefault","1");
        }else {
            maps.put("isDefault","0");
        }
        // delFlag is left out entirely on a plain save.
        if(isDelete){
            maps.put("delFlag","1");
        }
        // Request type 0 is passed through to the callbacks, which ignore it here.
        HttpUtils.postHttpFinal(maps,HttpUtils.SAVE_OR_MODIFY_ADDRESS_HOST,0,this);
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg, int type) {
        // A transport failure hides the spinner and keeps the screen open so the user can retry.
        bar.setVisibility(View.GONE);
        ToastUtil.showToast(R.string.network_err);
    }

    @Override
    public void onSuccessData(String s, int type) {
        // The spinner is left visible because the handler finishes the screen.
        if(mHandler!=null){
            mHandler.sendEmptyMessage(MSG_EDIT_OR_ADD_ADDRESS);
        }

    }

    @Override
    public void onSuccessErrData(String status, String message, int type) {
        // A server-side error keeps the screen open and shows the server's own message.
        bar.setVisibility(View.GONE);
        ToastUtil.showToast(message);
    }

}
