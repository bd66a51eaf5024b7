/*
 * Shows goods matching a keyword, a category or a zone, fetched page by page from the server and
 * re-sortable on the client. onCreate builds the views from the intent extras and requests page 1.
 * HttpUtils then calls back onSuccessData or onFailure, which append parsed GoodsBean items to
 * data and post a message to mHander. On the main thread the handler advances curPage and
 * re-applies the ordering held in topType, and the message that sorting posts pushes data into the
 * adapter. Pulling up for more calls initData with the next page, and the adapter reports
 * add-to-cart taps through startCartAnimation.
 */
package com.qualelor.mall.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.qualelor.mall.R;
import com.qualelor.mall.bean.GoodsBean;
import com.qualelor.mall.category.GoodsDetailsActivity;
import com.qualelor.mall.fragment.HomeFragment;
import com.qualelor.mall.percenter.BaseActivity;
import com.qualelor.mall.percenter.MyCartActivity;
import com.qualelor.mall.pullview.PullToRefreshLayout;
import com.qualelor.mall.utils.ComparetorUtils;
import com.qualelor.mall.utils.HttpUtils;
import com.qualelor.mall.utils.ImageUtils;
import com.qualelor.mall.utils.JsonUtils;
import com.qualelor.mall.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索结果界面
 */
public class SearchResultActivity extends BaseActivity implements
        PullToRefreshLayout.OnRefreshListener, HttpUtils.HttpFinalListenner,
        View.OnClickListener, AdapterView.OnItemClickListener, StarGoodsAdapter.CartAnimationListen {
    /**
     * Intent extra carrying the search text; in category and zone modes its value is also what the
     * request sends as "classes".
     */
    public static final String INTENT_NAME = "search_result_name";
    /**
     * 是否是分类请求
     */
    public static final String INTENT_IS_CATEGORY = "intent_is_category";
    /**
     * 请求分类名称
     */
    public static final String INTENT_CATEGORY = "intent_category";

    /**
     * Sort modes chosen by the four header tabs.
     */
    private static final int SYNTHESIZE_TYPE = 0;
    private static final int COUNT_TYPE = 1;
    private static final int PRICE_TYPE = 2;
    private static final int SIFT_TYPE = 3;
    private PullToRefreshLayout refreshLayout;
    private ImageView backImg;
    private ImageView cartImg;
    private EditText searchEdt;
    private TextView searchTxt;
    private LinearLayout synthesizeLayout;
    private LinearLayout countLayout;
    private LinearLayout priceLayout;
    private LinearLayout siftLayout;
    private TextView synthesizeTxt;
    private TextView countTxt;
    private TextView priceTxt;
    private TextView siftTxt;
    private ImageView priceImg;
    private ImageView siftImg;
    private ImageView deleteImg;
    private ListView listView;
    private SearchResultAdapter adapter;
    /**
     * All goods loaded so far across pages; new pages are appended and the list is reassigned on
     * every sort, so the adapter gets the current reference through refrush.
     */
    private List<GoodsBean> data = new ArrayList<GoodsBean>();
    /**
     * Price direction, flipped on each price tab click before sorting: the first click makes it
     * true and sorts high to low, the second sorts low to high.
     */
    private boolean isPriceDown = false;
    private String searchKey = "";
    private String categoryName = "";
    /**
     * Next page to request; it starts at 1 and grows only after a successful response while data
     * is non-empty, so once page 1 loads, a load-more asks for page 2.
     */
    private int curPage = 1;
    // 是否是分类请求 0 直接搜索  1分类 2专区
    private int isCategory = 0;
    /**
     * Last selected sort mode, re-applied by the handler after each load so new pages follow the
     * same ordering.
     */
    private int topType = 0;
    /**
     * Icon shown only while the cart animation plays and hidden again in onAnimationEnd.
     */
    private ImageView mAnimImageView;
    private Animation mAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_result_activity);
        initUI();
        // The first page is requested explicitly; the curPage field stays 1 until that request
        // succeeds.
        initData(1);
    }

    private void initUI() {
        // A missing extra becomes an empty string so it can be sent as a request value and shown
        // in the box.
        searchKey = getIntent().getStringExtra(INTENT_NAME);
        if (searchKey == null) {
            searchKey = "";
        }
        // 0 (the default) is a plain keyword search, 1 a category and any other value a zone; the
        // same value picks the text shown, the endpoint in initData and the extra passed back to
        // SearchActivity.
        isCategory = getIntent().getIntExtra(INTENT_IS_CATEGORY, 0);
        categoryName = getIntent().getStringExtra(INTENT_CATEGORY);
        refreshLayout = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
        // 不下拉刷新
        refreshLayout.setCanPullDown(false);
        // Only load-more matters here; onRefresh just closes the pull-down indicator.
        refreshLayout.setOnRefreshListener(this);
        backImg = (ImageView) findViewById(R.id.back);
        backImg.setOnClickListener(this);
        mAnimImageView = (ImageView) findViewById(R.id.cart_anim_icon);
        mAnimation = AnimationUtils.loadAnimation(this, R.anim.cart_up_anim);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding after each run means the icon appears only while startCartAnimation is
                // playing it.
                mAnimImageView.setVisibility(View.INVISIBLE);
            }
        });
        searchEdt = (EditText) findViewById(R.id.search_edt);
        // Category mode shows categoryName while the request sends searchKey; zone mode shows an
        // empty box.
        if (isCategory ==1 ){
            searchEdt.setText(categoryName);
        }else if (isCategory == 0){
            searchEdt.setText(searchKey);
        }else {
            searchEdt.setText("");
        }
        searchTxt = (TextView) findViewById(R.id.search_txt);
        searchTxt.setVisibility(View.INVISIBLE);
        cartImg = (ImageView) findViewById(R.id.cart_img);
        cartImg.setVisibility(View.VISIBLE);
        // The box cannot be edited here; a tap reaches onClick, which opens SearchActivity for a
        // new search.
        searchEdt.setFocusable(false);
        searchEdt.setOnClickListener(this);
        cartImg.setOnClickListener(this);
        searchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // This only ever shows the clear icon and never hides it on empty text, which is
                // why the delete_img click hides it itself; deleteImg is assigned below, before
                // any later text change can fire this.
                if (s.length() > 0) {
                    deleteImg.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        deleteImg = (ImageView) findViewById(R.id.delete_img);
        deleteImg.setOnClickListener(this);
        // Hidden at start even when the box already holds text, because that text was set before
        // the watcher was added.
        deleteImg.setVisibility(View.GONE);
        synthesizeLayout = (LinearLayout) findViewById(R.id.order_synthesize_layout);
        countLayout = (LinearLayout) findViewById(R.id.order_count_layout);
        priceLayout = (LinearLayout) findViewById(R.id.order_price_layout);
        siftLayout = (LinearLayout) findViewById(R.id.order_sift_layout);
        synthesizeTxt = (TextView) findViewById(R.id.order_synthesize_txt);
        countTxt = (TextView) findViewById(R.id.order_count_txt);
        priceTxt = (TextView) findViewById(R.id.order_price_txt);
        siftTxt = (TextView) findViewById(R.id.order_sift_txt);
        priceImg = (ImageView) findViewById(R.id.order_price_img);
        siftImg = (ImageView) findViewById(R.id.order_sift_img);
        synthesizeLayout.setOnClickListener(this);
        countLayout.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        siftLayout.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.result_Listview);
        adapter = new SearchResultAdapter(this, data);
        adapter.setListen(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Highlights the default tab and sorts the still-empty list; mHander already exists here
        // because field initializers run before onCreate.
        selectOrderMethod(SYNTHESIZE_TYPE);
    }

    /**
     * 根据条件搜索(获取网络数据)for search_result_activity.xml
     *
     */
    private void initData(int curPage) {
        // Hidden again by the handler on both success and failure.
        showProgressBar();
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("areaId", HomeFragment.getCityCode());
        maps.put("sort", "0");
        maps.put("sortType", "0");
        // Page size of 10, price range 0 to 100000 and no brand filter are fixed; only the page
        // number and the mode-specific keys vary between calls.
        maps.put("pageSize", "10");
        // The parameter, not the curPage field, decides the page: onCreate passes 1 and onLoadMore
        // passes the field.
        maps.put("curPage", curPage + "");
        maps.put("pinpai", "");
        maps.put("startPrice", "0");
        maps.put("endPrice", "100000");
        maps.put("reBackClassesAndPinpais", "");
        if (isCategory == 1) {// 分类
            // Category search sends searchKey as the class with grade 3; the zone branch below
            // uses grade 1 against the same endpoint.
            maps.put("classes", searchKey);
            maps.put("grade", "3");
            // The request type tag 0 is the same in every branch, and the callbacks do not read
            // it.
            HttpUtils
                    .postHttpFinal(
                            maps,
                            HttpUtils.SEARCH_BY_CLASS_AND_GRADE_HOST, 0, this);
        } else if (isCategory == 0) {// 直接搜索
            maps.put("key", searchKey);
            maps.put("classes", "");
            HttpUtils
                    .postHttpFinal(
                            maps,
                            HttpUtils.SEARCH_BY_KEY_AND_AREAID_HOST, 0, this);
        } else {// 专区
            maps.put("classes", searchKey);
            maps.put("grade", "1");
            HttpUtils
                    .postHttpFinal(
                            maps,
                            HttpUtils.SEARCH_BY_CLASS_AND_GRADE_HOST, 0, this);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.cart_img:
                Intent intent = new Intent(this, MyCartActivity.class);
                startActivity(intent);
                break;
            case R.id.order_synthesize_layout:
                selectOrderMethod(SYNTHESIZE_TYPE);
                break;
            case R.id.order_count_layout:
                selectOrderMethod(COUNT_TYPE);
                break;
            case R.id.order_price_layout:
                // Flipping before sorting makes every click on the price tab reverse the
                // direction.
                isPriceDown = !isPriceDown;
                selectOrderMethod(PRICE_TYPE);
                break;
            case R.id.order_sift_layout:
                selectOrderMethod(SIFT_TYPE);
                break;
            // Reopens the search screen with the current text under the literal key "INTENT_NAME",
            // and with no text in zone mode; CLEAR_TOP brings back an existing SearchActivity in
            // the task and removes the screens above it.
            case R.id.search_edt:
                Intent sintent = new Intent(this, SearchActivity.class);
                if (isCategory == 1) {
                    sintent.putExtra("INTENT_NAME", categoryName);
                } else if (isCategory == 0) {
                    sintent.putExtra("INTENT_NAME", searchKey);
                }
                sintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(sintent);
                break;
            case R.id.delete_img:
                // The watcher never hides the icon, so clearing the text hides it here.
                searchEdt.setText("");
                deleteImg.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 排序
     *
     * @param type 四种type SYNTHESIZE_TYPE,COUNT_TYPE,PRICE_TYPE,SIFT_TYPE
     */
    private void selectOrderMethod(int type) {
        this.topType = type;
        // Every tab and icon is reset to default first, so only the one selected below ends up
        // highlighted.
        synthesizeTxt.setTextColor(getResources().getColor(
                R.color.main_font_color_def));
        countTxt.setTextColor(getResources().getColor(
                R.color.main_font_color_def));
        priceTxt.setTextColor(getResources().getColor(
                R.color.main_font_color_def));
        siftTxt.setTextColor(getResources().getColor(
                R.color.main_font_color_def));
        priceImg.setBackgroundResource(R.drawable.sanjiao_def);
        siftImg.setBackgroundResource(R.drawable.shaixuanqi_def);
        switch (type) {
            case SYNTHESIZE_TYPE:
                // The sorted list replaces data; the adapter sees it only when the MSG_CHANGE_SORT
                // message posted at the end is handled.
                data = ComparetorUtils.sortGoodsList(data, ComparetorUtils.UPTINE_DESCENDING_GOODS);
                synthesizeTxt.setTextColor(getResources().getColor(
                        R.color.main_font_color_press));
                break;
            case COUNT_TYPE:
                data = ComparetorUtils.sortGoodsList(data, ComparetorUtils.SALES_DESCENDING_GOODS);
                countTxt.setTextColor(getResources().getColor(
                        R.color.main_font_color_press));
                break;
            case PRICE_TYPE:
                priceTxt.setTextColor(getResources().getColor(
                        R.color.main_font_color_press));
                if (isPriceDown) {
                    data = ComparetorUtils.sortGoodsList(data, ComparetorUtils.PRICE_DESCENDING_GOODS);
                    priceImg.setBackgroundResource(R.drawable.sanjiao_down);
                } else {
                    data = ComparetorUtils.sortGoodsList(data, ComparetorUtils.PRICE_ASCENDING_GOODS);
                    priceImg.setBackgroundResource(R.drawable.sanjiao_up);
                }
                break;
            // The sift tab only changes the highlighting and leaves data in its current order.
            case SIFT_TYPE:
                siftTxt.setTextColor(getResources().getColor(
                        R.color.main_font_color_press));
                siftImg.setBackgroundResource(R.drawable.shaixuanqi_sel);
                break;
            default:
                break;
        }
        // The adapter update is posted as a message and applied in handleMessage rather than here.
        if (mHander != null) {
            mHander.sendEmptyMessage(MSG_CHANGE_SORT);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position indexes straight into data, the list last sorted and handed to the adapter.
        Intent intent = new Intent(this, GoodsDetailsActivity.class);
        intent.putExtra("intent_goods", data.get(position));
        startActivity(intent);
    }

    /**
     * Built with the no-argument Handler on the main thread, so handleMessage runs there; the
     * network callbacks only post messages, and all view work happens here.
     */
    private Handler mHander = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS: // 获取网络数据成功
                    // This checks the accumulated list, so the toast appears only while no page
                    // has produced any goods; otherwise the page counter advances and the current
                    // ordering is re-applied, which in turn refreshes the adapter.
                    if (data.size() == 0) {
                        ToastUtil.showToast("没有找到相对应的商品，请去搜搜其他的");
                    } else {
                        curPage++;
                        selectOrderMethod(topType);
                    }
                    // The success path passes 0 and the failure path 1 to end the load-more
                    // indicator.
                    refreshLayout.loadmoreFinish(0);
                    hideProgressBar();
                    break;
                case MSG_FAILD: // 获取网络数据失败
                    refreshLayout.loadmoreFinish(1);
                    hideProgressBar();
                    break;
                case MSG_CHANGE_SORT:
                    adapter.refrush(data);
                    break;
                default:
                    break;
            }
        }
    };
    private static final int MSG_SUCCESS = 200;
    private static final int MSG_FAILD = 210;
    private static final int MSG_CHANGE_SORT = 220;

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg, int type) {
        if (mHander != null) {
            mHander.sendEmptyMessage(MSG_FAILD);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccessData(String s, int type) {
        // A response without "items" adds nothing but still posts MSG_SUCCESS.
        Object items = JsonUtils.returnDatasJsontomap(s).get("items");
        if (items != null) {
            List<Map> jsons = JSON.parseArray(
                    items.toString(), Map.class);
            // Every field read here except iswxd must be present, since a missing key makes
            // toString throw NullPointerException; goodsInitCount, commentNum, salesNum and
            // goodsScore must also parse as int, or Integer.parseInt throws NumberFormatException.
            for (int i = 0; i < jsons.size(); i++) {
                GoodsBean bean = new GoodsBean();
                bean.setGoodsproductId(jsons.get(i).get("id").toString());
                // The image path is turned into a full URL at the 220 size through ImageUtils.
                bean.setGoods_image(ImageUtils.getImageURL(jsons.get(i)
                        .get("goodsImg").toString(), ImageUtils.IMG_TYPE_220));
                bean.setProductName(jsons.get(i).get("goodsName").toString());
                bean.setNewPrice(jsons.get(i).get("goodsInfoCostPrice")
                        .toString());
                int initCount = Integer.parseInt(jsons.get(i)
                        .get("goodsInitCount").toString());
                bean.setCount(initCount);
                bean.setGoodsDeno(jsons.get(i).get("goodsDeno").toString());
                bean.setGoods_id(jsons.get(i).get("skuId").toString());
                bean.setProductInfo(jsons.get(i).get("specDesc").toString());
                bean.setShopName(jsons.get(i).get("supplyerName").toString());
                bean.setNums(jsons.get(i).get("nums").toString());
                bean.setCommentNum(Integer.parseInt(jsons.get(i)
                        .get("commentNum").toString()));
                bean.setSalesNum(Integer.parseInt(jsons.get(i).get("salesNum")
                        .toString()));
                bean.setGoodsScore(Integer.parseInt(jsons.get(i)
                        .get("goodsScore").toString()));
                bean.setGoodsInfoStock(jsons.get(i).get("goodsInfoStock").toString());
                // Self-support is true only for "y" in either case: "Y" or "y" gives true, while
                // "n" or an absent key gives false.
                if (jsons.get(i).get("iswxd") != null) {
                    String isZY = jsons.get(i).get("iswxd").toString();
                    if (isZY != null && !isZY.equals("") && isZY.toLowerCase().equals("y")) {
                        bean.setSelfSupport(true);
                    } else {
                        bean.setSelfSupport(false);
                    }
                } else {
                    // 服务器无值
                    bean.setSelfSupport(false);
                }
                // Each item is marked selected and appended after the goods from earlier pages.
                bean.setIsSelect(true);
                data.add(bean);
            }
        }
        if (mHander != null) {
            mHander.sendEmptyMessage(MSG_SUCCESS);
        }
    }

    @Override
    public void onSuccessErrData(String status, String message, int type) {
        // The server's error message is shown, and the call then ends like a network failure.
        ToastUtil.showToast(message);
        if (mHander != null) {
            mHander.sendEmptyMessage(MSG_FAILD);
        }
    }

    /**
     * Pull-down is disabled in initUI; this only closes the indicator after 3000 ms without
     * loading anything.
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 千万别忘了告诉控件刷新完毕了哦！
                refreshLayout.refreshFinish(0);
            }
        }.sendEmptyMessageDelayed(0, 3000);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Requests the page held in curPage, which the handler advanced after the last successful
        // load.
        initData(curPage);
    }

    @Override
    public void startCartAnimation() {
        mAnimImageView.setVisibility(View.VISIBLE);
        mAnimImageView.startAnimation(mAnimation);
    }

}
