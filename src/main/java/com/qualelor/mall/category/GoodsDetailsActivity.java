/*
 * Shows one product on a detail screen and lets the user switch SKUs by spec, set a quantity,
 * collect, share and add to the cart. initUI takes the GoodsBean from the intent and initData
 * posts GOODS_DETAIL with its goods_id. onSuccessData then fills specNames, specGroups, skus and
 * skuMaps and signals mHandler, which builds the spec grids and shows the SKU whose id matches.
 * showSku copies the chosen SKU into goodsBean, and the cart, collection, share and
 * graphic-details actions all read that one object. Adding to the cart first posts CHECKAREA;
 * unless the reply is "empty", MSG_ADD_CART checks stock, broadcasts the count and saves.
 */
package com.qualelor.mall.category;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.qualelor.mall.R;
import com.qualelor.mall.bean.GoodsBean;
import com.qualelor.mall.bean.GoodsDetailsBean;
import com.qualelor.mall.bean.SpecBean;
import com.qualelor.mall.db.DBCollectionManager;
import com.qualelor.mall.fragment.HomeFragment;
import com.qualelor.mall.home.CoverInfo;
import com.qualelor.mall.home.CoverViewPagerAdapter;
import com.qualelor.mall.parse.GoodsDetailHandler;
import com.qualelor.mall.percenter.BaseActivity;
import com.qualelor.mall.percenter.MyCartActivity;
import com.qualelor.mall.share.ShareDialog;
import com.qualelor.mall.share.ShareManager;
import com.qualelor.mall.utils.Contants;
import com.qualelor.mall.utils.DialogUtils;
import com.qualelor.mall.utils.HttpUtils;
import com.qualelor.mall.utils.ImageUtils;
import com.qualelor.mall.utils.JsonUtils;
import com.qualelor.mall.utils.ToastUtil;
import com.qualelor.mall.view.OpenGridView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品详情界面：callers pass a GoodsBean under INTENT_NAME with at least goods_id (the SKU id); the
 * rest is loaded from GOODS_DETAIL, together with the other SKUs of the product and their specs.
 */
public class GoodsDetailsActivity extends BaseActivity implements HttpUtils.HttpFinalListenner,
        View.OnClickListener, SpecAdapter.SpecListen, ShareDialog.ShareDao {

    /**
     * Extra key whose value must be a Parcelable GoodsBean, because initUI reads it with
     * getParcelableExtra and uses it without a null check.
     */
    public static final String INTENT_NAME = "intent_goods";

    /**
     * Request type codes are passed with each HTTP call and come back in the callbacks, which is
     * how onSuccessData and onSuccessErrData tell the detail reply from the area check.
     */
    private static final int GOODS_DETAIL_TYPE = 0;
    private static final int CHECK_AREA_TYPE = 1;
    private static final int MSG_SUCCESS = 200;
    private static final int MSG_ADD_CART = 1000;

    private ViewPager viewPager;
    private TextView nameTxt, infoTxt, priceTxt, stockTxt, collectTxt;
    private EditText countTxt;
    private LinearLayout specLayout;

    private GoodsBean goodsBean;
    /**
     * The product's SKUs as GoodsDetailHandler reads them, and the same SKUs as maps for the keys it
     * does not read (goodsInitCount, specValues, goodsInfoImgs); equal indexes are the same SKU.
     */
    private List<GoodsDetailsBean> skus = new ArrayList<GoodsDetailsBean>();
    private List<Map> skuMaps = new ArrayList<Map>();
    /** One list of options and one adapter per spec group, in the order of the reply's specList. */
    private List<List<SpecBean>> specGroups = new ArrayList<List<SpecBean>>();
    private List<SpecAdapter> specAdapters = new ArrayList<SpecAdapter>();
    /**
     * Index i of specNames, specGroups and specAdapters describes the same group, and
     * listenSelectSpec uses indexOf, so a repeated spec name would resolve to its first group.
     */
    private List<String> specNames = new ArrayList<String>();

    /**
     * Built as a field of the activity, so handleMessage runs on the thread that created the
     * activity, and the response callbacks hand their view work to it by message.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS:
                    initSpec();
                    // Every SKU whose id equals the intent's goods_id is shown, so the last match
                    // wins; when none matches, the screen keeps the intent's own values.
                    for (int i = 0; i < skus.size(); i++) {
                        if (skus.get(i).getId().equals(goodsBean.getGoods_id())) {
                            showSku(i);
                        }
                    }
                    break;
                case MSG_ADD_CART:
                    // Same order as StarGoodsAdapter: stock check, broadcast of the count, then save.
                    if (goodsBean.getGoodsInfoStock() != null) {
                        // After showSku the stock string is "" + an int, so this parses back the
                        // number, for example count 5 against stock 3 stops here with a toast.
                        int stock = Integer.parseInt(goodsBean.getGoodsInfoStock());
                        if (goodsBean.getCount() > stock) {
                            ToastUtil.showToast("库存不足");
                            return;
                        }
                    }
                    // The broadcast carries only the quantity, and it is sent before the save
                    // call.
                    Intent mi = new Intent(Contants.RECEIVE_JOIN_SHOPPING_CART);
                    mi.putExtra(Contants.RECEIVE_COUNT_CART, goodsBean.getCount());
                    sendBroadcast(mi);
                    HttpUtils.clickAddCartAndSaveData1(goodsBean);
                    ToastUtil.showToast(R.string.add_shopping_cart_success);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_details_activity);
        initUI();
        initData();
    }

    private void initUI() {
        setTopTitle(getString(R.string.goods_details_str));
        goodsBean = getIntent().getParcelableExtra(INTENT_NAME);
        viewPager = (ViewPager) findViewById(R.id.goods_viewpager);
        nameTxt = (TextView) findViewById(R.id.goods_name_txt);
        infoTxt = (TextView) findViewById(R.id.goods_info_txt);
        priceTxt = (TextView) findViewById(R.id.goods_price_txt);
        stockTxt = (TextView) findViewById(R.id.goods_stock_txt);
        specLayout = (LinearLayout) findViewById(R.id.spec_layout);
        countTxt = (EditText) findViewById(R.id.count_txt);
        collectTxt = (TextView) findViewById(R.id.collect_txt);
        countTxt.setOnClickListener(this);
        collectTxt.setOnClickListener(this);
        findViewById(R.id.add_img).setOnClickListener(this);
        findViewById(R.id.sub_img).setOnClickListener(this);
        findViewById(R.id.graphic_details_txt).setOnClickListener(this);
        findViewById(R.id.cart_img).setOnClickListener(this);
        findViewById(R.id.add_cart_btn).setOnClickListener(this);
        // The quantity is raised to at least 1, so an intent GoodsBean with count 0 opens showing
        // 1.
        if (goodsBean.getCount() < 1) {
            goodsBean.setCount(1);
        }
        countTxt.setText("" + goodsBean.getCount());
        // The collection state is shown from the intent's goods_id before the details arrive, and
        // showSku checks it again after switching.
        showCollect();
    }

    /**
     * 获取商品详情
     */
    private void initData() {
        Map<String, Object> maps = new HashMap<String, Object>();
        // goodsInfoId is the SKU id from the intent, and areaId is the current city code, which
        // the server can use for area-specific data.
        maps.put("goodsInfoId", goodsBean.getGoods_id());
        maps.put("areaId", HomeFragment.getCityCode());
        HttpUtils.postHttpFinal(maps, HttpUtils.GOODS_DETAIL, GOODS_DETAIL_TYPE, this);
    }

    /**
     * One SpecAdapter grid per spec group of the product.
     */
    private void initSpec() {
        specLayout.removeAllViews();
        for (int i = 0; i < specNames.size(); i++) {
            // Each group inflates its own row and grid, and index i is used to fetch the name and
            // the option list that share that position.
            View view = LayoutInflater.from(this).inflate(R.layout.goods_details_spec_item, null);
            ((TextView) view.findViewById(R.id.spec_name_txt)).setText(specNames.get(i));
            // The adapter receives the group's name so that its callback, listenSelectSpec, can
            // find which group the pick belongs to.
            SpecAdapter adapter = new SpecAdapter(this, specNames.get(i), specGroups.get(i));
            adapter.setSpecListen(this);
            ((OpenGridView) view.findViewById(R.id.spec_gridview)).setAdapter(adapter);
            specAdapters.add(adapter);
            specLayout.addView(view);
        }
    }

    /**
     * Makes the SKU at index the goods of this screen: its fields go into goodsBean (which is what
     * the cart, the collection, the share and the details get), the views and the spec marks follow.
     */
    private void showSku(int index) {
        // skus and skuMaps were parsed from the same skuList, so the same index gives the same SKU
        // in both.
        GoodsDetailsBean sku = skus.get(index);
        Map skuMap = skuMaps.get(index);
        goodsBean.setGoods_id(sku.getId());
        goodsBean.setGoodsproductId(sku.getGoodsId());
        goodsBean.setProductName(sku.getGoodsInfoName());
        goodsBean.setProductInfo(sku.getGoodsInfoSubtitle());
        // Formats to two decimals, for example 12.5 becomes "12.50" and 3 becomes "3.00".
        goodsBean.setNewPrice(new DecimalFormat("0.00").format(sku.getGoodsInfoPreferPrice()));
        goodsBean.setGoodsInfoStock("" + sku.getGoodsInfoStock());
        goodsBean.setGoods_image(ImageUtils.getImageURL(sku.getGoodsInfoImgId(), ImageUtils.IMG_TYPE_220));
        goodsBean.setShopName(sku.getThirdName());
        goodsBean.setSelfSupport(!"1".equals(sku.getIsThird()));
        // goodsInitCount is read from the raw map, and the quantity resets to max(initCount, 1),
        // for example 0 gives 1 and 3 gives 3, so switching SKU discards a quantity the user
        // typed.
        goodsBean.setInitCount(Integer.parseInt(skuMap.get("goodsInitCount").toString()));
        goodsBean.setCount(Math.max(goodsBean.getInitCount(), 1));

        nameTxt.setText(goodsBean.getProductName());
        infoTxt.setText(goodsBean.getProductInfo());
        // goodsDeno is filled in onSuccessData before MSG_SUCCESS is sent, so with a goodsDeno of
        // "kg" the price reads like ¥12.50/kg.
        priceTxt.setText("¥" + goodsBean.getNewPrice() + "/" + goodsBean.getGoodsDeno());
        stockTxt.setText("库存" + goodsBean.getGoodsInfoStock() + goodsBean.getGoodsDeno());
        countTxt.setText("" + goodsBean.getCount());

        List<CoverInfo> coverInfos = new ArrayList<CoverInfo>();
        for (Object img : (List) skuMap.get("goodsInfoImgs")) {
            CoverInfo coverInfo = new CoverInfo();
            coverInfo.setCover_Url(ImageUtils.getImageURL(img.toString(), ImageUtils.IMG_TYPE_560));
            coverInfos.add(coverInfo);
        }
        // A new adapter, because the pager keeps the pages it has already built on a refresh.
        viewPager.setAdapter(new CoverViewPagerAdapter(CoverViewPagerAdapter.CLASS_TYPE_HOMEGOODS, this, coverInfos));

        // Position i of a SKU's specValues belongs to spec group i, and each option is marked only
        // if it equals that value, so a group ends with at most one mark.
        List specValues = (List) skuMap.get("specValues");
        for (int i = 0; i < specGroups.size(); i++) {
            for (SpecBean spec : specGroups.get(i)) {
                spec.setIsSelect(spec.getSpecName().equals(specValues.get(i).toString()));
            }
            specAdapters.get(i).notifyDataSetChanged();
        }
        // Checked again because goods_id has changed to the new SKU, and the collection lookup
        // depends on it.
        showCollect();
    }

    private void showCollect() {
        if (DBCollectionManager.getInstance().isExist(goodsBean)) {
            collectTxt.setText("已收藏");
            collectTxt.setTextColor(getResources().getColor(R.color.main_font_color_press));
        } else {
            collectTxt.setText("收藏");
            collectTxt.setTextColor(getResources().getColor(R.color.main_font_color_def));
        }
    }

    /**
     * The SKU whose spec values are the ones now marked; when no SKU has them all, the first SKU with
     * the value just picked.
     */
    @Override
    public void listenSelectSpec(String specName, SpecBean spec) {
        // The group of the pick is found by name, and the second pass below relies on that index.
        int group = specNames.indexOf(specName);
        int found = -1;
        // First pass: the earliest SKU whose value in every group equals that group's marked
        // option, with marks read as the adapters leave them at callback time; the loop stops at
        // the first hit.
        for (int i = 0; i < skuMaps.size() && found < 0; i++) {
            List specValues = (List) skuMaps.get(i).get("specValues");
            boolean all = true;
            for (int j = 0; j < specGroups.size(); j++) {
                for (SpecBean bean : specGroups.get(j)) {
                    if (bean.isSelect() && !bean.getSpecName().equals(specValues.get(j).toString())) {
                        all = false;
                    }
                }
            }
            if (all) {
                found = i;
            }
        }
        // Fallback: the earliest SKU carrying the picked value in its group. For example, with
        // SKUs (red,S) and (blue,M) and marks red and M, the first pass fails and this pass picks
        // (blue,M).
        for (int i = 0; i < skuMaps.size() && found < 0; i++) {
            if (spec.getSpecName().equals(((List) skuMaps.get(i).get("specValues")).get(group).toString())) {
                found = i;
            }
        }
        // When no SKU matches, nothing is shown differently and goodsBean keeps the previous SKU.
        if (found >= 0) {
            showSku(found);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_img:
                // The upper limit is 999 when the stock is unknown or empty, and otherwise the
                // parsed stock, so the count can never be raised past it here.
                int MAXNUM = 999;
                if (goodsBean.getGoodsInfoStock() != null && !goodsBean.getGoodsInfoStock().equals("")) {
                    MAXNUM = Integer.parseInt(goodsBean.getGoodsInfoStock());
                }
                if (goodsBean.getCount() < MAXNUM) {
                    goodsBean.setCount(goodsBean.getCount() + 1);
                    countTxt.setText("" + goodsBean.getCount());
                }
                break;
            case R.id.sub_img:
                // The lower limit is max(initCount, 1), matching the value showSku sets, so the
                // minus button cannot go below the minimum order.
                if (goodsBean.getCount() > Math.max(goodsBean.getInitCount(), 1)) {
                    goodsBean.setCount(goodsBean.getCount() - 1);
                    countTxt.setText("" + goodsBean.getCount());
                }
                break;
            case R.id.count_txt:
                DialogUtils instance = DialogUtils.getInstance(this, R.layout.cart_item_dialog_layout);
                instance.setDialogCancel("取消");
                instance.setDialogOk("确定");
                instance.setDialogContant("请输入购买数量");
                instance.setText(goodsBean.getCount() + "");
                instance.setOnDialogClickListen(new DialogUtils.OnDialogClickListen() {

                    @Override
                    public void onOKClickListen() {
                        // The typed text is read back through DialogUtils.getInstance with the
                        // same layout; empty input leaves the count as it was, a non-number toasts
                        // and keeps it, and any number is accepted as typed, with stock checked
                        // only at MSG_ADD_CART.
                        String total_count = DialogUtils.getInstance(GoodsDetailsActivity.this,
                                R.layout.cart_item_dialog_layout).getText().getText().toString().trim();
                        if (total_count.length() > 0) {
                            try {
                                goodsBean.setCount(Integer.valueOf(total_count));
                            } catch (NumberFormatException e) {
                                ToastUtil.showToast("请输入购买数量");
                            }
                            countTxt.setText("" + goodsBean.getCount());
                        }
                        DialogUtils.dismiss();
                    }
                });
                DialogUtils.getInstance(this).show();
                // The keyboard is forced open so the quantity can be typed as soon as the dialog
                // appears.
                if (DialogUtils.dialog != null) {
                    DialogUtils.dialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
                break;
            case R.id.add_cart_btn:
                Map<String, Object> map = new HashMap<String, Object>();
                // The id is sent as a comma-terminated list holding the one current SKU id.
                map.put("id", goodsBean.getGoods_id() + ",");
                map.put("areaId", HomeFragment.getCityCode());
                HttpUtils.post2HttpFinal(map, HttpUtils.CHECKAREA, CHECK_AREA_TYPE, this);
                break;
            case R.id.collect_txt:
                // The type is set before the lookup so that isExist, delete and create all see the
                // same value, and showCollect then redraws the label from the database.
                goodsBean.setGoodsDBType(2);
                if (DBCollectionManager.getInstance().isExist(goodsBean)) {
                    DBCollectionManager.getInstance().delete(goodsBean);
                } else {
                    DBCollectionManager.getInstance().create(goodsBean);
                }
                showCollect();
                break;
            case R.id.graphic_details_txt:
                Intent intent = new Intent(this, GraphicDetailsActivity.class);
                // The GoodsBean passed on carries the detail and logistics texts set in
                // onSuccessData, so this shows them only after the details have loaded.
                intent.putExtra(GraphicDetailsActivity.INTENT_NAME, goodsBean);
                startActivity(intent);
                break;
            case R.id.cart_img:
                startActivity(new Intent(this, MyCartActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 分享
     */
    @Override
    public void onClickTopRight() {
        // The dialog gets the current goodsBean and calls back showShare with the chosen target.
        new ShareDialog(this, this, goodsBean).show();
    }

    @Override
    public void showShare(String name, GoodsBean goodsBean) {
        // Shares the current SKU's name, subtitle and image, using HttpUtils.BASE_HOST as the
        // link.
        ShareManager.getInstance().showShare(this, name, null, goodsBean.getProductName(),
                HttpUtils.BASE_HOST, goodsBean.getProductInfo(), goodsBean.getGoods_image());
    }

    @Override
    public void onSuccessData(String data, int type) {
        if (type == GOODS_DETAIL_TYPE) {
            // specList and skuList are read from this map, and skuList is parsed twice: once into
            // typed beans and once into raw maps for the keys the handler does not read.
            Map<String, Object> map = JsonUtils.returnDatasJsontomap(data);
            goodsBean.setGoodsDeno(map.get("goodsDeno").toString());
            goodsBean.setGoodsDetailDesc(map.get("goodsDetailDesc").toString());
            goodsBean.setGoodsLogisticsDesc(map.get("goodsLogisticsDesc").toString());
            // Each specList entry adds one name and one option list at the same index, in reply
            // order, and showSku relies on that order.
            for (Map spec : JSON.parseArray(map.get("specList").toString(), Map.class)) {
                List<SpecBean> beans = new ArrayList<SpecBean>();
                for (Object value : (List) spec.get("specValues")) {
                    SpecBean bean = new SpecBean();
                    bean.setSpecName(value.toString());
                    beans.add(bean);
                }
                specNames.add(spec.get("specName").toString());
                specGroups.add(beans);
            }
            skus = GoodsDetailHandler.parse(map.get("skuList").toString());
            skuMaps = JSON.parseArray(map.get("skuList").toString(), Map.class);
            // The views are built in the handler rather than here, after every list has been
            // filled.
            mHandler.sendEmptyMessage(MSG_SUCCESS);
        } else if (type == CHECK_AREA_TYPE && data != null && !data.equals("")) {
            // "empty" in any case means the area cannot be delivered to, so nothing is added.
            if (data.toLowerCase().equals("empty")) {
                ToastUtil.showToast(R.string.goods_NO_isSend);
            } else {
                mHandler.sendEmptyMessage(MSG_ADD_CART);
            }
        }
    }

    @Override
    public void onSuccessErrData(String code, String message, int type) {
        // Detail errors show the server message, while any other request type is reported as a
        // failure to add to the cart.
        if (type == GOODS_DETAIL_TYPE) {
            ToastUtil.showToast(message);
        } else {
            ToastUtil.showToast("加入购物车失败");
        }
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg, int type) {
        // Every transport failure, whatever its type, shows the same timeout toast.
        ToastUtil.showToast("请求超时");
    }
}
