/*
 * Builds the personal-center screen: it inflates the layout, makes each row a click target, and on
 * every resume reloads the stored user from DBUserManager to show the nickname, a masked phone
 * number and the avatar. It then posts two requests carrying the user token. Their answers come
 * back through onSuccessData: the bind-info answer updates bindMoble and bindYaPay, then posts a
 * message so mHandler rewrites the phone and payment labels. The payment-id answer stores the
 * account on userBean and writes it back through DBUserManager. onClick reads the same fields to
 * pick which bind or unbind screen to open, so its choice depends on whether the bind-info answer
 * has arrived yet.
 */
package com.qualelor.mall.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qualelor.mall.R;
import com.qualelor.mall.bean.UserBean;
import com.qualelor.mall.coupons.CouponsActivity;
import com.qualelor.mall.db.DBUserManager;
import com.qualelor.mall.percenter.AddressManagementActivity;
import com.qualelor.mall.percenter.BindPayActivity;
import com.qualelor.mall.percenter.BindPhoneActivity;
import com.qualelor.mall.percenter.ChangeBindPhone;
import com.qualelor.mall.percenter.MyCollectionActivity;
import com.qualelor.mall.percenter.MyOrderActivity;
import com.qualelor.mall.percenter.PersionalInfoActivity;
import com.qualelor.mall.percenter.SettingActivity;
import com.qualelor.mall.percenter.UnBindPayActivity;
import com.qualelor.mall.utils.FileUtils;
import com.qualelor.mall.utils.HttpUtils;
import com.qualelor.mall.utils.ToastUtil;
import com.qualelor.mall.view.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class PerCenterFragment extends Fragment implements View.OnClickListener, HttpUtils.HttpFinalListenner {
    /**
     * These codes act both as HTTP request types passed to HttpUtils and as Handler message codes.
     * POST_QUERY_BIND_INFO serves as both, and MSG_CHANGE_ICON is only ever a message.
     */
    private static final int POST_QUERY_BIND_INFO = 0;
    private static final int POST_QUERY_YAPAYID = 1;
    private static final int MSG_CHANGE_ICON = 2;

    private TextView settingTxt;
    private CircleImageView perIconImg;
    private TextView perNameTxt;
    private RelativeLayout authLayout;
    private RelativeLayout phoneLayout;
    private RelativeLayout myPayLayout;
    private RelativeLayout collationLayout;
    private RelativeLayout orderLayout;
    private RelativeLayout addressLayout;
    private RelativeLayout couponLayout;

    private TextView authTxt;
    private TextView phoneTxt;
    private TextView myPayTxt;
    private TextView toastTxt;

    private View view;
    private UserBean userBean = null;
    private FinalBitmap fb;
    private Bitmap defaultBitmap;
    private Handler mHandler;
    /**
     * Stays "-1" until the bind-info answer arrives. Only "1" counts as bound, so any other value
     * later shows the unbound label and sends phone-row taps to the bind screen.
     */
    private String bindMoble = "-1";
    /**
     * Kept static, so getBindYaPay can serve it without an instance and the last answer outlives
     * this fragment instance within the process.
     */
    private static String bindYaPay = "-1";  //是否绑定Yapay账号-1：未知，0：未绑定，1：已绑定

    public PerCenterFragment() {

        // Handles two kinds of message. For bind info, only "0" and "1" change the payment label,
        // so "-1" or any other value leaves it blank as initUI set it. The phone label is
        // overwritten only when no phone is bound, which keeps the masked number set in onResume
        // when one is bound.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == POST_QUERY_BIND_INFO) {
                    if (bindYaPay.equals("0")) {
                        myPayTxt.setText("未绑定");
                        toastTxt.setVisibility(View.VISIBLE);
                    } else if (bindYaPay.equals("1")) {
                        myPayTxt.setText("已绑定");
                        toastTxt.setVisibility(View.GONE);
                    }
                    if (!bindMoble.equals("1")) {
                        phoneTxt.setText("未绑定");
                    }
                } else if (msg.what == MSG_CHANGE_ICON) {
                    // userBean is read when the message is handled, after onResume has assigned
                    // it. The avatar comes from FinalBitmap's cache when present. Otherwise
                    // fb.display loads it, showing defaultBitmap while loading and on failure.
                    // With a null image URL the view is left unchanged.
                    String url = userBean.getCustomerImg();

                    boolean b = false;
                    Bitmap bitmap = null;
                    if (fb != null && userBean.getCustomerImg() != null) {
                        if (b)
                            bitmap.recycle();
                        bitmap = fb.getBitmapFromCache(url);
                    }
                    if (bitmap != null) {
                        perIconImg.setImageBitmap(bitmap);
                    } else {
                        if (url != null) {
                            fb.display(perIconImg, url, defaultBitmap, defaultBitmap);
                        }
                    }
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden whenever this page is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        view = inflater.inflate(R.layout.main_fragment_per_center, container, false);
        initUI(view);
        return view;
    }

    /**
     * Returns the last value set by any instance. It is "-1" until the first bind-info answer in
     * this process.
     */
    public static String getBindYaPay() {
        return bindYaPay;
    }

    /**
     * Must run before onResume, which writes to perNameTxt and phoneTxt. The phone and payment
     * labels start blank and the hint text starts hidden, so nothing is claimed until data
     * arrives. The authentication row is hidden even though it still gets a listener.
     */
    private void initUI(View view) {
        // 加载圆形的用户头像
        fb = FinalBitmap.create(getActivity());
        defaultBitmap = BitmapFactory.decodeResource(getActivity().getResources(),
                R.drawable.toux);

        settingTxt = (TextView) view.findViewById(R.id.setting_txt);
        settingTxt.setOnClickListener(this);

        perIconImg = (CircleImageView) view.findViewById(R.id.persional_icon_img);
        perIconImg.setOnClickListener(this);
        perNameTxt = (TextView) view.findViewById(R.id.persional_name_txt);


        authLayout = (RelativeLayout) view.findViewById(R.id.authentication_layout);
        authLayout.setVisibility(View.GONE);
        phoneLayout = (RelativeLayout) view.findViewById(R.id.phone_layout);
        myPayLayout = (RelativeLayout) view.findViewById(R.id.my_pay_layout);
        collationLayout = (RelativeLayout) view.findViewById(R.id.my_collection_layout);
        orderLayout = (RelativeLayout) view.findViewById(R.id.my_order_layout);
        addressLayout = (RelativeLayout) view.findViewById(R.id.my_address_layout);
        couponLayout = (RelativeLayout) view.findViewById(R.id.my_coupon_layout);


        authLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        myPayLayout.setOnClickListener(this);
        collationLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);

        authTxt = (TextView) view.findViewById(R.id.authentication_txt);

        phoneTxt = (TextView) view.findViewById(R.id.phone_txt);
        phoneTxt.setText("");

        myPayTxt = (TextView) view.findViewById(R.id.my_pay_txt);
        myPayTxt.setText("");

        toastTxt = (TextView) view.findViewById(R.id.toast_txt);
        toastTxt.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user is re-read on every resume, so edits made on screens opened from here show up
        // on return. With no stored user the labels stay as they are, and queryUserSecurity
        // returns at once.
        userBean = DBUserManager.getInstance().find();
        if (userBean != null) {
            perNameTxt.setText(userBean.getCustomerNickname());
            if (mHandler != null)
                mHandler.sendEmptyMessage(MSG_CHANGE_ICON);
            if (userBean.getCustomerMobile() != null) {
                // FileUtils masks the middle digits before display, so the full number never
                // reaches the label.
                phoneTxt.setText(FileUtils.getHideMiddlePhoneNum(userBean.getCustomerMobile()));
            }
        }
        queryUserSecurity();
    }

    /**
     * 判断绑定记录接口
     */
    private void queryUserSecurity() {
        // Both requests need the token, so without a stored user nothing is sent and the bind
        // flags keep their current values.
        if (userBean == null) {
            return;
        }
        // One map serves both requests, and each carries only the token. The two answers can
        // arrive in either order; onSuccessData tells them apart by the type code.
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("userToken", userBean.getUserToken());

        HttpUtils.postHttpFinal(maps,
                HttpUtils.QUERY_USER_SECURITY_INFORMATIONT, POST_QUERY_BIND_INFO, this);

        HttpUtils.postHttpFinal(maps, HttpUtils.QUERY_USER_YAPAYID_HOST,
                POST_QUERY_YAPAYID, PerCenterFragment.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_txt: // 进入设置页面
                Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
                getActivity().startActivity(settingIntent);
                break;
            case R.id.persional_icon_img: // 进入个人信息页面
                Intent persionalIntent = new Intent(getActivity(), PersionalInfoActivity.class);
                getActivity().startActivity(persionalIntent);
                break;
            case R.id.phone_layout:  //手机绑定
                Intent bindIntent;
                // With no stored user there is no account to bind to, so the tap does nothing.
                if (userBean == null) {
                    break;
                }
                // Mobile-account users always change their phone. Others change it only when the
                // server said a phone is bound, else BindPhoneActivity binds one (mode 2).
                if (userBean.isMobile()) {
                    bindIntent = new Intent(getActivity(), ChangeBindPhone.class);
                    bindIntent.putExtra("bind_phone_name", BindPhoneActivity.INTENT_CHANGE_CLASS_TYPE);
                    getActivity().startActivity(bindIntent);
                } else {
                    bindIntent = new Intent(getActivity(), ChangeBindPhone.class);
                    if (bindMoble.equals("1")) {
                        bindIntent.putExtra("bind_phone_name", BindPhoneActivity.INTENT_CHANGE_CLASS_TYPE);
                    } else {
                        bindIntent.setClass(getActivity(), BindPhoneActivity.class).putExtra("bind_phone_name", BindPhoneActivity.INTENT_BIND_CLASS_TYPE);
                    }
                    getActivity().startActivity(bindIntent);
                }
                break;
            // Worked cases: a mobile-account user with bindYaPay "0" opens BindPayActivity, with
            // "1" opens UnBindPayActivity with their phone, and with "-1" (no answer yet) gets a
            // toast. Any other user must first have bindMoble "1" before the same three cases
            // apply; otherwise they get the toast.
            case R.id.my_pay_layout:  //支付绑定
                if (userBean == null) {
                    break;
                }
                if (userBean.isMobile()) {
                    Intent payIntent = new Intent();
                    if (bindYaPay.equals("0")) {
                        payIntent.setClass(getActivity(), BindPayActivity.class);
                        getActivity().startActivity(payIntent);
                    } else if (bindYaPay.equals("1")) {
                        payIntent.setClass(getActivity(), UnBindPayActivity.class);
                        payIntent.putExtra("intent_phone", userBean.getCustomerMobile());
                        getActivity().startActivity(payIntent);
                    } else {
                        ToastUtil.showToast("邮箱用户请到示例网进行解绑");
                    }
                } else {
                    if (bindMoble.equals("1")) {
                        Intent payIntent = new Intent();
                        if (bindYaPay.equals("0")) {
                            payIntent.setClass(getActivity(), BindPayActivity.class);
                            getActivity().startActivity(payIntent);
                        } else if (bindYaPay.equals("1")) {
                            payIntent.setClass(getActivity(), UnBindPayActivity.class);
                            payIntent.putExtra("intent_phone", userBean.getCustomerMobile());
                            getActivity().startActivity(payIntent);
                        } else {
                            ToastUtil.showToast("邮箱用户请到示例网进行解绑");
                        }
                    } else {
                        ToastUtil.showToast("邮箱用户请到示例网进行解绑");
                    }
                }
                break;
            case R.id.my_collection_layout:  //我的收藏
                // The screen's title string is passed along as an extra.
                Intent myCollectionIntent = new Intent(getActivity(), MyCollectionActivity.class);
                myCollectionIntent.putExtra("intent_name_result",
                        getActivity().getResources().getString(R.string.my_collection));
                getActivity().startActivity(myCollectionIntent);
                break;
            case R.id.my_order_layout:  //我的订单
                Intent orderIntent = new Intent(getActivity(), MyOrderActivity.class);
                getActivity().startActivity(orderIntent);
                break;
            case R.id.my_address_layout:  //管理地址
                Intent addressIntent = new Intent(getActivity(),
                        AddressManagementActivity.class);
                addressIntent.putExtra("from_class_name", AddressManagementActivity.INTENT_TYPE_FROM_PERSIONAL);// 1代表从个人中心跳转过去
                getActivity().startActivity(addressIntent);
                break;
            case R.id.my_coupon_layout:  //优惠券
                Intent couponIntent = new Intent(getActivity(), CouponsActivity.class);
                getActivity().startActivity(couponIntent);
                break;
        }

    }

    /**
     * Failed requests change nothing, so bindMoble, bindYaPay and the labels keep whatever they
     * last held.
     */
    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg, int type) {

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccessData(String result, int type) {
        Map<String, Object> data = null;
        switch (type) {
            case POST_QUERY_BIND_INFO:
                if (result != null && !result.equals("")) {
                    data = JSONObject.parseObject(result, Map.class);
                    if (data.get("yapay") != null) {
                        Map<String, Object> dataYapay = JSONObject.parseObject(data.get("yapay").toString(), Map.class);
                        // Values are read with toString, so a numeric 1 from the server still
                        // compares equal to "1" later.
                        bindMoble = dataYapay.get("userSetPhone").toString();
                        bindYaPay = dataYapay.get("userSetYapay").toString();
                        if (mHandler != null)
                            mHandler.sendEmptyMessage(POST_QUERY_BIND_INFO);
                    }
                }
                break;
            case POST_QUERY_YAPAYID:
                if (result != null && !result.equals("")) {
                    // For the payment-id answer, a missing yapayUserId is stored as an empty
                    // string, not left unchanged. The updated userBean is then persisted through
                    // DBUserManager.create, so the next onResume reads the new account.
                    data = JSONObject.parseObject(result, Map.class);
                    if (data.get("yapay") != null) {
                        Map<String, Object> dataYapay = JSONObject.parseObject(data.get("yapay").toString(), Map.class);
                        // userBean can be null if the stored user was gone at the last resume; in
                        // that case the answer is dropped.
                        if (userBean != null) {
                            if (dataYapay.get("yapayUserId") != null) {
                                userBean.setPaymentAccount(dataYapay.get("yapayUserId").toString());
                            } else {
                                userBean.setPaymentAccount("");
                            }
                            DBUserManager.getInstance().create(userBean);
                        }
                    }

                }
                break;
            default:
                break;

        }
    }

    /**
     * Server-reported error statuses are ignored in the same way as failures, leaving the state
     * untouched.
     */
    @Override
    public void onSuccessErrData(String status, String message, int type) {

    }

}
