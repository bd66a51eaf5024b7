/*
 * Binds each GoodsBean in mData to a recycled cart row and attaches listeners for the image, the
 * select box, the minus and plus buttons and the count field. A count change first needs an
 * available network. When MainActivity's checkLogin is true, a delta is posted to
 * SAVE_SHOPPING_CART, and the bean changes only in the success callback, which posts MSG_WHAT to
 * the listener's handler to redraw the count and totals. Otherwise the bean is changed at once and
 * written through DBCollectionManager. Both paths report the delta to ReceiveCart, and selection
 * changes go to the RemoveShopDao set through setRemoveShopDao.
 */
package com.qualelor.mall.cart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualelor.mall.MainActivity;
import com.qualelor.mall.MyApplication;
import com.qualelor.mall.R;
import com.qualelor.mall.bean.GoodsBean;
import com.qualelor.mall.bean.UserBean;
import com.qualelor.mall.category.GoodsDetailsActivity;
import com.qualelor.mall.db.DBCollectionManager;
import com.qualelor.mall.db.DBUserManager;
import com.qualelor.mall.fragment.CartFragment;
import com.qualelor.mall.fragment.HomeFragment;
import com.qualelor.mall.home.CoverSimapleDisplayer;
import com.qualelor.mall.io.CartCountDao;
import com.qualelor.mall.receiver.ReceiveCart;
import com.qualelor.mall.utils.Contants;
import com.qualelor.mall.utils.DialogUtils;
import com.qualelor.mall.utils.HttpUtils;
import com.qualelor.mall.utils.JsonUtils;
import com.qualelor.mall.utils.LogUtils;
import com.qualelor.mall.utils.ToastUtil;
import com.qualelor.mall.view.OpenListView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ShoppingItem2Adapter extends BaseAdapter {
	private List<GoodsBean> mData;
	private Context context;
	/**
	 * Decoded in the constructor and passed to FinalBitmap as both the loading image and the
	 * failure image for rows whose picture is not cached.
	 */
	private Bitmap defaultBitmap;
	/**
	 * Replaced by a new gift adapter each time a row with gifts is bound, so it refers only to the
	 * most recently bound row's gifts.
	 */
	private CartGiftAdapter cartgiftadapter;
	private final static int MSG_WHAT = 0x01;
	private FinalBitmap fb;
	private CartCountDao cartCountDao;
	/**
	 * Stays null until setRemoveShopDao is called, and MyOnClick skips the selection callback
	 * while it is null.
	 */
	private RemoveShopDao dao;

	private int index = 0;

	/**
	 * The list is kept by reference, so count and selection changes made here are visible to
	 * whoever supplied it.
	 */
	public ShoppingItem2Adapter(Context context, List<GoodsBean> data) {
		this.context = context;
		this.mData = data;
		if (defaultBitmap == null) {
			defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.category_grid_item_def);
		}

		fb = FinalBitmap.create(context);
	}

	public void setRemoveShopDao(RemoveShopDao dao) {
		this.dao = dao;
	}

	/**
	 * changeShopSelect receives whether every item is selected after the toggle, the bean's shop
	 * name in the shopId slot, and the row position.
	 */
	public interface RemoveShopDao {
		void removerShopListen(int position);

		void changeShopSelect(boolean isSelect, String shopId, int position);
	}

	public void setOnclickPosition(CartCountDao cartCountDao) {
		this.cartCountDao = cartCountDao;
	}

	/**
	 * Adds up the count of every bean: counts 2 and 3 give 5, and an empty list gives 0.
	 */
	private int getCartToatalCount() {
		int totalCount = 0;
		for (GoodsBean bean : mData) {
			totalCount += bean.getCount();
		}
		return totalCount;

	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	/**
	 * The id comes from GoodsBean's hashCode, so two beans with the same hash share an id.
	 */
	@Override
	public long getItemId(int position) {
		return mData.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A row is inflated only when no recycled view is offered, and its holder is kept as the
		// tag so later binds skip the findViewById calls.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.cart_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			viewHolder.et_goods_count = (TextView) convertView
					.findViewById(R.id.et_goods_count);
			viewHolder.iv_btn_gx2 = (ImageView) convertView
					.findViewById(R.id.iv_btn_gx2);
			viewHolder.cart_acountbox_sub = (ImageView) convertView
					.findViewById(R.id.cart_acountbox_sub);
			viewHolder.cart_acountbox_add = (ImageView) convertView
					.findViewById(R.id.cart_acountbox_add);
			viewHolder.tv_desc_info = (TextView) convertView
					.findViewById(R.id.tv_desc_info);
			viewHolder.iv_img = (ImageView) convertView
					.findViewById(R.id.iv_img);
			viewHolder.remaining_goods_count = (TextView) convertView
					.findViewById(R.id.remaining_goods_count);

			viewHolder.cartlist_item_unit = (TextView) convertView
					.findViewById(R.id.cartlist_item_type);
			viewHolder.tv_spec = (TextView) convertView
					.findViewById(R.id.tv_spec);
			viewHolder.ziying_img = (ImageView) convertView
					.findViewById(R.id.ziying_img);
			// 赠送商品列表
			viewHolder.cart_gift_listview1 = (OpenListView) convertView
					.findViewById(R.id.cart_gift_listview1);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every widget is set on every bind, because a recycled row still shows the previous
		// item's text, image and visibility.
		viewHolder.tv_price.setText("¥" + mData.get(position).getNewPrice());
		viewHolder.tv_desc_info.setText(mData.get(position).getProductName());
		viewHolder.cartlist_item_unit.setText("/"
				+ mData.get(position).getGoodsDeno());
		viewHolder.tv_spec.setText(mData.get(position).getProductInfo());

		String url = mData.get(position).getGoods_image();
		Bitmap bitmap = null;
		if (fb != null && url != null) {
			if (bitmap != null) {
				bitmap.recycle();
			}
			// A cache hit is shown synchronously; a miss falls through to fb.display, which loads
			// the image asynchronously with the default bitmap in place.
			bitmap = fb.getBitmapFromCache(url);
		}

		if (bitmap != null) {
			viewHolder.iv_img.setImageBitmap(bitmap);
		} else {
			fb.configDisplayer(new CoverSimapleDisplayer());
			fb.display(viewHolder.iv_img, url, defaultBitmap, defaultBitmap);
		}

		if (mData.get(position).isSelfSupport()) {
			viewHolder.ziying_img.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ziying_img.setVisibility(View.GONE);

		}
		// New listeners capture this bind's bean and position, replacing whatever the recycled row
		// carried.
		viewHolder.iv_img.setOnClickListener(new MyOnClick(mData.get(position),
				position));
		viewHolder.et_goods_count.setOnClickListener(new ADDListener(
				viewHolder.et_goods_count, position));
		// 减
		viewHolder.cart_acountbox_sub.setOnClickListener(new ADDListener(
				viewHolder.et_goods_count, position,
				viewHolder.cart_acountbox_sub, viewHolder.cart_acountbox_add));
		// 加
		viewHolder.cart_acountbox_add.setOnClickListener(new ADDListener(
				viewHolder.et_goods_count, position,
				viewHolder.cart_acountbox_sub, viewHolder.cart_acountbox_add));

		// The stock badge shows only for a non-empty stock below 500, so "12" with deno "件" reads
		// "仅剩12件" and "800" hides it. A non-empty stock must parse as an int, or parseInt throws.
		if (mData.get(position).getGoodsInfoStock() != null
				&& !mData.get(position).getGoodsInfoStock().equals("")
				&& Integer
						.parseInt(mData.get(position).getGoodsInfoStock()) < 500) {
			viewHolder.remaining_goods_count.setVisibility(View.VISIBLE);
			viewHolder.remaining_goods_count.setText("仅剩"
					+ mData.get(position).getGoodsInfoStock()
					+ mData.get(position).getGoodsDeno());
		} else {
			// INVISIBLE rather than GONE keeps the badge's space, so row height does not change
			// with stock.
			viewHolder.remaining_goods_count.setVisibility(View.INVISIBLE);

		}
		viewHolder.iv_btn_gx2.setOnClickListener(new MyOnClick(mData
				.get(position), position));

		if (mData.get(position).isSelect()) {
			viewHolder.iv_btn_gx2.setImageResource(R.drawable.gx2);
		} else {
			viewHolder.iv_btn_gx2.setImageResource(R.drawable.gx);
		}
		// Gifts get a fresh CartGiftAdapter per bind; with none, the nested list is removed from
		// layout.
		if (mData.get(position).getGigGoodsBeans() != null
				&& mData.get(position).getGigGoodsBeans().size() > 0) {
			cartgiftadapter = new CartGiftAdapter(context, mData.get(position)
					.getGigGoodsBeans());
			viewHolder.cart_gift_listview1.setVisibility(View.VISIBLE);
			viewHolder.cart_gift_listview1.setAdapter(cartgiftadapter);
		} else {
			viewHolder.cart_gift_listview1.setVisibility(View.GONE);
		}
		// ADDListener reads this text as the current count when clicked, so it must match the bean
		// after each bind.
		viewHolder.et_goods_count.setText(mData.get(position).getCount() + "");
		return convertView;
	}

	/**
	 * Builds the image cache directory under Contants.BASE_PATH, creating it when absent; the path
	 * is returned whether or not mkdirs succeeds.
	 */
	private String getCoverCachePath() {
		String cacheString = Contants.BASE_PATH + "image/";
		File file = new File(cacheString);
		if (!file.exists()) {
			file.mkdirs();
		}
		return cacheString;

	}

	/**
	 * One listener class serves both the product image and the select box, and the view id decides
	 * the action.
	 */
	private class MyOnClick implements View.OnClickListener {
		private GoodsBean bean;
		private int position;

		public MyOnClick(GoodsBean bean, int position) {
			this.bean = bean;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_img:
				// The details screen opens only while CartFragment reports its title-right state
				// as true.
				if (CartFragment.getTitleRightState()) {
					Intent mIntent = new Intent(context,
							GoodsDetailsActivity.class);
					mIntent.putExtra("intent_goods", bean);
					context.startActivity(mIntent);
				}
				break;
			case R.id.iv_btn_gx2:
				// The flag is toggled before checkIsAllSelectMehod runs, so the callback sees the
				// new state; the refresh then redraws the box image.
				bean.setIsSelect(!bean.isSelect());
				if (dao != null) {
					dao.changeShopSelect(checkIsAllSelectMehod(),
							bean.getShopName(), position);
				}
				refrush();
				break;
			}
		}
	}

	/**
	 * Swaps in the new list, then posts notifyDataSetChanged to a Handler on the calling thread,
	 * so the list redraws after the current message finishes; the thread needs a Looper.
	 */
	public void refrush(List<GoodsBean> mdata) {
		this.mData = mdata;
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}
	private void refrush() {
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * 加减转接
	 * 
	 */
	private class ADDListener implements View.OnClickListener {
		private TextView et = null;
		private int position;
		/**
		 * count and enteredCount are kept per listener, because the request callbacks read them after
		 * onClick has returned.
		 */
		private int count = 1, enteredCount = 1;
		private ImageView cart_acountbox_sub;
		private ImageView cart_acountbox_add;
		private FinalHttp http = null;
		/**
		 * Created with the listener during getView, so MSG_WHAT runs on the main thread; it
		 * rereads the bean's count by position instead of using count.
		 */
		private Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_WHAT:
					CartFragment.hideLoadProgressBar();
					et.setText(mData.get(position).getCount() + "");
					CartFragment.showCartTotalPrice();
					break;

				default:
					break;
				}
			};
		};

		/**
		 * Used for the minus and plus buttons, which need both button references to toggle
		 * clickability; the two-argument form serves the count field, where they stay null.
		 */
		public ADDListener(TextView et_goods_count, int position,
				ImageView sub, ImageView add) {
			this.et = et_goods_count;
			this.position = position;
			this.cart_acountbox_sub = sub;
			this.cart_acountbox_add = add;
		}

		public ADDListener(TextView et_goods_count, int position) {
			this.et = et_goods_count;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Count starts from the row's displayed text, not the bean, and the text must parse as
			// an integer.
			count = Integer.valueOf(et.getText().toString());
			switch (v.getId()) {
			case R.id.cart_acountbox_add:
				if (!HttpUtils.isNetWorkAvailable(MyApplication
						.getMyApplication())) {
					ToastUtil.showToast(R.string.network_err);
				} else if (MainActivity.getInstance().checkLogin()) {
					GoodsBean goodsBean = mData.get(position);
					// Count is first raised to the initial count, and the cap is 999 or the stock
					// if lower. Shown 2, initial 1, stock 3: count becomes 3 and goodsNum "1" is
					// sent. Shown 3 with stock 3 sends nothing.
					if (count < goodsBean.getInitCount()) {
						count = goodsBean.getInitCount();
					}
					int MAXNUM = 999;
					if (goodsBean.getGoodsInfoStock() != null
							&& !goodsBean.getGoodsInfoStock().equals("")
							&& Integer.parseInt(goodsBean.getGoodsInfoStock()) < 999) {
						MAXNUM = Integer.parseInt(goodsBean.getGoodsInfoStock());
					}
					if (count < MAXNUM) {
						count++;
						Map<String, Object> maps = new HashMap<String, Object>();
						if (maps != null && maps.size() > 0) {
							maps.clear();
						}
						UserBean userBean = DBUserManager.getInstance().find();
						if (userBean != null) {
							CartFragment.showLoadProgressBar();
							if (http == null)
								http = new FinalHttp();
							// The plus button stays disabled until the request succeeds or fails,
							// so taps cannot stack requests.
							cart_acountbox_add.setClickable(false);
							maps.put("userToken", userBean.getUserToken());
							maps.put("goodsInfoId", goodsBean.getGoods_id());
							maps.put("goodsNum", "1");
							maps.put("areaId", HomeFragment.getCityCode());
							AjaxParams params = new AjaxParams();
							params.put("params", JsonUtils.mapToJson(maps));
							http.post(HttpUtils.SAVE_SHOPPING_CART,
									params, new AjaxCallBack<String>() {

										@Override
										public void onSuccess(String s) {
											super.onSuccess(s);
											// count is the listener field set before posting, so
											// the bean takes the incremented value only after the
											// server accepts it.
											mData.get(position).setCount(count);
											ReceiveCart.getInstance()
													.setDetailsGoods(1);
											if(mHandler!=null){
											 mHandler.sendEmptyMessage(MSG_WHAT);
											}
											cart_acountbox_add.setClickable(true);
										}

										@Override
										public void onFailure(Throwable t,
												int errorNo, String strMsg) {
											super.onFailure(t, errorNo, strMsg);
											CartFragment.hideLoadProgressBar();
											cart_acountbox_add.setClickable(true);
											LogUtils.e("SAVE_SHOPPING_CART:+失败 ；"
													+ strMsg);
										}
									});
						}
					}
				} else {
					// Without login the plus path has no stock cap. If the incremented count is
					// still below the initial count, it jumps there: text 0 and initial 5 give
					// count 1, ReceiveCart gets 4, and count becomes 5.
					GoodsBean goodsBean = mData.get(position);
					count++;
					if (count < goodsBean.getInitCount()) {
						ReceiveCart.getInstance().setDetailsGoods(goodsBean.getInitCount() - count);
						count = goodsBean.getInitCount();
						mData.get(position).setCount(count);
						et.setText("" + count);
						DBCollectionManager.getInstance().upDate(
								mData.get(position));
						CartFragment.showCartTotalPrice();
						cart_acountbox_add.setClickable(true);
						break;
					}
					mData.get(position).setCount(count);
					et.setText("" + count);
					DBCollectionManager.getInstance().upDate(mData.get(position));
					ReceiveCart.getInstance().setDetailsGoods(1);
					CartFragment.showCartTotalPrice();
					cart_acountbox_add.setClickable(true);
				}
				
				break;
			case R.id.cart_acountbox_sub:
				if (!HttpUtils.isNetWorkAvailable(MyApplication
						.getMyApplication())) {
					ToastUtil.showToast(R.string.network_err);
				} else if (MainActivity.getInstance().checkLogin()) {
					// The decrement comes first, and nothing is sent once it would drop below the
					// initial count: shown 1 with initial 1 gives 0, so the request, the button
					// change and the bean are all skipped.
					count--;
					GoodsBean goodsBean = mData.get(position);
					if (count >= goodsBean.getInitCount()) {
						Map<String, Object> maps = new HashMap<String, Object>();
						if (maps != null && maps.size() > 0) {
							maps.clear();
						}
						UserBean userBean = DBUserManager.getInstance().find();
						if (userBean != null) {
							CartFragment.showLoadProgressBar();
							if (http == null)
								http = new FinalHttp();
							cart_acountbox_sub.setClickable(false);
							maps.put("userToken", userBean.getUserToken());
							maps.put("goodsInfoId", goodsBean.getGoods_id());
							// Both buttons send unit deltas, "1" or "-1", not the new total.
							maps.put("goodsNum", "-1");
							maps.put("areaId", HomeFragment.getCityCode());
							AjaxParams params = new AjaxParams();
							params.put("params", JsonUtils.mapToJson(maps));
							http.post(HttpUtils.SAVE_SHOPPING_CART,
									params, new AjaxCallBack<String>() {

										@Override
										public void onSuccess(String s) {
											super.onSuccess(s);
											mData.get(position).setCount(count);
											ReceiveCart.getInstance()
													.setDetailsGoods(-1);
											cart_acountbox_sub.setClickable(true);
											if(mHandler!=null){
											 mHandler.sendEmptyMessage(MSG_WHAT);
											}
										}

										@Override
										public void onFailure(Throwable t,
												int errorNo, String strMsg) {
											super.onFailure(t, errorNo, strMsg);
											CartFragment.hideLoadProgressBar();
											cart_acountbox_sub.setClickable(true);
											LogUtils.e("SAVE_SHOPPING_CART:-失败 ；"
													+ strMsg);
										}
									});
						}
					}
				} else {

					// Without login, a minus tap below the initial count changes nothing: no bean
					// update, no database write and no ReceiveCart call.
					GoodsBean goodsBean = mData.get(position);
					count--;
					if (count >= goodsBean.getInitCount()) {
						mData.get(position).setCount(count);
						et.setText("" + count);
						DBCollectionManager.getInstance().upDate(
								mData.get(position));
						ReceiveCart.getInstance().setDetailsGoods(-1);
						CartFragment.showCartTotalPrice();
						cart_acountbox_sub.setClickable(true);
					}

				}
				
				break;
			case R.id.et_goods_count:

				// The dialog comes from DialogUtils by context and layout, and the OK handler
				// fetches it again to read the EditText. count still holds the value parsed when
				// this click opened the dialog.
				final DialogUtils instance = DialogUtils.getInstance(context,
						R.layout.cart_item_dialog_layout);
				instance.setDialogCancel("取消");
				instance.setDialogOk("确定");
				instance.setDialogContant("请输入购买数量");
				instance.setText(mData.get(position).getCount() + "");
				instance.setOnDialogClickListen(new DialogUtils.OnDialogClickListen() {

					@Override
					public void onOKClickListen() {
						EditText et_dialog = DialogUtils.getInstance(context,
								R.layout.cart_item_dialog_layout).getText();
						String total_count = et_dialog.getText().toString()
								.trim();
						// An empty, non-numeric or over-long entry only shows a toast. Nothing is sent
						// or stored.
						if (TextUtils.isEmpty(total_count)
								|| total_count.length() == 0 || !total_count.matches("\\d{1,9}")) {
							ToastUtil.showToast("请输入数量");
						} else {
							if (!HttpUtils.isNetWorkAvailable(MyApplication
									.getMyApplication())) {
								ToastUtil.showToast(R.string.network_err);
							} else if (MainActivity.getInstance().checkLogin()) {
								GoodsBean goodsBean = mData.get(position);
								Map<String, Object> maps = new HashMap<String, Object>();
								if (maps != null && maps.size() > 0) {
									maps.clear();
								}
								UserBean userBean = DBUserManager.getInstance()
										.find();
								if (userBean != null) {
									CartFragment.showLoadProgressBar();
									if (http == null)
										http = new FinalHttp();
									// The entered amount is clamped to the range from the initial
									// count to the stock, when a stock is known. The server gets
									// the difference from the count read when the dialog opened.
									// Shown 3, entered 10,
									// stock 8: enteredCount is 8 and goodsNum is "5". The difference can
									// be zero or negative.
									if (Integer.valueOf(total_count) < goodsBean
											.getInitCount()) {
										enteredCount = goodsBean.getInitCount();
									} else if (!TextUtils.isEmpty(goodsBean.getGoodsInfoStock())
											&& Integer.valueOf(total_count) > Integer
											.parseInt(goodsBean.getGoodsInfoStock())) {
										enteredCount = Integer.parseInt(goodsBean
												.getGoodsInfoStock());
									} else {
										enteredCount = Integer.valueOf(total_count);
									}
									maps.put("userToken", userBean.getUserToken());
									maps.put("goodsInfoId", goodsBean.getGoods_id());
									maps.put("goodsNum", "" + (enteredCount - count));
									maps.put("areaId", HomeFragment.getCityCode());
									AjaxParams params = new AjaxParams();
									params.put("params", JsonUtils.mapToJson(maps));
									http.post(HttpUtils.SAVE_SHOPPING_CART,
											params, new AjaxCallBack<String>() {

												@Override
												public void onSuccess(String s) {
													super.onSuccess(s);
													mData.get(position)
															.setCount(enteredCount);
													ReceiveCart.getInstance()
															.setDetailsGoods(
																	enteredCount
																			- count);
													if(mHandler!=null){
													 mHandler.sendEmptyMessage(MSG_WHAT);
													}
												}

												// Unlike the button paths, no view was disabled
												// here, so failure only hides the progress bar and
												// logs.
												@Override
												public void onFailure(
														Throwable t, int errorNo,
														String strMsg) {
													super.onFailure(t, errorNo,
															strMsg);
													CartFragment.hideLoadProgressBar();
													LogUtils.i("SAVE_SHOPPING_CART:失败（editText）"
															+ strMsg);

												}
											});
								}
							} else {
								// Without login, the same clamping applies locally and the
								// difference goes to ReceiveCart: shown 4, entered 2, initial 1
								// gives enteredCount 2 and a delta of -2.
								if (Integer.valueOf(total_count) < mData.get(
										position).getInitCount()) {
									enteredCount = mData.get(position).getInitCount();
								} else if (!TextUtils.isEmpty(mData.get(position).getGoodsInfoStock())
										&& Integer.valueOf(total_count) > Integer
										.parseInt(mData.get(position)
												.getGoodsInfoStock())) {
									enteredCount = Integer.parseInt(mData
											.get(position).getGoodsInfoStock());
								} else {
									enteredCount = Integer.valueOf(total_count);
								}
								mData.get(position).setCount(enteredCount);
								et.setText("" + enteredCount);
								DBCollectionManager.getInstance().upDate(
										mData.get(position));
								ReceiveCart.getInstance()
										.setDetailsGoods(enteredCount - count);
								CartFragment.showCartTotalPrice();
							}

						}
					}
				});
				// The keyboard is forced visible only when the static dialog field is set after
				// show, so the entry field is ready for typing.
				DialogUtils.getInstance(context).show();
				if (DialogUtils.dialog != null) {
					DialogUtils.dialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				}
				break;
			}

		}
	}

	/**
	 * 列表项控件持有者
	 */
	private class ViewHolder {
		/**
		 * Each holder's views are found once when its row is inflated and reused for every later
		 * bind of that row.
		 */
		private TextView tv_price, et_goods_count, tv_desc_info,
				cartlist_item_unit, remaining_goods_count, tv_spec;
		private ImageView iv_btn_gx2, cart_acountbox_add, cart_acountbox_sub,
				iv_img, ziying_img;
		private OpenListView cart_gift_listview1;
		LinearLayout ll_iv_btn_gx2;

	}

	/**
	 * Stops at the first unselected bean and returns false; an empty list returns true.
	 */
	private boolean checkIsAllSelectMehod() {
		boolean isSelectAll = true;
		for (int i = 0; i < mData.size(); i++) {
			if (!mData.get(i).isSelect()) {
				isSelectAll = false;
				break;
			}
		}
		return isSelectAll;
	}
}
