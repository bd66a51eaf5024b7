/*
 * Shows a three-level product category browser: a horizontal strip of top categories, a list of
 * their children and a grid of the next level. Loading chains through the HTTP callback: the first
 * request fills the strip, its success selects item 0 and requests that item's children for the
 * list, and that success in turn requests the grid. The POST_TYPE value sent with each request
 * comes back as the type argument, which tells onSuccessData and onSuccessErrData which level to
 * fill. Taps on the strip or list restart the chain from that level, while a grid tap opens the
 * search results screen.
 */
package com.qualelor.mall.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualelor.mall.MyApplication;
import com.qualelor.mall.R;
import com.qualelor.mall.bean.CategoryMenuBean;
import com.qualelor.mall.category.CategoryGridAdapter;
import com.qualelor.mall.category.CategoryHorozontalAdapter;
import com.qualelor.mall.category.CategoryListAdapter;
import com.qualelor.mall.home.SearchActivity;
import com.qualelor.mall.home.SearchResultActivity;
import com.qualelor.mall.parse.CategoryMenuHandler;
import com.qualelor.mall.utils.ComparetorUtils;
import com.qualelor.mall.utils.HttpUtils;
import com.qualelor.mall.utils.LogUtils;
import com.qualelor.mall.utils.ScreenUtil;
import com.qualelor.mall.utils.ToastUtil;
import com.qualelor.mall.view.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: CategoryFragment
 * @Description:商品类目提示类
 */
public class CategoryFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, HttpUtils.HttpFinalListenner {

    private View view;
    private EditText searchEdt;
    private TextView searchTxt;
    private ImageView deleteImg;
    private RelativeLayout titleLayout;
    private ListView listView;
    private GridView gridView;
    private HorizontalListView horizontalListView;
    /**
     * Each list is replaced wholesale when its level loads and then handed to its adapter through
     * refresh, so the field and the adapter hold the same new list.
     */
    private List<CategoryMenuBean> listData = new ArrayList<CategoryMenuBean>();
    private List<CategoryMenuBean> gridData = new ArrayList<CategoryMenuBean>();
    private List<CategoryMenuBean> horData = new ArrayList<CategoryMenuBean>();
    private CategoryListAdapter listAdapter;
    private CategoryGridAdapter gridAdapter;
    private CategoryHorozontalAdapter horozontalAdapter;
    private ImageView backImg;
    /**
     * Selected positions in the list and strip; a tap on the already selected position sends no
     * request, and -1 after an error makes any tap count as new.
     */
    private int index_list = 0;
    private int index_hor = 0;
    private ProgressBar bar;

    /**
     * Sent as id for the first load, where getData ignores it because that level is requested by
     * gradeId.
     */
    private static final String FRIST_MENU_ID = "0";
    /**
     * These values are passed to HttpUtils as the request type and handed back in every callback.
     */
    private static final int POST_TYPE_PARENT = 0x01;// 父类
    private static final int POST_TYPE_CHILD = 0x02;// 子类
    private static final int POST_TYPE_FIRST = 0x03;// 第一类
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtils.i("CategoryFragment");
        view = inflater.inflate(R.layout.main_fragment_category, container,
                false);
        // The request goes out before initUI builds the adapters, and onSuccessData uses those
        // adapters, so this order depends on the response arriving after onCreateView has run.
        getData(FRIST_MENU_ID, POST_TYPE_FIRST);
        initUI(view);
        return view;
    }

    /**
     * @param id id值
     * @param type 分类的类目
     * @return void 返回类型
     * @Description: 获取商品类目的菜单列表数据
     */
    private void getData(String id, int type) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The top level is requested by grade 1; lower levels are requested by their parent
        // category id.
        if (type == POST_TYPE_FIRST) {
            params.put("gradeId", "1");
        } else {
            params.put("parentId", id);
        }
        HttpUtils.postHttpFinal(params, HttpUtils.CATEGORY_HOST, type, this);
    }

    /**
     * @param view
     * @return void 返回类型
     * @Description: 主界面UI初始化
     */
    private void initUI(View view) {
        backImg = (ImageView) view.findViewById(R.id.back);
        backImg.setOnClickListener(this);
        backImg.setVisibility(View.GONE);
        searchEdt = (EditText) view.findViewById(R.id.search_edt);
        searchTxt = (TextView) view.findViewById(R.id.search_txt);
        // Not focusable, so a tap raises no keyboard and reaches onClick, which opens the search
        // screen instead.
        searchEdt.setFocusable(false);
        searchTxt.setVisibility(View.GONE);
        searchEdt.setOnClickListener(this);
        titleLayout = (RelativeLayout) view
                .findViewById(R.id.top_title_layout);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Margins of 20dp left and right and 8dp top and bottom are converted to pixels for the
        // current screen.
        int horizontalMargin = ScreenUtil.dip2px(getActivity(), 20.0F);
        int verticalMargin = ScreenUtil.dip2px(getActivity(), 8.0F);
        lp.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        titleLayout.setLayoutParams(lp);
        bar = (ProgressBar) view.findViewById(R.id.progressBar);

        deleteImg = (ImageView) view.findViewById(R.id.delete_img);
        deleteImg.setOnClickListener(this);
        deleteImg.setVisibility(View.GONE);

        listView = (ListView) view.findViewById(R.id.category_listview);
        listAdapter = new CategoryListAdapter(getActivity(), listData);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);

        gridView = (GridView) view.findViewById(R.id.category_gridview);
        gridAdapter = new CategoryGridAdapter(getActivity(), gridData);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);

        horizontalListView = (HorizontalListView) view
                .findViewById(R.id.category_HorizontalListView);
        horozontalAdapter = new CategoryHorozontalAdapter(getActivity(),
                horData);
        horizontalListView.setAdapter(horozontalAdapter);
        horizontalListView.setOnItemClickListener(this);
        // The bar stays up across the whole first-load chain and is hidden only when a level comes
        // back empty, the grid loads, or a request fails.
        showLoadProgressBar();
    }

    /**
     * @return void 返回类型
     * @Description: 显示加载进度条
     */
    private void showLoadProgressBar() {
        if (bar != null) {
            bar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @return void 返回类型
     * @Description: 隐藏加载进度条
     */
    private void hideLoadProgressBar() {
        if (bar != null) {
            bar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_edt:// 编辑框响应事件
                Intent i = new Intent(getActivity(), SearchActivity.class);
                i.putExtra("INTENT_NAME", "");
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(i);
                break;
            case R.id.delete_img:// 清空编辑框内容
                searchEdt.setText("");
                deleteImg.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    /**
     * @param key
     * @param categroyName
     *            类名称
     * @return void 返回类型
     * @Description: 搜索类目相应搜索项
     */
    private void gotoSearch(String key, String categroyName) {
        Intent intent = new Intent(getActivity(), SearchResultActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The category id, not its display name, goes in search_result_name; the name travels
        // separately in intent_category.
        intent.putExtra("search_result_name", key);
        intent.putExtra("intent_category", categroyName);
        intent.putExtra("intent_is_category", 1);
        getActivity().startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        switch (parent.getId()) {
            case R.id.category_HorizontalListView:
                // Picking a new top category moves the highlight and reloads the list, whose
                // success then reloads the grid.
                if (index_hor != position) {
                    showLoadProgressBar();
                    index_hor = position;
                    horozontalAdapter.setSelecctIndex(index_hor);
                    getData(horData.get(index_hor).getCatId(), POST_TYPE_PARENT);
                }
                break;
            case R.id.category_listview:
                // Picking a new list item reloads only the grid.
                if (index_list != position) {
                    showLoadProgressBar();
                    index_list = position;
                    listAdapter.selectIndex(index_list);
                    getData(listData.get(index_list).getCatId(),
                            POST_TYPE_CHILD);
                }
                break;
            case R.id.category_gridview:
                // Grid items load no further level; they open search results for that category.
                gotoSearch(gridData.get(position).getCatId(), gridData.get(position).getCatName());
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onSuccessData(String data, int type) {

        switch (type) {
            case POST_TYPE_CHILD:
                // The grid is the last level, so its load ends the chain and hides the bar.
                gridData.clear();
                gridData = ComparetorUtils.sortCategoryMenuBean(CategoryMenuHandler
                        .parse(data));
                gridAdapter.refresh(gridData);
                hideLoadProgressBar();
                break;
            case POST_TYPE_PARENT:
                listData.clear();
                listData = ComparetorUtils.sortCategoryMenuBean(CategoryMenuHandler
                        .parse(data));
                // After a new list arrives, its selection resets to item 0 and that item's
                // children are requested so the grid follows the new list; an empty list stops the
                // chain here.
                index_list = 0;
                listAdapter.selectIndex(index_list);
                listAdapter.refresh(listData);
                if (listData != null && listData.size() > 0) {
                    getData(listData.get(0).getCatId(), POST_TYPE_CHILD);
                } else {
                    hideLoadProgressBar();
                }
                break;
            case POST_TYPE_FIRST:
                horData.clear();
                horData = ComparetorUtils.sortCategoryMenuBean(CategoryMenuHandler
                        .parse(data));
                // Same reset for the strip: item 0 is selected and its children requested, or the
                // bar is hidden if no top categories came back.
                index_hor = 0;
                horozontalAdapter.setSelecctIndex(index_hor);
                horozontalAdapter.refresh(horData);
                if (horData != null && horData.size() > 0) {
                    getData(horData.get(0).getCatId(), POST_TYPE_PARENT);
                } else {
                    hideLoadProgressBar();
                }
                break;
            default:
                break;
        }
    }

    /**
     * On failure or error status the bar is hidden and the lists keep what they show; the level
     * that failed keeps no selected index, so tapping its item again asks once more.
     */
    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg, int type) {
        // Failures reuse the error-status path with an empty status and the app's network error
        // string as the message.
        onSuccessErrData("", MyApplication.getMyApplication().getString(R.string.network_err), type);
    }

    @Override
    public void onSuccessErrData(String status, String message, int type) {
        ToastUtil.showToast(message);
        hideLoadProgressBar();
        // A parent-type request is started by a strip selection and a child-type one by a list
        // selection, so the selector that started the failed request is the one reset; a failed
        // first load resets neither.
        if (type == POST_TYPE_PARENT) {
            index_hor = -1;
        } else if (type == POST_TYPE_CHILD) {
            index_list = -1;
        }
    }
}
