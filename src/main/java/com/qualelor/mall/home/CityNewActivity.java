/*
 * Lets the user pick a city and hands the choice to HomeFragment.getInstance().changeCityName
 * before finishing. The list holds every city from the province data, sorted by the first letter
 * of its nameSort, with a letter sidebar that jumps to a group. A list header carries a fixed grid
 * of four cities and a label for the located city. The located city comes from a broadcast that
 * LocationService is started to send: the receiver reverse-geocodes it over HTTP and parse fills
 * the label. A separate overlay window shows the touched letter and is hidden again by a delayed
 * Runnable.
 */
package com.qualelor.mall.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelor.mall.MyApplication;
import com.qualelor.mall.R;
import com.qualelor.mall.fragment.HomeFragment;
import com.qualelor.mall.province.CityModel;
import com.qualelor.mall.province.ProvinceModel;
import com.qualelor.mall.server.LocationService;
import com.qualelor.mall.utils.HttpUtils;
import com.qualelor.mall.utils.ToastUtil;
import com.qualelor.mall.view.MyLetterListView;
import com.qualelor.mall.view.OpenGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CityNewActivity extends Activity {

	/**
	 * 字母索引列表
	 */
	private MyLetterListView letterListView;

	/**
	 * 存取所有城市名
	 */
	private ArrayList<CityModel> mCityNames;

	/**
	 * 展示城市List
	 */
	private ListView listView;

	/**
	 * Letter bubble, added to the WindowManager as its own window rather than to the layout, so
	 * onDestroy must remove it.
	 */
	private TextView overlay;
	/**
	 * Single Runnable instance that hides the overlay; reusing it lets removeCallbacks cancel a
	 * pending hide.
	 */
	private OverlayThread overlayThread;
	private Handler handler;

	/**
	 * 字母索引
	 */
	private HashMap<String, Integer> alphaIndexer;

	/**
	 * 字母表
	 */
	private String[] sections;

	/**
	 * 列表适配器
	 */
	private BaseAdapter listAdapter;
	private BaseAdapter gridAdapter;
	private OpenGridView gridView;
	private TextView locationCity;
	/**
	 * Filled by initData and read live by GridAdapter and CityGridOnItemClick; positions in the
	 * grid index straight into this list.
	 */
	private List<CityModel> gridData = new ArrayList<CityModel>();

	/** 定位 */
	private boolean isLocationSuccess = false;
	/**
	 * Set back to true on each failure path of the geocoding request and parse.
	 */
	boolean isFirstLoc = true;
	/**
	 * City from mCityNames whose name equals the geocoded city; stays null when nothing matches,
	 * and the location label then ignores taps.
	 */
	private CityModel cityModel = null;
	/** Null once it has unregistered itself. */
	private LocationBroadcastReceiver locationReceiver;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_city_activity);
		// initData runs first so the four grid cities exist before initUi attaches the grid
		// adapter.
		initData();
		initUi();
	}

	/**
	 * The four grid cities are built here with fixed codes and names, not looked up in the
	 * province data.
	 */
	private void initData() {
		CityModel city1 = new CityModel();
		city1.setCode("240");
		city1.setName("郑州市");
		gridData.add(city1);

		CityModel city2 = new CityModel();
		city2.setCode("5026");
		city2.setName("上海市");
		gridData.add(city2);

		CityModel city3 = new CityModel();
		city3.setCode("5025");
		city3.setName("北京市");
		gridData.add(city3);

		CityModel city4 = new CityModel();
		city4.setCode("490000001");
		city4.setName("南京市");
		gridData.add(city4);
	}

	private void initUi() {
	
		ImageView back_city = (ImageView)findViewById(R.id.back);
		back_city.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	
		// 头部
		View headView = LayoutInflater.from(this).inflate(R.layout.city_header, null);
		gridView = (OpenGridView) headView.findViewById(R.id.head_GridView);
		gridAdapter = new GridAdapter(this);
		gridView.setAdapter(gridAdapter);
		locationCity = (TextView) headView.findViewById(R.id.location_city);
		locationCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Both checks are needed: parse sets isLocationSuccess before it knows whether the
				// city matches a list entry, so cityModel can still be null.
				if (isLocationSuccess && cityModel != null){
					HomeFragment.getInstance().changeCityName(cityModel);
					finish();
				}
			}
		});
		gridView.setOnItemClickListener(new CityGridOnItemClick());

		listView = (ListView) findViewById(R.id.city_list);
		// The header is added before setAdapter below; older ListView versions accept
		// addHeaderView only before an adapter is set.
		listView.addHeaderView(headView);
		letterListView = (MyLetterListView) findViewById(R.id.cityLetterListView);
		mCityNames = getCityNames();
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		// The ListAdapter constructor replaces this map, so letter lookups use that map once
		// setAdapter has run.
		alphaIndexer = new HashMap<String, Integer>();
		handler = new Handler();
		overlayThread = new OverlayThread();
		// The overlay window must exist before any letter touch, since the letter listener uses
		// it.
		initOverlay();
		setAdapter(mCityNames);
		listView.setOnItemClickListener(new CityListOnItemClick());

		// 注册广播更新
		IntentFilter filter = new IntentFilter();
		// Same action string that onReceive checks before handling the intent.
		filter.addAction("com.qualelor.mall.server.LocationService");
		locationReceiver = new LocationBroadcastReceiver();
		// Registered before the service starts, so a broadcast sent as soon as it starts can still
		// be received.
		registerReceiver(locationReceiver, filter);

		// 启动定位服务
		Intent intent = new Intent();
		intent.setClass(this, LocationService.class);
		this.startService(intent);
	}

	/**
	 * Handles only the first matching broadcast: it starts geocoding, unregisters itself and
	 * clears the field so onDestroy does not unregister it again.
	 */
	private class LocationBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.qualelor.mall.server.LocationService")) {
				// Missing extras default to 0, and those coordinates are still sent to the
				// geocoder.
				double latitude = intent.getDoubleExtra("location_latitude", 0);
				double longitude= intent.getDoubleExtra("location_longitude", 0);
				getCityName(latitude, longitude);
				CityNewActivity.this.unregisterReceiver(this);
				locationReceiver = null;
			}
		}
	}

	// 定位成功获取城市
	private void getCityName(double latitude , double longitude) {
		// Builds the query with latitude first, for example 30.5 and 114.3 give
		// location=30.5,114.3, then sends it asynchronously; success goes to parse.
		FinalHttp fh = new FinalHttp();
		StringBuilder sb = new StringBuilder();
		sb.append(HttpUtils.host("http://api.map.baidu.com/geocoder?output=json&location="));
		sb.append(latitude);
		sb.append(",");
		sb.append(longitude);
		sb.append("&key=");
		sb.append("YOUR_BAIDU_API_KEY");
		String url = sb.toString();
		AjaxCallBack<String> call = new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				isFirstLoc = true;
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				parse(t);
			}

		};
		fh.get(url, call);
	}

	/**
	 * Expects a reply shaped as status plus result.addressComponent.city; a status other than OK
	 * or a missing key leaves the label unchanged.
	 */
	private void parse(String json) {
		try {
			String status;
			String content;
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject reply = (JSONObject) jsonParser.nextValue();
			status = reply.getString("status");
			if (status != null && status.equals("OK")) {
				// The label is set to the geocoded city even when no list entry matches it.
				isLocationSuccess = true;
				JSONObject result = reply.getJSONObject("result");
				JSONObject addressComponent = result.getJSONObject("addressComponent");
				content = addressComponent.getString("city");
				locationCity.setText(content);
				// Exact string match against the full list with no break, so if several entries
				// share the name the last one wins.
				for (CityModel city : mCityNames) {
					if (city.getName().equals(content)) {
						cityModel = city;
					}
				}
			} else {
				isFirstLoc = true;
			}
		} catch (JSONException e) {
			isFirstLoc = true;
		}
	}

	/**
	 * Flattens the provinces into one list of new CityModel copies holding only code, name and
	 * nameSort, then sorts them; Collections.sort is stable, so cities with the same initial keep
	 * province order.
	 */
	private ArrayList<CityModel> getCityNames() {
		ArrayList<CityModel> names = new ArrayList<CityModel>();
		List<ProvinceModel> provinceLits = MyApplication.getProvinceModels();
		for (int i = 0; i < provinceLits.size(); i++) {
			List<CityModel> cityLits = provinceLits.get(i).getCityList();
			for (CityModel cityModel : cityLits) {
				CityModel copy = new CityModel();
				copy.setCode(cityModel.getCode());
				copy.setName(cityModel.getName());
				copy.setNameSort(cityModel.getNameSort());
				names.add(copy);
			}
		}
		Collections.sort(names, new NameComparator());
		return names;
	}

	/**
	 * With a null list no adapter is set, and the letter index stays empty, so letter touches do
	 * nothing.
	 */
	private void setAdapter(List<CityModel> list) {
		if (list != null) {
			listAdapter = new ListAdapter(this, list);
			listView.setAdapter(listAdapter);
		}
	}

	private class LetterListViewListener implements
            MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters with no cities have no entry in the index and are ignored.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				// Index positions count from the first city, so the header rows are added: a first
				// B city at index 3 with one header selects row 4.
				listView.setSelection(position + listView.getHeaderViewsCount());
				// sections has a value at this index because the index only records positions
				// where sections was also filled.
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Cancelling the pending hide restarts the 1.5 second timer on each new letter.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}

	}

	// 设置overlay不可见
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	// 初始化汉语拼音首字母弹出提示框
	private void initOverlay() {
		// The window is not touchable and not focusable, so touches pass through to the list
		// beneath; it starts invisible.
		LayoutInflater inflater = LayoutInflater.from(this);
		overlay = (TextView) inflater.inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	/**
	 * The constructor records the first position of each nameSort run in alphaIndexer and
	 * sections; it relies on the sorted list keeping each key contiguous, or a later run
	 * overwrites the earlier position.
	 */
	private class ListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<CityModel> list;

		public ListAdapter(final Context context, final List<CityModel> list) {
			this.inflater = LayoutInflater.from(context);
			this.list = list;
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[list.size()];

			for (int i = 0; i < list.size(); i++) {
				// 当前汉语拼音首字母
				String currentStr = list.get(i).getNameSort();
				// 上一个汉语拼音首字母，如果不存在为" "
				String previewStr = (i - 1) >= 0 ? list.get(i - 1).getNameSort()
						: " ";
				// For nameSort values A, A, B the index becomes A to 0 and B to 2, and sections
				// becomes A, null, B.
				if (!previewStr.equals(currentStr)) {
					String name = list.get(i).getNameSort();
					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			}
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(final int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.city_list_item, null);
				holder = new ViewHolder();
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(list.get(position).getName());
			// Same run test as the constructor, so the letter header shows only on the first row
			// of each group; it is hidden otherwise because recycled rows may still show an old
			// letter.
			String currentStr = list.get(position).getNameSort();
			String previewStr = (position - 1) >= 0 ? list.get(position - 1).getNameSort() : " ";
			if (!previewStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ViewHolder {
			TextView alpha;
			TextView name;
		}

	}

	class CityListOnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view,
                                final int pos, final long id) {
			// pos counts the header row. The adapter returned here wraps the header, so getItem
			// maps pos to the right city; the header row itself has none.
			CityModel city = (CityModel) listView.getAdapter().getItem(
					pos);
			if (city == null) {
				return;
			}
			ToastUtil.showToast(city.getName());
			// The city is handed over before finish, so the home screen has it once this activity
			// closes.
			HomeFragment.getInstance().changeCityName(city);
			finish();
		}
	}

	/**
	 * Reads gridData directly instead of holding a copy, so changes to that list show after the
	 * grid redraws.
	 */
	private class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public GridAdapter(final Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return gridData.size();
		}

		@Override
		public Object getItem(final int position) {
			return gridData.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, View v,
                            final ViewGroup parent) {
			ViewHolder holder = null;
			if (v == null) {
				v = inflater.inflate(R.layout.city_grid_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) v.findViewById(R.id.city_grid_txt);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			holder.name.setText(gridData.get(position).getName());
			return v;
		}

		private class ViewHolder {
			TextView name;
		}
	}

	class CityGridOnItemClick implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// The grid has no header, so pos indexes gridData directly.
			ToastUtil.showToast(gridData.get(pos).getName());
			HomeFragment.getInstance().changeCityName(gridData.get(pos));
			finish();
        }
    }

	@Override
	protected void onDestroy() {
		// A view added through the WindowManager stays attached after the activity ends unless it
		// is removed.
		if (overlay != null) {
			WindowManager windowManager = (WindowManager) this
					.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(overlay);
		}
		// A location that never came leaves the receiver registered.
		if (locationReceiver != null) {
			unregisterReceiver(locationReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Compares only the first character of the lowercased, trimmed nameSort and returns 0 on ties,
	 * so nameSort must hold at least one non-space character or charAt throws.
	 */
	private static class NameComparator implements Comparator<CityModel> {

		@Override
		public int compare(final CityModel lhs, final CityModel rhs) {
			char c1 = lhs.getNameSort().toLowerCase().trim().charAt(0);
			char c2 = rhs.getNameSort().toLowerCase().trim().charAt(0);
			int result = 0;
			if (c1 > c2) {
				result = 1;
			} else if (c1 < c2) {
				result = -1;
			}
			return result;
		}
	}

}
