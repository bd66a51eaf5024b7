/*
 * Lists the user's saved goods and lets the user reorder them by sales or price through four
 * header tabs. The list is reloaded from the collection database each time the screen resumes, and
 * the title comes from the launching intent. selectOrderMethod resets every header, highlights the
 * chosen one and sorts the shared data list where needed. It then posts MSG_CHANGE_SORT so mHander
 * pushes data into the adapter. Tapping a row opens the goods detail screen for the item at that
 * position in data.
 */
package com.qualelor.mall.percenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelor.mall.R;
import com.qualelor.mall.bean.GoodsBean;
import com.qualelor.mall.category.GoodsDetailsActivity;
import com.qualelor.mall.db.DBCollectionManager;
import com.qualelor.mall.home.SearchResultAdapter;
import com.qualelor.mall.utils.ComparetorUtils;
import com.qualelor.mall.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String INTENT_NAME = "intent_name_result";

    private LinearLayout synthesizeLayout, countLayout, priceLayout, siftLayout;
    private TextView synthesizeTxt, countTxt, priceTxt, siftTxt;
    private ImageView priceImg, siftImg;

    private ListView listView;
    private SearchResultAdapter adapter;
    /**
     * Shared by the adapter, the sort code and onItemClick. It is reassigned on each reload and
     * sort, so row positions always refer to the latest list.
     */
    private List<GoodsBean> data = new ArrayList<GoodsBean>();

    private static final int SYNTHESIZE_TYPE = 0, COUNT_TYPE = 1, PRICE_TYPE = 2, SIFT_TYPE = 3;
    private static final int MSG_CHANGE_SORT = 220;
    /**
     * Flipped on every price tap; it starts false, so the first price tap sorts descending.
     */
    private boolean isPriceDown = false;//是否降序，默认升序

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_collection_activity);
        initUI();
    }

    private void initUI() {
        String title = getIntent().getStringExtra(INTENT_NAME);
        if (title == null) {
            finish();
        }
        setTopTitle(title);
        hideTopRight();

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
        // Created around the empty list; real items arrive in onResume.
        adapter.setShowToast(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Runs before any data is loaded, so at startup it only highlights the default synthesize
        // header.
        selectOrderMethod(SYNTHESIZE_TYPE);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Replaces the list with a fresh database read. The list is shown in the order the read
        // returns; the last chosen sort is not applied again here.
        data = DBCollectionManager.getInstance().findAll(2);
        LogUtils.i(data.size() + "------------------------***********");
        adapter.refrush(data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.order_synthesize_layout:
            selectOrderMethod(SYNTHESIZE_TYPE);
            break;
        case R.id.order_count_layout:
            selectOrderMethod(COUNT_TYPE);
            break;
        case R.id.order_price_layout:
            selectOrderMethod(PRICE_TYPE);
            break;
        case R.id.order_sift_layout:
            selectOrderMethod(SIFT_TYPE);
            break;
        }

    }

    private void selectOrderMethod(int type) {
        // Every header first goes back to its default colour and icon, so only the chosen one
        // stays highlighted.
        synthesizeTxt.setTextColor(getResources().getColor(R.color.main_font_color_def));
        countTxt.setTextColor(getResources().getColor(R.color.main_font_color_def));
        priceTxt.setTextColor(getResources().getColor(R.color.main_font_color_def));
        siftTxt.setTextColor(getResources().getColor(R.color.main_font_color_def));
        priceImg.setBackgroundResource(R.drawable.sanjiao_def);
        siftImg.setBackgroundResource(R.drawable.shaixuanqi_def);

        switch (type) {
        case SYNTHESIZE_TYPE:
            synthesizeTxt.setTextColor(getResources().getColor(R.color.main_font_color_press));
            // The synthesize choice only changes the highlight and leaves the current order
            // unchanged.
            break;
        case COUNT_TYPE:
            data = ComparetorUtils.sortGoodsList(data, ComparetorUtils.SALES_DESCENDING_GOODS);
            countTxt.setTextColor(getResources().getColor(R.color.main_font_color_press));
            break;
        case PRICE_TYPE:
            // Each tap toggles the direction. For example, the first tap turns false into true and
            // sorts by price descending with the down arrow, and the second tap sorts ascending
            // with the up arrow.
            isPriceDown = !isPriceDown;
            priceTxt.setTextColor(getResources().getColor(R.color.main_font_color_press));
            if (isPriceDown) {
                data = ComparetorUtils.sortGoodsList(data, ComparetorUtils.PRICE_DESCENDING_GOODS);
                priceImg.setBackgroundResource(R.drawable.sanjiao_down);
            } else {
                data = ComparetorUtils.sortGoodsList(data, ComparetorUtils.PRICE_ASCENDING_GOODS);
                priceImg.setBackgroundResource(R.drawable.sanjiao_up);
            }
            break;
        case SIFT_TYPE:
            // The sift choice only changes the highlight and icon; it does not filter or sort the
            // list.
            siftTxt.setTextColor(getResources().getColor(R.color.main_font_color_press));
            siftImg.setBackgroundResource(R.drawable.shaixuanqi_sel);
            break;
        }

        if (mHander != null) {
            // The adapter refresh is posted rather than called directly, so it runs on a later
            // pass of the handler's message loop with the newly assigned data.
            mHander.sendEmptyMessage(MSG_CHANGE_SORT);
        }
    }

    private Handler mHander = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case MSG_CHANGE_SORT:
                // Hands the current data reference to the adapter so the shown rows match what
                // onItemClick indexes.
                adapter.refrush(data);
                break;
            }
        }
    }

    ;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, GoodsDetailsActivity.class);
        // The goods object at the clicked row is passed under "intent_goods" to the detail screen.
        intent.putExtra("intent_goods", data.get(position));
        startActivity(intent);
    }
}
