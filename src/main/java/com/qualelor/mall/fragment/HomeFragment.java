/*
 * Runs the shop's home screen: a header with a rotating cover carousel and its dot indicator, four
 * shortcut entries and three advertisement images, placed above a grid of hot-selling goods inside
 * a pull-to-refresh layout. Creating the view sends two POST requests: type 1 for covers and ads,
 * and type 0 for hot goods. Both answers arrive in onSuccessData, which fills the shared lists and
 * posts messages to mHandler, and mHandler updates the views on the fragment's thread. A Timer
 * posts SWITCH_BANNER every three seconds to advance the carousel. It is started in onResume and
 * whenever the grid settles at the top, and stopped in onStop and while the user drags the grid.
 */
package com.qualelor.mall.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.qualelor.mall.MainActivity;
import com.qualelor.mall.R;
import com.qualelor.mall.bean.GoodsBean;
import com.qualelor.mall.category.GoodsDetailsActivity;
import com.qualelor.mall.home.CityNewActivity;
import com.qualelor.mall.home.CoverInfo;
import com.qualelor.mall.home.CoverViewPagerAdapter;
import com.qualelor.mall.home.HotGoodsAdapter;
import com.qualelor.mall.home.RegistEventActivity;
import com.qualelor.mall.home.SearchActivity;
import com.qualelor.mall.home.SearchResultActivity;
import com.qualelor.mall.home.WebEventActivity;
import com.qualelor.mall.login.LoginActivity;
import com.qualelor.mall.parse.CoverAndAdvertisementHandler;
import com.qualelor.mall.percenter.MyOrderActivity;
import com.qualelor.mall.province.CityModel;
import com.qualelor.mall.pullview.PullToRefreshLayout;
import com.qualelor.mall.utils.HttpUtils;
import com.qualelor.mall.utils.ImageUtils;
import com.qualelor.mall.utils.JsonUtils;
import com.qualelor.mall.utils.LogUtils;
import com.qualelor.mall.utils.ProgressDialogUtils;
import com.qualelor.mall.utils.ToastUtil;
import com.qualelor.mall.view.HeaderGridView;
import com.qualelor.mall.view.SquareImageView;
import com.qualelor.mall.view.ViewPagerCustomDuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalBitmap;

/**
 * The fragment itself receives the HTTP callbacks, pull gestures, carousel page changes, view
 * clicks and grid item clicks.
 */
public class HomeFragment extends Fragment implements HttpUtils.HttpFinalListenner, PullToRefreshLayout.OnRefreshListener, ViewPager.OnPageChangeListener, View.OnClickListener, AdapterView.OnItemClickListener {

	protected static final String TAG = HomeFragment.class.getSimpleName();

	private View view;

	/**
	 * Codes handled by mHandler; MSG_FAILD has no case of its own and falls to default.
	 */
	private static final int MSG_SUCCESS = 120;
	private static final int MSG_SUCCESS_COVER = 130;
	private static final int MSG_FAILD = 110;

	/**
	 * Static, so it holds the label of whichever instance last ran onCreateView.
	 */
	private static TextView cityTxt;
	private LinearLayout searchLayout;

	private View headerView;
	private ViewPagerCustomDuration coverViewPager;
	private CoverViewPagerAdapter coverViewPagerAdapter;

    /**
     * Replaced with a new list on each cover response rather than mutated; the adapter is then
     * handed the new list through refrush.
     */
    private List<CoverInfo> coverInfos = new ArrayList<CoverInfo>();

	// 封面页
	private LinearLayout coverSwitch;
	private HeaderGridView starListView;
	private PullToRefreshLayout refreshLayout;
	private HotGoodsAdapter adapter;

	private LinearLayout daily_special_layout;
	private LinearLayout daily_purchase_layout;
	private LinearLayout my_order_layout;
	private LinearLayout all_classification_layout;

	private ImageView daily_special_Img;
	private ImageView daily_purchase_Img;
	private ImageView my_order_Img;
	private ImageView all_classification_Img;

	private TextView daily_special_Txt;
    private TextView daily_purchase_Txt;
    private TextView my_order_Txt;
	private TextView all_classification_Txt;

	private SquareImageView gg_Img_1;
	private ImageView gg_Img_2;
	private ImageView gg_Img_3;

    /**
     * Each slot takes the first entry of its parsed ad list and stays null until the cover
     * response arrives; selectAdvertisement ignores a null slot.
     */
    private CoverInfo avcInfo1 = null;
    private CoverInfo avcInfo2 = null;
    private CoverInfo avcInfo3 = null;

	/**
	 * Used until onResume reads the saved city from preferences.
	 */
	private static String cityName = "郑州";

	/**
	 * Set in onResume; getCityCode falls back to its default while it is still null.
	 */
	private static SharedPreferences sp = null;

	public static final int SWITCH_BANNER = 100;

	private Timer mTimer = null;

	/**
	 * The same list object is given to HotGoodsAdapter and is cleared and refilled in place on
	 * every hot-goods response.
	 */
	private  List<GoodsBean> data = new ArrayList<GoodsBean>();
	/**
	 * True only while the user drags the grid with a finger; while it is set, timer ticks do not
	 * move the carousel.
	 */
	private boolean scrollFlag = false;

    /**
     * Created lazily by getInstance, but onCreateView overwrites it with this, so it points to the
     * instance that last built its view.
     */
    private static HomeFragment homeFragment;
	
	/**
	 * Created with the default Looper, so messages from the Timer thread and the HTTP callbacks
	 * are handled on the thread that built the fragment.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			System.gc();
			switch (msg.what) {
			case SWITCH_BANNER:
				if (!scrollFlag) {
					// Advances one page from any position except 0 and Integer.MAX_VALUE; from
					// those it jumps to coverInfos.size() * 100. For example, with 4 covers it
					// jumps to page 400, and onPageSelected maps that to dot 400 % 4 = 0.
					if (coverViewPager.getCurrentItem() != 0 && coverViewPager.getCurrentItem() != Integer.MAX_VALUE)
						coverViewPager.setCurrentItem(coverViewPager.getCurrentItem() + 1);
					else
						coverViewPager.setCurrentItem(coverInfos.size() * 100);
				}
				break;
			case MSG_SUCCESS:
				adapter.refrush(data);
				break;
			case MSG_SUCCESS_COVER:
				// The dots are rebuilt before the adapter gets the new covers, so
				// changeCoverSwitch below has a dot at index 0 to light.
				initCoverLayout();
				coverViewPagerAdapter.refrush(coverInfos);
				// The pager starts on the first cover (page 0, then coverInfos.size() * 100), so
				// dot 0 is lit.
				changeCoverSwitch(0);
								ProgressDialogUtils.cancelDialog();
				break;
			default:
				break;
			}
		}

	};
    public static HomeFragment getInstance(){
        if(homeFragment==null){
            homeFragment = new HomeFragment();
        }
        return homeFragment;
    }

	/**
	 * Clears the indicator and adds one unselected 20x20 pixel dot per cover, with margins in
	 * pixels. The ad images are loaded inside the loop, so an empty cover list loads none of them.
	 */
	private void initCoverLayout() {
		if(coverSwitch != null){
			coverSwitch.removeAllViewsInLayout();
		}
		for (int i = 0; i < coverInfos.size(); i++) {
			ImageView iv = new ImageView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
			params.setMargins(5, 5, 5, 5);
			iv.setLayoutParams(params);
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			iv.setImageResource(R.drawable.cover_unselected);
			// coverSwitch is normally set from headerView in onCreateView; this lookup in view
			// runs only when that reference is null.
			if (coverSwitch == null)
				coverSwitch = (LinearLayout) view.findViewById(R.id.coverSwitch);
			coverSwitch.addView(iv, i);
			loadAdvImg();
		}
	}

	/**
	 * Requires avcInfo1 to avcInfo3 to be non-null. Callers reach it only after the type 1
	 * response has filled coverInfos, and that response sets all three slots at the same time.
	 */
	private void loadAdvImg() {
		FinalBitmap fb = FinalBitmap.create(getActivity());
		fb.display(gg_Img_1, avcInfo1.getCover_Url());
		fb.display(gg_Img_2, avcInfo2.getCover_Url());
		fb.display(gg_Img_3, avcInfo3.getCover_Url());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Makes getInstance return this instance from now on.
		homeFragment = this;
		view = inflater.inflate(R.layout.main_fragment_home, container, false);

		// Inflated without a parent because it is added to the grid as a header view instead of
		// sitting in the fragment layout.
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_new_home_header, null);

		coverViewPager = (ViewPagerCustomDuration) headerView.findViewById(R.id.coverViewPage);
		coverViewPagerAdapter = new CoverViewPagerAdapter(CoverViewPagerAdapter.CLASS_TYPE_HOME, getActivity(), coverInfos);
		coverViewPager.setAdapter(coverViewPagerAdapter);
		coverViewPager.setOnPageChangeListener(this);
		coverSwitch = (LinearLayout) headerView.findViewById(R.id.coverSwitch);

		cityTxt = (TextView) view.findViewById(R.id.top_city);
		cityTxt.setOnClickListener(this);
		searchLayout = (LinearLayout) view.findViewById(R.id.top_title_layout);
		searchLayout.setOnClickListener(this);

		starListView = (HeaderGridView) view.findViewById(R.id.stars_goods_GridView);
		starListView.addHeaderView(headerView);
		refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		// Pull-down is turned off. onRefresh and onLoadMore only end the gesture after three
		// seconds and load nothing.
		refreshLayout.setCanPullDown(false);
		refreshLayout.setOnRefreshListener(this);
		adapter = new HotGoodsAdapter(getActivity(), data);
		starListView.setAdapter(adapter);
		starListView.setOnItemClickListener(this);
		// After a drag stops the timer, it restarts only when the grid comes to rest at the first
		// position, or in the next onResume.
		starListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					scrollFlag = false;
					// 判断滚动到底部
					if (starListView.getLastVisiblePosition() == (starListView.getCount() - 1)) {
					}
					// 判断滚动到顶部
					if (starListView.getFirstVisiblePosition() == 0) {
						// startTimer cancels any running timer first, so repeated idle events at
						// the top never stack timers.
						startTimer();
					}

					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					stopTimer();
					scrollFlag = true;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					scrollFlag = false;
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		daily_special_layout = (LinearLayout) headerView.findViewById(R.id.daily_special_layout);
		daily_purchase_layout = (LinearLayout) headerView.findViewById(R.id.daily_purchase_layout);
		my_order_layout = (LinearLayout) headerView.findViewById(R.id.my_order_layout);
		all_classification_layout = (LinearLayout) headerView.findViewById(R.id.all_classification_layout);

		daily_special_layout.setOnClickListener(this);
		daily_purchase_layout.setOnClickListener(this);
		my_order_layout.setOnClickListener(this);
		all_classification_layout.setOnClickListener(this);

		daily_special_Img = (ImageView) headerView.findViewById(R.id.daily_special_img);
		daily_purchase_Img = (ImageView) headerView.findViewById(R.id.daily_purchase_img);
		my_order_Img = (ImageView) headerView.findViewById(R.id.my_order_img);
		all_classification_Img = (ImageView) headerView.findViewById(R.id.all_classification_img);

		daily_special_Txt = (TextView) headerView.findViewById(R.id.daily_special_txt);
        daily_purchase_Txt = (TextView) headerView.findViewById(R.id.daily_purchase_txt);
        my_order_Txt = (TextView)headerView.findViewById(R.id.my_order_txt);
        all_classification_Txt = (TextView)headerView.findViewById(R.id.all_classification_txt);

		gg_Img_1 = (SquareImageView) headerView.findViewById(R.id.gg_1_img);
		gg_Img_2 = (ImageView) headerView.findViewById(R.id.gg_2_img);
		gg_Img_3 = (ImageView) headerView.findViewById(R.id.gg_3_img);

		gg_Img_1.setOnClickListener(this);
		gg_Img_2.setOnClickListener(this);
		gg_Img_3.setOnClickListener(this);

		// Runs each time the view is built, so recreating the view sends both requests again.
		initData();

		return view;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The cover request uses type 1 and the goods request uses type 0. The answers may arrive
		// in either order, and onSuccessData tells them apart only by that type.
		initCoverListData();
        HashMap<String,Object> params = new HashMap<String,Object>();
        HttpUtils.post2HttpFinal(params, HttpUtils.QUERY_FOR_HOT_SALE_HOST_NEW, 0, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// On return to the fragment, the dots are rebuilt if covers have already loaded.
		if(coverInfos.size() > 0){
			initCoverLayout();
		}
		// Mode 0 is the private mode. The city name falls back to the same default as the field.
		sp = getActivity().getSharedPreferences("qualelor_Table", 0);
		cityName = sp.getString("qualelor_city_name", "郑州");
		cityTxt.setText(cityName);
		startTimer();
	}

	/**
	 * The first tick comes after 1000 ms and the rest every 3000 ms. The TimerTask runs on the
	 * Timer's own thread, so it only posts a message and leaves the paging to mHandler.
	 */
	private void startTimer() {
		stopTimer();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(SWITCH_BANNER);
			}

		}, 1000, 3000);
	}

	/**
	 * A cancelled Timer cannot take new tasks, so the field is cleared and startTimer always
	 * builds a new one.
	 */
	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		stopTimer();
	}

	/**
	 * 获取封面数据
	 */
	private void initCoverListData() {
        HashMap<String,Object> params = new HashMap<String,Object>();
		HttpUtils.postHttpFinal(params, HttpUtils.HOME_INDEX_HOST, 1, HomeFragment.this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * 当滚动切换封面的时候
	 */
	@Override
	public void onPageSelected(int position) {
		// Maps the pager position onto a dot index. For example, with 5 covers, page 503 selects
		// dot 3.
		if (coverInfos != null && coverInfos.size() > 0) {
			changeCoverSwitch(position % coverInfos.size());
		}
	}

	/**
	 * 切换封页指示器
	 */
	private void changeCoverSwitch(int postion) {
		// Does nothing if the index has no dot, for example before the dots are built.
		if (coverSwitch != null) {
			View v = coverSwitch.getChildAt(postion);
			if (v != null && v instanceof ImageView) {
				ImageView iv = (ImageView) v;
				iv.setImageResource(R.drawable.cover_selected);
				// The tag holds the dot selected last time, so only one dot stays highlighted. On
				// the first selection the tag is empty, and a dot selected again stays lit.
				Object object = coverSwitch.getTag();
				if (object != null && object instanceof ImageView && object != iv) {
					((ImageView) object).setImageResource(R.drawable.cover_unselected);
				}
				coverSwitch.setTag(iv);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.daily_special_layout:
            gotoResultActivity(getString(R.string.daily_special));
			break;
		case R.id.daily_purchase_layout:
             gotoResultActivity("鸡翅");
			break;
		case R.id.my_order_layout:
			// The order screen opens only when MainActivity reports a login; otherwise the login
			// screen opens.
			if (MainActivity.getInstance().checkLogin()) {
				Intent orderIntent = new Intent(getActivity(), MyOrderActivity.class);
				getActivity().startActivity(orderIntent);
			} else {
				Intent login = new Intent(getActivity(), LoginActivity.class);
				getActivity().startActivity(login);
			}
			break;
		case R.id.all_classification_layout:
			MainActivity.getInstance().goHome(MainActivity.TAB_CATAGORY);
			break;
		case R.id.gg_1_img:
			selectAdvertisement(avcInfo1);
			break;
		case R.id.gg_2_img:
			selectAdvertisement(avcInfo2);
			break;
		case R.id.gg_3_img:
			selectAdvertisement(avcInfo3);
			break;
		case R.id.top_title_layout:
			Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
			searchIntent.putExtra("INTENT_NAME", "");
			searchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getActivity().startActivity(searchIntent);
			break;
		case R.id.top_city:
			Intent mIntent = new Intent(getActivity(), CityNewActivity.class);
			getActivity().startActivity(mIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * The scene type chooses the action, and a null scene type throws on equals. The goods case
	 * puts goodsproductId into goods_id and getGoods_Id into productInfo. An event URL that starts
	 * with "app", in any case, opens the registration screen, and any other URL opens the web
	 * screen. The store type has no action.
	 */
	private void selectAdvertisement(CoverInfo coverInfo) {
		if (coverInfo != null) {
			if (coverInfo.getSceneType().equals(CoverInfo.SCENE_TYPE_GOODSDETIAL)) {
				GoodsBean goodsBean = new GoodsBean();
				goodsBean.setGoods_id(coverInfo.getGoodsproductId());
				goodsBean.setProductInfo(coverInfo.getGoods_Id());
				gotoGoodsDetails(goodsBean);
			} else if (coverInfo.getSceneType().equals(CoverInfo.SCENE_TYPE_SEARCH)) {
				gotoResultActivity(coverInfo.getKeyWords());
			} else if (coverInfo.getSceneType().equals(CoverInfo.SCENE_TYPE_STORE)) {
			} else if (coverInfo.getSceneType().equals(CoverInfo.SCENE_TYPE_EVENT)) {
				if (coverInfo.getCoverWapUrl().toLowerCase().startsWith("app")) {
					gotoRegistEvent();
				} else {
					gotoWebEvent(coverInfo.getCoverWapUrl());
				}
			}
		}
	}

	/**
	 * 注册活动页
	 */
	private void gotoRegistEvent() {
		// With FLAG_ACTIVITY_CLEAR_TOP, an instance of the target already in the task is brought
		// forward and the activities above it are closed.
		Intent intent = new Intent(getActivity(), RegistEventActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getActivity().startActivity(intent);
	}

	/**
	 * web页
	 * 
	 * @param url
	 */
	private void gotoWebEvent(String url) {
		Intent intent = new Intent(getActivity(), WebEventActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("intent_web", url);
		getActivity().startActivity(intent);
	}

	/**
	 * 跳转到商品列表Activity
	 * 
	 * @param title
	 */
	private void gotoResultActivity(String title) {
		// Starts a plain keyword search: an empty category and 0 for the category flag.
		Intent mIntent = new Intent(getActivity(), SearchResultActivity.class);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mIntent.putExtra("search_result_name", title);
		mIntent.putExtra("intent_category", "");
		mIntent.putExtra("intent_is_category", 0);
		getActivity().startActivity(mIntent);
	}

	/*
	 * 切换城市
	 */
	public void changeCityName(CityModel cityModel) {
		// Needs sp, so onResume must have run at least once. commit writes both keys at once
		// before the requests are sent again. The city label itself is refreshed from the
		// preference in the next onResume.
		cityName = cityModel.getName();
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("qualelor_city_name", cityName);
		ed.putString("qualelor_city_code", cityModel.getCode());
		ed.commit();
		initData();
	}

	/**
	 * 返回当前选择的城市编码
	 */
	public static String getCityCode() {
		// Static, so other screens can read it; it returns "240" if preferences are not loaded yet
		// or hold no code.
		if (sp != null) {
			return sp.getString("qualelor_city_code", "240");
		} else {
			return "240";
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracts 2 from the grid position to index data; for example, position 2 opens the
		// first goods item.
		int index = position - 2;
		gotoGoodsDetails(data.get(index));
	}
	private void gotoGoodsDetails(GoodsBean goodsBean) {
		Intent mIntent = new Intent(getActivity(), GoodsDetailsActivity.class);
		mIntent.putExtra("intent_goods", goodsBean);
		getActivity().startActivity(mIntent);
	}

	/**
	 * Only ends the refresh, with result code 0, three seconds later.
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

		new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				refreshLayout.refreshFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 3000);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// After three seconds, ends load-more with code 0 when a network is available and 1 when
		// not.
		new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				// 千万别忘了告诉控件加载完毕了哦！
				if (HttpUtils.isNetWorkAvailable(getActivity())) {
					refreshLayout.loadmoreFinish(0);
				} else {
					refreshLayout.loadmoreFinish(1);
				}
			}
		}.sendEmptyMessageDelayed(0, 3000);
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg, int type) {
	}

	@Override
	public void onSuccessData(String data, int type) {
        // The response is a map keyed "0" to "n-1", and each value is a JSON array of goods maps;
        // with size 2, keys "0" and "1" are read. Entries without goodsInfoId are skipped. goodsId
        // and goodsInfoName must be present because toString is called on them, while the other
        // fields are optional.
        if(data != null && type == 0){
            this.data.clear();
        	  Map<String, Object> stringObjectMap = JsonUtils.jsonToMap(data);
              for(int i = 0 ; i<stringObjectMap.size();i++){
                  List<Map> maps = JSON.parseArray(stringObjectMap.get(i+"").toString(), Map.class);
                  for(int j =0;j<maps.size();j++){
                      Map map = maps.get(j);
                      if(map.get("goodsInfoId")!=null){
                          GoodsBean bean = new GoodsBean();
                          bean.setIsSelect(true);
                          bean.setGoods_id(map.get("goodsInfoId").toString());
                          bean.setGoodsproductId(map.get("goodsId").toString());
                          if(map.get("goodsInfoImgId")!=null){
                        	  bean.setGoods_image(ImageUtils.getImageURL(map.get("goodsInfoImgId").toString(), ImageUtils.IMG_TYPE_220));
                          }
                          bean.setProductName(map.get("goodsInfoName").toString());
                          if(map.get("goodsInfoPreferPrice")!=null) {
                              bean.setNewPrice(map.get("goodsInfoPreferPrice").toString());
                          }
				          if(map.get("goodsDeno")!=null) {
				        	  bean.setGoodsDeno(map.get("goodsDeno").toString());
    					  }
				          if(map.get("goodsInfoSubtitle")!=null) {
				        	  bean.setProductInfo(map.get("goodsInfoSubtitle").toString());
    					  }
                          this.data.add(bean);
                      }
                  }
                  // Posted once per group with a 10 ms delay, so the grid may redraw several times
                  // for one response.
                  if(mHandler != null){
                  	mHandler.sendEmptyMessageDelayed(MSG_SUCCESS, 10);
                  }
              }
        }else if(data != null && type == 1){
			LogUtils.i(data);
			Map<String, Object> map = JsonUtils.returnDatasJsontomap(data);
			// Each of newAvc1 to newAvc3 must parse to at least one entry, because get(0) is taken
			// from each list.
			coverInfos = CoverAndAdvertisementHandler.parse(map.get("newAvc").toString(), true);
			avcInfo1 = CoverAndAdvertisementHandler.parse(map.get("newAvc1").toString(), false)
					.get(0);
			avcInfo2 = CoverAndAdvertisementHandler.parse(map.get("newAvc2").toString(), false)
					.get(0);
			avcInfo3 = CoverAndAdvertisementHandler.parse(map.get("newAvc3").toString(), false)
					.get(0);
            if(mHandler != null){
            	mHandler.sendEmptyMessage(MSG_SUCCESS_COVER);
            }
        }
	}

	@Override
	public void onSuccessErrData(String state, String strMsg, int type) {
		// Only goods request errors (type 0) show a toast. MSG_FAILD falls to the handler's
		// default case, so the toast is the only visible result.
		if (type == 0) {
			ToastUtil.showToast(strMsg);
			if(mHandler != null){
				mHandler.sendEmptyMessage(MSG_FAILD);
			}
		}
	}

}
