/*
 * Search screen with an edit box, a row of fixed hot keywords and a list of past searches read
 * from SearchDBHandler. A search can start from typed text, a hot keyword or a history item. Each
 * of these goes through goSearch, which saves the key, reloads the history, hides the keyboard and
 * opens SearchResultActivity, and then this screen finishes. The clear button empties both the
 * history list and the database. The edit box can be prefilled from the INTENT_NAME extra.
 */
package com.qualelor.mall.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualelor.mall.R;
import com.qualelor.mall.bean.SearchBean;
import com.qualelor.mall.db.SearchDBHandler;
import com.qualelor.mall.utils.TextViewUtils;
import com.qualelor.mall.view.HorizontalListView;
import com.qualelor.mall.view.OpenListView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Intent extra key for the text put into the edit box when the screen opens.
     */
    public static final String INTENT_NAME = "INTENT_NAME";

    private HorizontalListView hotHorListView;
    private OpenListView listView;
    private ImageView deleteImg;
    private TextView searchTxt;
    private EditText searchEdt;
    private SearchHotAdapter hotAdapter;
    private SearchAdapter adapter;
    private Button searchClearBtn;
    private ImageView backImg;
    private List<String> hosData = new ArrayList<String>();
    private List<SearchBean> searchHisData = new ArrayList<SearchBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        // Must run before initUI, which builds the adapters from hosData and searchHisData.
        initData();
        initUI();
    }

    private void initData() {
        String[] arr = new String[] { "白条鸭", "鸭血", "鸭翅", "鸭头", "鸡翅", "鸡腿" };
        for (int i = 0; i < arr.length; i++) {
            hosData.add(arr[i]);
        }
        // Replaces the empty starting list with every stored search.
        searchHisData = SearchDBHandler.getInstance().findAll();
    }

    private void initUI() {
        // Null when the caller sent no INTENT_NAME extra.
        String searchKey = getIntent().getStringExtra(INTENT_NAME);

        hotHorListView = (HorizontalListView) findViewById(R.id.search_header_HorListView);
        hotAdapter = new SearchHotAdapter(this, hosData);
        hotHorListView.setAdapter(hotAdapter);
        hotHorListView.setOnItemClickListener(this);

        searchClearBtn = (Button) findViewById(R.id.search_clear_btn);
        searchClearBtn.setOnClickListener(this);

        backImg = (ImageView) findViewById(R.id.back);
        backImg.setOnClickListener(this);

        deleteImg = (ImageView) findViewById(R.id.delete_img);
        deleteImg.setOnClickListener(this);
        // Hidden until the user types.
        deleteImg.setVisibility(View.GONE);

        searchEdt = (EditText) findViewById(R.id.search_edt);
        searchEdt.setFocusable(true);
        searchTxt = (TextView) findViewById(R.id.search_txt);
        searchTxt.setOnClickListener(this);
        searchEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The watcher only ever shows the icon, so deleting text by keyboard leaves it
                // visible; only a tap on it hides it.
                if (s.length() > 0) {
                    deleteImg.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Called after the watcher is added, so non-empty prefilled text shows the delete icon at
        // once.
        searchEdt.setText(searchKey);

        listView = (OpenListView) findViewById(R.id.listView);
        adapter = new SearchAdapter(this, searchHisData);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.search_txt:
                // An empty edit box still runs a search, with an empty key.
                if (TextViewUtils.checkTextIsEmpty(searchEdt)) {
                    goSearch(new SearchBean(""));
                } else {
                    goSearch(new SearchBean(searchEdt.getText().toString()));
                }
                // goSearch has already started the result screen, so closing here leaves only the
                // results on the stack.
                finish();
                break;
            case R.id.delete_img:
                searchEdt.setText("");
                deleteImg.setVisibility(View.GONE);
                break;
            case R.id.search_clear_btn:
                // Empties the shown list first and then the stored history.
                searchHisData.clear();
                adapter.notifyDataSetChanged();
                SearchDBHandler.getInstance().deleteALL();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Both lists share this listener; the parent's id tells which list was tapped, and
        // position indexes into that list's data.
        if (parent.getId() == R.id.search_header_HorListView) {
            goSearch(new SearchBean(hosData.get(position)));
        } else if (parent.getId() == R.id.listView) {
            goSearch(searchHisData.get(position));
        }
        // Every click that reaches this method closes the screen after the search starts.
        finish();
    }

    private void goSearch(SearchBean bean) {
        // The key is stored first, then the history is read back from the database before the
        // adapter is told to redraw.
        SearchDBHandler.getInstance().create(bean);
        searchHisData = SearchDBHandler.getInstance().findAll();
        adapter.notifyDataSetChanged();
        searchEdt.setText(bean.getSearch_Key());
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("search_result_name", bean.getSearch_Key());
        intent.putExtra("intent_category", "");
        // Here the category flag is sent as the boolean false.
        intent.putExtra("intent_is_category", false);
        intent.setClass(SearchActivity.this, SearchResultActivity.class);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard from the edit box before the result screen opens.
        imm.hideSoftInputFromWindow(searchEdt.getWindowToken(), 0);
        startActivity(intent);
    }
}
