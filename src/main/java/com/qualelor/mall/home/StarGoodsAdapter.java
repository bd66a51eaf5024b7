/*
 * Binds a list of GoodsBean rows to item views showing name, price, unit, info, cover image and a
 * low-stock note, with plus and minus buttons and a tappable quantity that write back into each
 * bean's count. Pressing add-to-cart posts an area check whose request type is the row index, and
 * the reply returns through the HttpFinalListenner callbacks below. A non-empty reply other than
 * "empty" becomes a handler message carrying that row, which rechecks stock, runs the optional
 * cart animation, broadcasts the count and then saves through HttpUtils. The adapter holds the
 * caller's list itself, and refrush replaces it.
 */
package com.qualelor.mall.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualelor.mall.R;
import com.qualelor.mall.bean.GoodsBean;
import com.qualelor.mall.fragment.HomeFragment;
import com.qualelor.mall.utils.Contants;
import com.qualelor.mall.utils.DialogUtils;
import com.qualelor.mall.utils.HttpUtils;
import com.qualelor.mall.utils.ToastUtil;
import com.qualelor.mall.view.SquareImageView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class StarGoodsAdapter extends BaseAdapter implements
		HttpUtils.HttpFinalListenner {

	public interface CartAnimationListen {
		public void startCartAnimation();
	}

	private static final int MSG_WHAT = 1000;
	private List<GoodsBean> data;
	private Context context;
	private Bitmap defaultBitmap = null;
	/**
	 * Row whose area-check reply the handler is serving (the reply's type carries the row); -1
	 * until the first press.
	 */
	private int selectPosition = -1;
	/**
	 * Set through setShowToast and only passed on to HttpUtils.clickAddCartAndSaveData.
	 */
	private boolean isToast = false;
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the adapter, and the cart steps happen there rather than in the HTTP callback.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_WHAT) {
				selectPosition = msg.arg1;

				// A null stock skips the limit; with stock "3" and count 5 it toasts and returns
				// before any animation, broadcast or save.
				if (data.get(selectPosition).getGoodsInfoStock() != null) {
					int stock = Integer.parseInt(data.get(selectPosition)
							.getGoodsInfoStock());
					if (data.get(selectPosition).getCount() > stock) {
						ToastUtil.showToast("库存不足");
						return;
					}
				}

				if (listen != null) {
					listen.startCartAnimation();
				}
				// The broadcast carries only this row's chosen count, not a cart total.
				Intent mi = new Intent("com.qualelor.mall.RECEIVE_CART");
				mi.putExtra("COUNT_RECEIVE_CART",
						data.get(selectPosition).getCount());
				context.sendBroadcast(mi);

				// Saving runs last, after the stock check has passed and the broadcast has gone
				// out.
				HttpUtils.clickAddCartAndSaveData(data, selectPosition, isToast);
			}
		}
	};
	private CartAnimationListen listen = null;

	public StarGoodsAdapter(Context context, List<GoodsBean> data) {
		this.context = context;
		this.data = data;
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.category_grid_item_def);
	}

	public void setShowToast(boolean showToast) {
		this.isToast = showToast;
	}

	public void setListen(CartAnimationListen listen) {
		this.listen = listen;
	}

	@Override
	public int getCount() {

		return data.size();
	}

	@Override
	public Object getItem(int position) {

		return data.get(position);
	}

	@Override
	public long getItemId(int position) {

		return data.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder holder;
		// A recycled view reuses the holder stored in its tag, so the findViewById lookups run
		// once per inflated view.
		if (convertView == null) {
			holder = new MyHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.star_goods_item, null);
			holder.icon = (SquareImageView) convertView
					.findViewById(R.id.star_item_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.star_item_name);
			holder.price = (TextView) convertView
					.findViewById(R.id.star_item_price);
			holder.addCart = (Button) convertView
					.findViewById(R.id.add_cart_btn);
			holder.addImg = (ImageView) convertView.findViewById(R.id.add_img);
			holder.subImg = (ImageView) convertView.findViewById(R.id.sub_img);
			holder.count = (EditText) convertView.findViewById(R.id.count_txt);
			holder.startType = (TextView) convertView
					.findViewById(R.id.star_item_type);
			holder.goodsInfoStock = (TextView) convertView
					.findViewById(R.id.Only_item_type);
			holder.info = (TextView) convertView
					.findViewById(R.id.star_item_info_txt);
			holder.ziYingImg = (ImageView) convertView
					.findViewById(R.id.ziying_img);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		final GoodsBean bean = data.get(position);
		holder.name.setText(bean.getProductName());
		holder.price.setText("¥" + bean.getNewPrice());
		// Drawing changes data: a count below 1, such as 0, is written back to the bean as 1.
		if (bean.getCount() < 1) {
			holder.count.setText("1");
			bean.setCount(1);
		} else {
			holder.count.setText("" + bean.getCount());
		}
		// Fresh listeners are attached on every bind, so a recycled view acts on the row it now
		// shows.
		holder.addImg.setOnClickListener(new MyOnClick(position));
		holder.subImg.setOnClickListener(new MyOnClick(position));
		holder.addCart.setOnClickListener(new MyOnClick(position));
		holder.count.setOnClickListener(new MyOnClick(position));

		holder.startType.setText("/" + bean.getGoodsDeno());

		holder.info.setText(bean.getProductInfo());

		// Images are cached on disk under the "hotsale/" folder from getCoverCachePath, and the
		// memory cache is tried first by URL.
		FinalBitmap fb = FinalBitmap.create(context);
		fb.configDiskCachePath(getCoverCachePath());
		String url = bean.getGoods_image();
		Bitmap cachedBitmap = null;
		boolean isCachedBitmap = false;
		if (fb != null && url != null) {
			if (isCachedBitmap && cachedBitmap != null) {
				cachedBitmap.recycle();
			}
			cachedBitmap = fb.getBitmapFromCache(url);
		}
		// Use the cached bitmap when available, otherwise load it asynchronously
		if (cachedBitmap != null) {
			holder.icon.setImageBitmap(cachedBitmap);
		} else {
			// On a cache miss the default bitmap is used both while loading and on failure.
			fb.configDisplayer(new CoverSimapleDisplayer());
			fb.display(holder.icon, url, defaultBitmap, defaultBitmap);
		}
		if (bean.isSelfSupport()) {
			holder.ziYingImg.setVisibility(View.VISIBLE);
		} else {
			holder.ziYingImg.setVisibility(View.GONE);
		}
		String goodsStock = bean.getGoodsInfoStock();
		try {
			if (goodsStock != null) {
				int stockNum = Integer.parseInt(goodsStock);
				// Stock below 1000 shows the remaining number followed by the unit, for example
				// stock "12" gives the number 12 plus the unit; 1000 or more, null or an
				// unparseable value hides the label.
				if (stockNum < 1000) {
					holder.goodsInfoStock.setVisibility(View.VISIBLE);
					holder.goodsInfoStock.setText("仅剩" + stockNum
							+ bean.getGoodsDeno());
				} else {
					holder.goodsInfoStock.setVisibility(View.GONE);
				}
			} else {
				holder.goodsInfoStock.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			holder.goodsInfoStock.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Each instance keeps the row index from the bind that created it and reads that row from the
	 * current list on click.
	 */
	private class MyOnClick implements View.OnClickListener {
		private int position = -1;

		public MyOnClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The ceiling is the stock when non-empty and 999 otherwise; with stock "5" and count
			// 5 a press changes nothing.
			case R.id.add_img:
				int num = data.get(position).getCount();
				int MAXNUM = 999;
				if (data.get(position).getGoodsInfoStock() != null
						&& !data.get(position).getGoodsInfoStock().equals("")) {
					MAXNUM = Integer
							.parseInt(data.get(position).getGoodsInfoStock());
				}
				if (num < MAXNUM) {
					num++;
					data.get(position).setCount(num);
					notifyDataSetChanged();
				}
				break;
			// The floor is the bean's initial count, not 1, so minus cannot go below the starting
			// quantity.
			case R.id.sub_img:
				int sunNum = data.get(position).getCount();
				int initNum_sub = data.get(position).getInitCount();
				if (sunNum > initNum_sub) {
					sunNum--;
					data.get(position).setCount(sunNum);
					notifyDataSetChanged();
				}
				break;
			// Opens the shared input dialog prefilled with the current count.
			case R.id.count_txt:
				DialogUtils instance = DialogUtils.getInstance(context,
						R.layout.cart_item_dialog_layout);
				instance.setDialogCancel("取消");
				instance.setDialogOk("确定");
				instance.setDialogContant("请输入购买数量");
				instance.setText(data.get(position).getCount() + "");
				instance.setOnDialogClickListen(new DialogUtils.OnDialogClickListen() {

					@Override
					public void onOKClickListen() {
						// The entered text is read through a new DialogUtils.getInstance call
						// rather than the instance captured above.
						DialogUtils instance = DialogUtils.getInstance(
								context, R.layout.cart_item_dialog_layout);
						EditText et_dialog = instance.getText();
						String total_count = et_dialog.getText().toString()
								.trim();
						// Blank input keeps the old count, and so does a number too long for an int.
						if (total_count.length() > 0) {
							try {
								data.get(position).setCount(
										Integer.valueOf(total_count));
							} catch (NumberFormatException e) {
								ToastUtil.showToast("请输入购买数量");
							}
							notifyDataSetChanged();
						}
						DialogUtils.dismiss();
					}
				});
				// After showing, the soft keyboard is forced open so the number can be typed at
				// once.
				DialogUtils.getInstance(context).show();
				if (DialogUtils.dialog != null) {
					DialogUtils.dialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
				break;
			case R.id.add_cart_btn:
				Map<String, Object> map = new HashMap<String, Object>();
				// The goods id is sent with a trailing comma, and the area comes from
				// HomeFragment's city code.
				map.put("id", data.get(position).getGoods_id() + ",");
				map.put("areaId", HomeFragment.getCityCode());
				// The row index goes in as the request type so each reply names the row it belongs
				// to.
				HttpUtils
						.post2HttpFinal(map,
								HttpUtils.CHECKAREA,
								position, StarGoodsAdapter.this);
				selectPosition = position;
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg, int type) {
		ToastUtil.showToast("请求超时");
	}

	@Override
	public void onSuccessData(String s, int type) {
		// A null or empty reply is dropped silently; "empty" in any letter case means the goods
		// cannot be sent to this area.
		if (s != null && !s.equals("")) {
			if (s.toLowerCase().equals("empty")) {
				ToastUtil.showToast(R.string.goods_NO_isSend);
			} else {
				if (mHandler != null) {
					// arg1 carries the request type, which is the row index the handler uses.
					mHandler.obtainMessage(MSG_WHAT, type, 0).sendToTarget();
				}
			}
		}
	}

	@Override
	public void onSuccessErrData(String status, String message, int type) {
		ToastUtil.showToast("加入购物车失败");
	}

	private class MyHolder {
		private SquareImageView icon;
		private TextView name;
		private TextView info;
		private TextView price;
		private Button addCart;
		private ImageView addImg;
		private ImageView subImg;
		private ImageView ziYingImg;
		private EditText count;
		private TextView startType;
		private TextView goodsInfoStock;
	}

	/**
	 * A null list keeps the current data but still redraws.
	 */
	public void refrush(List<GoodsBean> goodsBeans) {
		if (goodsBeans != null) {
			data = goodsBeans;
		}
		notifyDataSetChanged();
	}

	/**
	 * Creates the cache folder if it is missing and returns the path with its trailing slash.
	 */
	private String getCoverCachePath() {
		String cacheString = Contants.BASE_PATH + "hotsale/";
		File file = new File(cacheString);
		if (!file.exists()) {
			file.mkdirs();
		}
		return cacheString;
	}
}
