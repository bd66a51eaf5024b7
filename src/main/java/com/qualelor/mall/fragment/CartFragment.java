/*
 * Shows the shopping cart. For a logged-in user it loads the cart from the SHOPPING_CART endpoint;
 * for a guest it reads the local database. The goods are grouped by supplier name into the static
 * `data` list that ShoppingItem1Adapter renders, and the total price, badge count and select-all
 * icons are kept in step with each item's selection flag. Network callbacks parse the responses
 * and then post messages to mHandler, which refreshes the list, prunes deleted goods or opens
 * ConfirmOrderActivity. The title text switches between a checkout bar and a delete bar, and
 * checkout and deletion both send comma-joined ids built from whichever goods are selected.
 */
package com.qualelor.mall.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.qualelor.mall.MainActivity;
import com.qualelor.mall.MyApplication;
import com.qualelor.mall.R;
import com.qualelor.mall.bean.CouponBean;
import com.qualelor.mall.bean.DeliveryBean;
import com.qualelor.mall.bean.GoodsBean;
import com.qualelor.mall.bean.OrderBean;
import com.qualelor.mall.bean.ShopBean;
import com.qualelor.mall.bean.UserBean;
import com.qualelor.mall.cart.ConfirmOrderActivity;
import com.qualelor.mall.cart.ShoppingItem1Adapter;
import com.qualelor.mall.db.DBCollectionManager;
import com.qualelor.mall.db.DBUserManager;
import com.qualelor.mall.io.CartCountDao;
import com.qualelor.mall.login.LoginActivity;
import com.qualelor.mall.receiver.ReceiveCart;
import com.qualelor.mall.utils.DialogUtils;
import com.qualelor.mall.utils.HttpUtils;
import com.qualelor.mall.utils.ImageUtils;
import com.qualelor.mall.utils.JsonUtils;
import com.qualelor.mall.utils.LogUtils;
import com.qualelor.mall.utils.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  购物车
 */
public class CartFragment extends Fragment implements View.OnClickListener,
        CartCountDao,ShoppingItem1Adapter.ShopSelectAllListen{
	/**
	 * Message codes handled by mHandler. MSG_WHAT refreshes the screen after a cart load,
	 * MSG_ORDER opens order confirmation, DEL_CART_WHAT prunes deleted goods, and MSG_ORDER_DEFEAT
	 * re-enables checkout after a failed SUB_ORDER call.
	 */
	private static final int MSG_WHAT=100;
	private static final int MSG_ORDER=101;
	private static final int DEL_CART_WHAT=102;
	private static final int MSG_ORDER_DEFEAT = 120;	
	private ListView cartItemlistview;
    private LinearLayout bottom_show;
	private LinearLayout bottom_show_1;
	private LinearLayout ll_iv_bottom_left_click;
	private ImageView iv_bottom_left_click;
	private ImageView iv_bottom_left_click1;
	private TextView tv_cart_btn;
	private TextView tv_cart_btn1;
	
	/**
	 * Static, like tv_bottom_total_price, bar and data, so the static helpers showCartTotalPrice,
	 * hideLoadProgressBar and getTitleRightState work without an instance. Its text ("编辑" or "完成")
	 * also serves as the edit-mode flag that several methods read.
	 */
	private static TextView cart_title_edit_right;
	private static TextView tv_bottom_total_price;
	private ShoppingItem1Adapter cartListAdapter;
	private ImageView image_left;
	private LinearLayout cart_none;
	/**
	 * The cart grouped by shop: each ShopBean's getShoppingDeleteBeans list holds that shop's
	 * goods. Every count, price and id string in this class comes from walking these lists and
	 * reading each GoodsBean's isSelect flag. Because it is static it outlives the fragment's
	 * view.
	 */
	private static List<ShopBean> data = new CopyOnWriteArrayList<ShopBean>();
	/**
	 * Set only by a successful SUB_ORDER response, to the first address whose isDefault is "1". It
	 * is reset to null at the start of each such response.
	 */
	private OrderBean orderbean= null;//添加收货地址
	private String shoppingCartId = "";//所有id  以“，”分开
	/**
	 * Comma-joined cart ids that SUB_ORDER returns in "scIds". They are passed on as the
	 * "shoppingCartId" extra.
	 */
	private String shoppingCartId_to_next = "";//当前要结算的id 以“，”分开
	/**
	 * Grows by one id and a comma for each goods row in the SUB_ORDER response, so a supplier can
	 * repeat, e.g. "7,7,". MSG_ORDER strips the final comma.
	 */
	private String supplyerId = "";//所有supplierId 以“，”分开
	private String newToken = "";//下层需要用到
	/**
	 * Goods parsed from the SUB_ORDER response and sent to ConfirmOrderActivity as a parcelable
	 * list. The cart load only clears it.
	 */
	private List<GoodsBean> data1 = new ArrayList<GoodsBean>();
	/**
	 * Scratch map that parseData uses to group goods by shop name before turning the groups into
	 * ShopBeans.
	 */
	private Map<String,List<GoodsBean>> goodsBeanMap = new HashMap<String,List<GoodsBean>>();
	/**
	 * Coupons from the cart response that can still be claimed. The same list is appended to every
	 * shop's coupon list.
	 */
	private ArrayList<CouponBean> couponbeans = new ArrayList<CouponBean>();
	
	private Context ctx;
	/**
	 * Goods collected by the delete dialog; a non-empty list means at least one item was selected
	 * for deletion.
	 */
	private List<GoodsBean> data_delete;

	private View view;
	private static ProgressBar bar;
	private List<ShopBean> localData;
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the fragment. Network callbacks post here so that list, price and badge updates happen in
	 * one place, and the progress bar is hidden for every message.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideLoadProgressBar();
			switch (msg.what) {

			case MSG_WHAT:
				showCartNone();
				hideLoadProgressBar();
				checkBottomLayout();
				showTotalPrice();
				// The badge receives the sum of quantities, not the number of goods lines.
				ReceiveCart.getInstance().setCartCunt(getCartToatalCount());
				cartListAdapter.refrush(data);
				break;
			case DEL_CART_WHAT:

				// Prunes a copy and then swaps it in. The goods lists built by parseData are
				// CopyOnWriteArrayLists whose iterators walk a snapshot, so removing the current
				// bean inside the loop does not throw, and the same holds for removing shops from
				// tmpData.
				List<ShopBean> tmpData = new CopyOnWriteArrayList<ShopBean>();
				tmpData.addAll(data);
				
				Iterator<ShopBean> iterator1 = tmpData.iterator();
				while (iterator1.hasNext()) {
					ShopBean shopBean = iterator1.next();
					List<GoodsBean> shoppingDeleteBeans = shopBean
							.getShoppingDeleteBeans();
					
					Iterator<GoodsBean> iterator = shoppingDeleteBeans
							.iterator();
					while (iterator.hasNext()) {
						GoodsBean bean = iterator.next();
						if (bean.isSelect()) {
							shoppingDeleteBeans.remove(bean);
						}
					}
					// A shop left with no goods is dropped. For example, a shop whose two goods
					// were both selected disappears from the list.
					if (shoppingDeleteBeans.size() == 0) {
						tmpData.remove(shopBean);
					}
				}
				// The static list is replaced by the pruned copy, and the adapter is handed the
				// same object.
				data = tmpData;
				showCartNone();
				ReceiveCart.getInstance().setCartCunt(getCartToatalCount());
				cartListAdapter.refrush(tmpData);
				ToastUtil.showToast("删除购物车成功");
				break;
			case MSG_ORDER:
				hideLoadProgressBar();
				Intent mIntent = new Intent(getActivity(), ConfirmOrderActivity.class);
				// Drops the trailing comma left by the SUB_ORDER parse, e.g. "7,7," becomes "7,7".
				// This relies on that parse having appended at least one id.
				supplyerId = supplyerId.substring(0, supplyerId.length() - 1);
				mIntent.putExtra("shoppingCartId", shoppingCartId_to_next);
				mIntent.putExtra("supplyerId", supplyerId);
				mIntent.putExtra("newToken", newToken);
				// Address extras are added only when a default address was found. orderbean is
				// only ever built for an isDefault of "1", so the last check holds whenever the
				// others do.
				if (orderbean != null && orderbean.getDeliveryBean() != null && orderbean.getDeliveryBean().getAddressId() != null
						&& orderbean.getDeliveryBean().getIsDefault().equals("1")){
					mIntent.putExtra("addressDetail", orderbean.getDeliveryBean().getAddressDetail());
					mIntent.putExtra("addressIsDefaultId", orderbean.getDeliveryBean().getAddressId());
					// The region id is looked up from the province, city and county names of the
					// default address.
					String aeraID = MyApplication.getMyApplication().getAeraID(orderbean.getDeliveryBean().getAddressProvince(),
							orderbean.getDeliveryBean().getAddressCity(),
							orderbean.getDeliveryBean().getAddressCounty());
					mIntent.putExtra("aeraID", aeraID);//默认地址id
				}
				// Sent only when the order response produced goods; data1 is declared as an
				// ArrayList, which the cast relies on.
				if (data1 != null && data1.size() > 0 && mHandler != null) {
					mIntent.putParcelableArrayListExtra("IntentDataToConfirmOrder",
							(ArrayList) data1);
				}
				startActivity(mIntent);
				break;
			case MSG_ORDER_DEFEAT:
				hideLoadProgressBar();
				// Checkout was disabled while SUB_ORDER was in flight, so it is re-enabled here.
				tv_cart_btn.setClickable(true);
				break;
			default:
				break;
			}

		}

	};
	private FinalHttp http=null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.i("CarFragment");
		view = inflater.inflate(R.layout.main_fragment_cart, container, false);
		// The existing static list is kept when there is one, so a recreated view shows the
		// previously loaded cart until onResume reloads it.
		if (data == null) {
			data = new CopyOnWriteArrayList<ShopBean>();
		}
		data_delete = new CopyOnWriteArrayList<GoodsBean>();
		// The static bar is reassigned on every inflate, so the static show and hide helpers act
		// on the current view's bar.
		bar = (ProgressBar) view.findViewById(R.id.progressBar);
		initUi();
		RigClickListener();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checkout is re-enabled whenever the screen resumes, whatever state an earlier request
		// left the button in.
		tv_cart_btn.setClickable(true);
		if (cartListAdapter == null) {
			cartListAdapter = new ShoppingItem1Adapter(getActivity(), data);
		}
		// The listeners are registered again on every resume, so the adapter's selection callbacks
		// (getPosition, onSelectAllListenning) reach this fragment.
		cartListAdapter.setOnclickPosition(this);
		cartListAdapter.setShopSelectAllListen(this);

		// Logged-in users get the server cart, which loads asynchronously. Guests get the database
		// cart synchronously, so only the guest branch can refresh the badge and list right away.
		if (MainActivity.getInstance().checkLogin()) {
			initDataFromNet();
		} else {
			this.initLocalData();
			ReceiveCart.getInstance().setCartCunt(getCartToatalCount());
			cartListAdapter.notifyDataSetChanged();
		}
		// For a logged-in user this reflects the old data, because the load has not finished;
		// MSG_WHAT calls it again afterwards.
		checkBottomLayout();

	}

	/**
	 * 从本地数据库获取
	 */
	private void initLocalData() {
		// Clearing here matters because parseData returns without clearing when the database gives
		// no goods; without it an empty database would leave the previous cart on screen.
		if (data != null && data.size() > 0) {
			data.clear();
		}
		parseLocalData();
		if (data != null && data.size() > 0) {
			cart_none.setVisibility(View.GONE);
			showTotalPrice();
		} else {
			cart_none.setVisibility(View.VISIBLE);
		}
	}

	private void checkBottomLayout() {
		// A title of "完成" means edit mode, where the delete bar bottom_show_1 replaces the
		// checkout bar.
		if (cart_title_edit_right.getText().toString().trim().equals("完成")) {// 底部布局

			bottom_show.setVisibility(View.GONE);
			bottom_show_1.setVisibility(View.VISIBLE);
			// Counts the goods of shops whose own flag is selected. The first goods of an
			// unselected shop sets the unchecked icon and skips the rest of that shop. The icon
			// turns checked only when every goods line was counted: shops A (2 goods, selected)
			// and B (1 goods, unselected) give 2 against 3, so it stays unchecked.
			if (data != null && data.size() > 0) {
				int count = 0;
				Iterator<ShopBean> iterator = data.iterator();
				while (iterator.hasNext()) {
					ShopBean shopBean = iterator.next();
					List<GoodsBean> shoppingDeleteBeans = shopBean
							.getShoppingDeleteBeans();
					Iterator<GoodsBean> iterator1 = shoppingDeleteBeans
							.iterator();
					while (iterator1.hasNext()) {
						GoodsBean goodsBean = iterator1.next();
						if (shopBean.isSelect()) {
							count++;
						} else {
							iv_bottom_left_click1
									.setImageResource(R.drawable.gx);
							break;
						}
					}

				}

				if (count == getgoodscount()) {
					
					iv_bottom_left_click1.setImageResource(R.drawable.gx2);
				}
			} else {
				// With an empty cart the bar is hidden completely.
				bottom_show_1.setVisibility(View.GONE);
			}

		} else {

			// Checkout mode applies the same counting rule, but to the checkout bar's icon.
			bottom_show.setVisibility(View.VISIBLE);
			bottom_show_1.setVisibility(View.GONE);
			if (data != null && data.size() > 0) {
				int count = 0;
				Iterator<ShopBean> iterator = data.iterator();
				while (iterator.hasNext()) {
					ShopBean shopBean = iterator.next();
					List<GoodsBean> shoppingDeleteBeans = shopBean
							.getShoppingDeleteBeans();
					Iterator<GoodsBean> iterator1 = shoppingDeleteBeans
							.iterator();
					while (iterator1.hasNext()) {
						GoodsBean goodsBean = iterator1.next();
						if (shopBean.isSelect()) {
							count++;
						} else {

							iv_bottom_left_click.setImageResource(R.drawable.gx);
							break;
						}
					}
				}
				 if (count == getgoodscount()) {
					 iv_bottom_left_click.setImageResource(R.drawable.gx2);
				}

			} else {
				bottom_show.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Counts goods lines, not quantities: one line with quantity 5 adds 1. Compare
	 * getCartToatalCount, which adds quantities.
	 */
	public int getgoodscount() {
		int count = 0;

		Iterator<ShopBean> iterator = data.iterator();
		while (iterator.hasNext()) {
			ShopBean shopBean = iterator.next();
			List<GoodsBean> shoppingDeleteBeans = shopBean
					.getShoppingDeleteBeans();
			Iterator<GoodsBean> iterator1 = shoppingDeleteBeans.iterator();
			while (iterator1.hasNext()) {
				GoodsBean goodsBean = iterator1.next();
				count++;
			}
		}

		return count;
	}

	private void showCartNone() {

		if (data != null && data.size() > 0) {

			cart_none.setVisibility(View.GONE);
		} else {
			cart_none.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The null guard covers calls made before any view has been inflated.
	 */
	public static void showLoadProgressBar() {
		if (bar != null) {
			bar.setVisibility(View.VISIBLE);
		}
	}

	public static void hideLoadProgressBar() {
		if (bar != null) {
			bar.setVisibility(View.GONE);
		}
	}

	/**
	 * True when the title reads "编辑", that is, when the screen is not in edit mode.
	 */
	public static boolean getTitleRightState() {
		return cart_title_edit_right.getText().toString().trim().equals("编辑");
	}

	private void initUi() {
		cartItemlistview = (ListView) view.findViewById(R.id.cart_pager_listview);
		// The adapter shares the static data list, so changes to the flags in data show after a
		// refresh.
		cartListAdapter = new ShoppingItem1Adapter(getActivity(), data);
		cartItemlistview.setAdapter(cartListAdapter);
		
		cart_title_edit_right = (TextView) view.findViewById(R.id.cart_title_edit_right);
		
		ll_iv_bottom_left_click = (LinearLayout) view.findViewById(R.id.ll_iv_bottom_left_click);
		
		iv_bottom_left_click = (ImageView) view.findViewById(R.id.iv_bottom_left_click);
		// Starts selected because parseData marks every shop and goods item as selected, so the
		// first tap on this toggle deselects everything.
		iv_bottom_left_click.setSelected(true);
		tv_bottom_total_price = (TextView) view.findViewById(R.id.tv_bottom_total_price);
		tv_cart_btn1 = (TextView) view.findViewById(R.id.tv_cart_btn1);
		iv_bottom_left_click1 = (ImageView) view.findViewById(R.id.iv_bottom_left_click1);
		tv_cart_btn = (TextView) view.findViewById(R.id.tv_cart_btn);
		bottom_show = (LinearLayout) view.findViewById(R.id.bottom_show);
		bottom_show_1 = (LinearLayout) view.findViewById(R.id.bottom_show_1);
		
		image_left = (ImageView) view.findViewById(R.id.image_left);
		// The back button is hidden by default; showTopLeftBtn can reveal it.
		hideTopLeftBtn();
		
		cart_none = (LinearLayout) view.findViewById(R.id.cart_none);
	}

	/**
	 * 显示总价
	 */
	private void showTotalPrice() {
		// With an empty cart the previous total text is left as it was.
		if (data != null && data.size() > 0) {
			tv_bottom_total_price.setText("总计：¥" + getStrCalTotalPrice());
		}
	}

	public void hideTopLeftBtn() {
		if (image_left != null) {
			image_left.setVisibility(View.GONE);
		}
	}

	public void showTopLeftBtn() {
		if (image_left != null) {
			image_left.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 网络获取数据
	 */
	private void initDataFromNet() {
		Map<String, Object> maps = new HashMap<String, Object>();
		// Without a network only a toast is shown, and the cart keeps whatever it already held.
		if (!HttpUtils.isNetWorkAvailable(MyApplication.getMyApplication())) {
			ToastUtil.showToast(R.string.network_err);
		} else {
			// The shared client is created lazily. The retry count of 3 and the 10000 ms timeout
			// apply only when this path creates it; the checkout and delete paths create it
			// without them.
			if (http == null) {
				http = new FinalHttp();
				http.configRequestExecutionRetryCount(3);
				http.configTimeout(10000);
			}
		
			if (maps != null && maps.size() > 0) {
				maps.clear();
			}

			
			final UserBean userBean = DBUserManager.getInstance().find();
			// The request is sent only when a user row exists. Otherwise nothing happens and no
			// progress bar appears.
			if (userBean != null) {
				maps.put("userToken", userBean.getUserToken());
				
				maps.put("areaId", HomeFragment.getCityCode());
				AjaxParams params = new AjaxParams();
				params.put("params", JsonUtils.mapToJson(maps));
				showLoadProgressBar();
				// Checkout stays disabled while the load runs. onFailure and a success that
				// contains goods re-enable it.
				tv_cart_btn.setClickable(false);
				
				http.post(HttpUtils.SHOPPING_CART, params,
						new AjaxCallBack<String>() {
							public void onSuccess(String s) {
								super.onSuccess(s);
								// Old data is cleared before the response code is checked, so a
								// non-200 response leaves the cart empty.
								if (data != null && data.size() > 0) {
									data.clear();
								}
								if (goodsBeanMap != null && goodsBeanMap.size() > 0) {
									goodsBeanMap.clear();
								}
								Map<String, Object> stringObjectMap = JsonUtils
										.jsonToMap(s);

								if (stringObjectMap != null
										&& stringObjectMap.get("returnCode") != null
										&& Integer.parseInt(stringObjectMap.get(
												"returnCode").toString()) == 200) {
									String returnData = "";
									if (stringObjectMap.get("returnData") != null) {
										returnData = stringObjectMap.get("returnData").toString();
									}

									// Goods are collected flat here and grouped by shop in
									// parseData afterwards.
									List<GoodsBean> tmpData = new CopyOnWriteArrayList<GoodsBean>();
									try {
										Map<String, Object> goodsMap = JsonUtils.jsonToMap(returnData);
										// When the response has no "goods", tmpData stays empty
										// and the empty-cart branch further down runs.
										if (goodsMap.get("goods") != null) {
											if (tmpData != null && tmpData.size() > 0) {
												tmpData.clear();
											}
										String goods = goodsMap.get("goods")
													.toString();
										// "coupon" and "lcou" are read before any goods. If either
										// is missing, the resulting exception goes to the outer
										// catch while tmpData is still empty.
										String couponArray = goodsMap.get("coupon").toString();
										String lcou = goodsMap.get("lcou").toString(); 
										Map<String, Object> lcouMap = JsonUtils
												.jsonToMap(lcou);
										 String suppname = ""; 
										 if(lcouMap.get("suppname") != null){			
											 suppname=lcouMap.get("suppname").toString();
										 }
											
											// "goods" is an object whose keys each hold an array
											// of cart rows; the keys are used only to look up
											// those arrays.
											Map<String, Object> goodsMap1 = JsonUtils
													.jsonToMap(goods);
											
											if (goodsMap != null) {
												Set<String> strings = goodsMap1
														.keySet();
												GoodsBean bean;
												Map<String, Object> goodsProduct_pre;
												String goodsKey = null;
												// 哈希表遍历
												Iterator<String> it = strings
														.iterator();
												
												if (data1 != null && data1.size() > 0) {
													data1.clear();
												}
												while (it.hasNext()) {
													goodsKey = it.next();
													// A JSONException inside one key's array stops only
													// the remaining rows of that key, and the other keys
													// are still read. Other exception types, such as
													// calling toString on a missing field, escape to the
													// outer catch.
													try {
														JSONArray goodsRows = new JSONArray(goodsMap1.get(goodsKey).toString());
														JSONObject goodsRow = null;
														for (int i = 0; i < goodsRows
																.length(); i++) {
															goodsRow = goodsRows.getJSONObject(i);
															goodsProduct_pre = JsonUtils
																	.jsonToMap(goodsRow.getString("goodsProduct"));
															
															String goodsInfoImgId = goodsProduct_pre
																	.get("goodsInfoImgId")
																	.toString();
															// The image id is converted into a URL at size
															// IMG_TYPE_220.
															goodsInfoImgId = ImageUtils.getImageURL(goodsInfoImgId, ImageUtils.IMG_TYPE_220);
															bean = new GoodsBean();
															bean.setGoods_image(goodsInfoImgId);
															bean.setProductName(goodsProduct_pre
																	.get("goodsInfoName").toString());
															bean.setNewPrice(""
																	+ goodsProduct_pre.get("goodsInfoPreferPrice"));
															
															bean.setCount(goodsRow.getInt("goodsNum"));
															bean.setShoppingCartId(goodsRow.get("shoppingCartId").toString());
															bean.setGoods_id(goodsRow	.getString("goodsInfoId"));
															bean.setInitCount(Integer.parseInt(goodsRow.get("goodsInitCount").toString()));

															bean.setGoodsproductId(goodsProduct_pre.get("goodsId").toString());//具体的品ID用于下单购买用
															bean.setGoodsDeno(goodsProduct_pre.get("goodsDeno").toString());//具体商品的品名	
															
															// optString returns "" for a missing field, so a
															// missing iswxd means not self-supported. Both "Y"
															// and "y" count as self-supported.
															if(goodsRow.optString("iswxd").toLowerCase().equals("y")){
																bean.setSelfSupport(true);
															}else{
															bean.setSelfSupport(false);
															}
															
															bean.setGoodsInfoStock(goodsProduct_pre.get("goodsInfoStock").toString());
															
															if (goodsProduct_pre.get("supplyName") == null) {
																bean.setShopName("");
															} else {
																bean.setShopName(goodsProduct_pre
																		.get("supplyName")
																		.toString());
															}
															bean.setProductInfo(goodsProduct_pre
																	.get("specDesc").toString());
															// Every loaded item starts selected, which matches
															// the initially selected select-all icon.
															bean.setIsSelect(true);
															tmpData.add(bean);
														}
													} catch (JSONException e) {
														LogUtils.e("SHOPPING_CART JSONException:"+e.getMessage());
														e.printStackTrace();
													}
												}
												LogUtils.i("SHOPPING_CART：成功！");
												
												//赠品
												GoodsBean giftBean;
												
												// Each coupon entry's "id" is compared with the cart
												// goods ids, and each gift in its "item" array is
												// attached to every matching cart row. For example,
												// entry id "55" with one gift and one cart row for
												// goods 55 gives that row one gift bean.
												JSONArray jsonarray = new JSONArray(couponArray);
												for(int i = 0; i < jsonarray.length(); i++){
													JSONObject couponEntry = jsonarray.getJSONObject(i);
													JSONArray item = couponEntry.getJSONArray("item");
													String id = couponEntry.getString("id");	
													
														if(item != null && item.length() > 0){
															for(int j = 0; j < item.length(); j++){
																JSONObject jsonObject = item.getJSONObject(j);
																giftBean = new GoodsBean();
																String gift_name = jsonObject.get("GOODS_INFO_NAME").toString();
																String gift_count = jsonObject.get("GIF_NUM").toString();
										 						String productId = jsonObject.get("GOODS_ID").toString();
										 						String goodsId = jsonObject.get("ID").toString();
																// The same giftBean instance is added to every
																// matching row, and its fields are set again on each
																// match.
																for(GoodsBean cartBean : tmpData){
																	if(cartBean.getGoods_id().equals(id)){
																		giftBean.setProductName(gift_name);
																		giftBean.setCount(Integer.parseInt(gift_count));
																		giftBean.setGoodsproductId(productId);
																		giftBean.setGoods_id(goodsId);
																		if(cartBean.getGigGoodsBeans() == null){
																		cartBean.setGigGoodsBeans(new ArrayList<GoodsBean>());
																		}
																		cartBean.getGigGoodsBeans().add(giftBean);
																	}
																}
															}
														}
												}
												// The coupon list is rebuilt on every load.
												if(couponbeans != null && couponbeans.size() > 0){
													couponbeans.clear();
												}
												if(lcouMap.get("cou") != null){
													String jsonArrayCou = lcouMap.get("cou").toString();
											 		CouponBean couponBean;
											 		JSONArray jsonCouArrayObj = new JSONArray(jsonArrayCou);
											 		for(int i = 0; i < jsonCouArrayObj.length(); i++){
											 			JSONObject jsonobjectcou = jsonCouArrayObj.getJSONObject(i);
											 			couponBean = new CouponBean();
											 			couponBean.setCodeGetTime(jsonobjectcou.get("validBegin").toString());
											 			couponBean.setInvalidTime(jsonobjectcou.get("validEnd").toString());
											 			couponBean.setCouponRange(jsonobjectcou.get("couponRange").toString());
											 			couponBean.setCouponCondition(jsonobjectcou.get("couponCondition").toString());
											 			couponBean.setDenomination(jsonobjectcou.get("denomination").toString());
											 			couponBean.setIsGet(jsonobjectcou.getBoolean("isGet"));
											 			couponBean.setCouponName(jsonobjectcou.get("couponName").toString());
											 			couponBean.setCouponId(jsonobjectcou.get("id").toString());
											 			couponBean.setCirculation(jsonobjectcou.get("circulation").toString());
											 			couponBean.setReciveNum(jsonobjectcou.get("reciveNum").toString());
											 			couponBean.setShopName(suppname);
											 			// A coupon is kept only while reciveNum is below
											 			// circulation and the user has not claimed it. For
											 			// example, reciveNum "10" and circulation "10"
											 			// exclude it. Both values must parse as integers.
											 			if(Integer.parseInt(couponBean.getReciveNum().toString()) < Integer.parseInt(couponBean.getCirculation().toString())){
											 				if(!couponBean.isGet()){
											 					couponbeans.add(couponBean);
											 				}
											 			}
											 		}
												}
											}
										}

								
									} catch (Exception e) {
										LogUtils.msgStartTime("SHOPPING_CART:"
												+ "JSONException ; "
												+ "原因：" + e.getMessage());
										e.printStackTrace();
									}
									hideLoadProgressBar();

									// With goods, the branch groups them, attaches coupons,
									// re-enables checkout and posts MSG_WHAT. Without goods it
									// shows the empty view directly and does not touch the
									// checkout button.
									if (tmpData != null && tmpData.size() > 0) {
										parseData(tmpData);
										// Every shop receives all the claimable coupons, because
										// couponbeans is not split by shop. The shops are fresh
										// from parseData, so each coupon list starts empty.
										for(ShopBean shopBean : data){
									 			if(shopBean.getCouponBeans() == null){
									 				shopBean.setCouponBeans(new ArrayList<CouponBean>());
									 			}
									 			shopBean.getCouponBeans().addAll(couponbeans);
									 		}
										tv_cart_btn.setClickable(true);
										if (mHandler != null) {
											mHandler.sendEmptyMessage(MSG_WHAT);
										}
									} else {
										showCartNone();
										cartListAdapter.notifyDataSetChanged();
										ReceiveCart.getInstance().setCartCunt(getCartToatalCount());
									}
								} else {
									// For a non-200 code the list was already cleared above, so
									// the badge drops to 0 and the empty view appears.
									ReceiveCart.getInstance().setCartCunt(getCartToatalCount());
									bar.setVisibility(View.GONE);								
									showCartNone();
								}
							}
							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								hideLoadProgressBar();
								tv_cart_btn.setClickable(true);
								LogUtils.msgStartTime("查询购物车接口联网失败：" + strMsg);
							}

						});
			}
		}
	}

	/**
	 * 解析数据，按店铺名分组
	 */
	private void parseData(List<GoodsBean> beans) {
		// Null or empty input returns without clearing data. Callers that need an empty cart must
		// clear it themselves, as initLocalData does.
		if (beans == null || beans.size() == 0) {
			return;
		}

		goodsBeanMap.clear();
		data.clear();
		Iterator<GoodsBean> iterator = beans.iterator();		
		while (iterator.hasNext()) {
			GoodsBean bean = iterator.next();
			// This ShopBean only carries the name used for the lookup; the shops added to data are
			// created in the loop below.
			ShopBean shopBean = new ShopBean();
			if (bean.getShopName() != null && !bean.getShopName().equals("")) {
				shopBean.setShopName(bean.getShopName());
			}else{
				// Goods without a supplier name are grouped under "testnull", and the bean itself
				// is renamed to match.
				shopBean.setShopName("testnull");//给没有供应商的array赋值
				bean.setShopName("testnull");
			}
			
			if (shopBean.getShopName() != null) {
				List<GoodsBean> goods = goodsBeanMap.get(shopBean.getShopName());
				
				if (goods != null) {
					goods.add(bean);
				} else {
					List<GoodsBean> goods1 = new CopyOnWriteArrayList<GoodsBean>();
					goods1.add(bean);
					goodsBeanMap.put(shopBean.getShopName(), goods1);
				}
			}else{
				List<GoodsBean> goods = goodsBeanMap.get("testnull");
				if (goods != null) {
					goods.add(bean);
				} else {
					List<GoodsBean> goods1 = new CopyOnWriteArrayList<GoodsBean>();
					goods1.add(bean);
					goodsBeanMap.put("testnull", goods1);
				}
			}
		}
		
		// Adds one selected ShopBean per distinct name, holding that name's list. Shop order
		// follows HashMap key iteration, not the order of the response.
		for (String key : goodsBeanMap.keySet()) {
			ShopBean shopBean = new ShopBean();
			shopBean.setShopName(key);
			shopBean.setSelect(true);
			shopBean.setShoppingDeleteBeans(goodsBeanMap.get(key));			
			data.add(shopBean);
		}

	}

	/**
	 * 解析本地数据
	 */
	private void parseLocalData() {
		List<GoodsBean> localData = DBCollectionManager.getInstance().findAll(1);
		parseData(localData);
	}

	/**
	 * 计算总价格
	 */
	private static String getStrCalTotalPrice() {
		// Sums count × price over selected goods only and formats the result with two decimals.
		// Selected goods at "12.5" × 2 and "3" × 1 give 28.0, shown as "28.00". Each getNewPrice
		// must parse as a double, and an empty cart gives "0.00".
		double price = 0.00d;
String s;
if (data != null && data.size() > 0) {
	DecimalFormat decimalFormat = new DecimalFormat("0.00"); // 格式
	for (ShopBean cartitembean : data) {
		List<GoodsBean> goodsBeans = cartitembean.getShoppingDeleteBeans();
		for (GoodsBean bean1 : goodsBeans) {
			if (bean1.isSelect()) {
				double itemPrice = Double.parseDouble(bean1.getNewPrice());
				int itemTotalCount = bean1.getCount();
				price += itemTotalCount * itemPrice;
			}
		}
	}
	
	s = decimalFormat.format(price);
	} else {
		s = "0.00";
	}
return s;
}

/**
 * 计算总价格，全选的价格
 */
private static String getStrAllTotalPrice() {
	// Same sum as getStrCalTotalPrice, but it ignores the selection flags and adds every goods
	// line.
	double price = 0.00d;
	String s;
	if (data != null && data.size() > 0) {
		DecimalFormat decimalFormat = new DecimalFormat("0.00"); // 格式
		for (ShopBean cartitembean : data) {
			List<GoodsBean> goodsBeans = cartitembean.getShoppingDeleteBeans();
			for (GoodsBean bean1 : goodsBeans) {
				double itemPrice = Double.parseDouble(bean1.getNewPrice());
				int itemTotalCount = bean1.getCount();
				price += itemTotalCount * itemPrice;
			}
		}
		s = decimalFormat.format(price);
	} else {
		s = "0.00";
	}
	return s;
}

/**
 * 计算总价格
 */
private static double getCalTotalPrice() {
	// The value round-trips through the formatted string, so both totals compared in getPosition
	// are rounded to two decimals.
	return Double.parseDouble(getStrCalTotalPrice());
}
/**
 * 计算总价格，全选的价格
 */
private double getCalAllTotalPrice() {
	return Double.parseDouble(getStrAllTotalPrice());
}
public static final String TOTAL_PRICE = "ZONGJIA";

	private void RigClickListener() {
		// All six controls share the onClick dispatcher below.
		cart_title_edit_right.setOnClickListener(this);
		tv_cart_btn1.setOnClickListener(this);
		ll_iv_bottom_left_click.setOnClickListener(this);
		 iv_bottom_left_click1.setOnClickListener(this);
		tv_cart_btn.setOnClickListener(this);
		image_left.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_left:
			getActivity().finish();
			break;
		case R.id.cart_title_edit_right://编辑
			titleRightClick();
			break;
		
 case R.id.ll_iv_bottom_left_click:
			// The icon's selected state decides the direction: unselected selects everything,
			// selected clears everything. Shop and goods flags are both set, and the price is
			// recomputed from the flags.
			if(!iv_bottom_left_click.isSelected()){
			for (ShopBean cartitembean : data) {
				cartitembean.setSelect(true);
				List<GoodsBean> shoppingDeleteBeans = cartitembean
						.getShoppingDeleteBeans();
				for (GoodsBean bean1 : shoppingDeleteBeans) {
					bean1.setIsSelect(true);
				}
			}
			iv_bottom_left_click.setImageResource(R.drawable.gx2);
			tv_bottom_total_price.setText("总计：¥" + getStrCalTotalPrice());
			
			cartListAdapter.refrush();
			iv_bottom_left_click.setSelected(true);
		} else {
			for (ShopBean cartitembean : data) {
				cartitembean.setSelect(false);
				List<GoodsBean> shoppingDeleteBeans = cartitembean
						.getShoppingDeleteBeans();
				for (GoodsBean bean1 : shoppingDeleteBeans) {
					bean1.setIsSelect(false);
				}
			}

			iv_bottom_left_click.setImageResource(R.drawable.gx);
			tv_bottom_total_price.setText("总计：¥" + getStrCalTotalPrice());
			cartListAdapter.refrush();
			iv_bottom_left_click.setSelected(false);
		}
			break;
		case R.id.tv_cart_btn:// 去结算
			// At least one selected unit is required. This also guarantees that getDataSids and
			// getDataSelectSize have an entry whose trailing comma they can trim.
			if(getSelectToatalCount()<1){
				ToastUtil.showToast("至少需要选择一件商品");
				return;
			}
			if (!HttpUtils.isNetWorkAvailable(MyApplication.getMyApplication())) {
				ToastUtil.showToast(R.string.network_err);
				return;
		}
			// Guests are sent to LoginActivity with the cart tab's name as "login_name".
			if(MainActivity.getInstance().checkLogin()){//判断登陆状态
			Map<String, Object> maps = new HashMap<String, Object>();
				if(http==null){
					http=new FinalHttp();
				}
			if( maps != null && maps.size() > 0){
				maps.clear();
			}
			UserBean userBean = DBUserManager.getInstance().find();
			// If the user is logged in but there is no user row, nothing is sent and the button is
			// left unchanged.
			if (userBean != null) {
				showLoadProgressBar();
				tv_cart_btn.setClickable(false);
				maps.put("userToken", userBean.getUserToken());
				// nums and scIds are parallel comma lists built in the same walk order. Two
				// selected rows with quantities 2 and 1 and cart ids 11 and 12 give nums "2,1" and
				// scIds "11,12".
				maps.put("nums", getDataSelectSize());
				maps.put("scIds", getDataSids());
				maps.put("areaId", HomeFragment.getCityCode());
				AjaxParams params = new AjaxParams();
				params.put("params", JsonUtils.mapToJson(maps));

				http.post(HttpUtils.SUB_ORDER, params,
						new AjaxCallBack<String>() {
							public void onSuccess(String s) {
								super.onSuccess(s);
								Map<String, Object> stringObjectMap = JsonUtils
										.jsonToMap(s);
								
								// This endpoint signals success with "status", whereas the cart
								// load checks "returnCode".
								if (stringObjectMap != null
										&& stringObjectMap.get("status") != null
										&& Integer.parseInt(stringObjectMap.get(
												"status").toString()) == 200) {
									String returnData = "";
									// Per-order state is reset, so this response does not append
									// to ids left from an earlier checkout.
									shoppingCartId_to_next = "";
									supplyerId = "";
									orderbean = null;//添加收货地址
									// "returnDatas" is used in preference to "returnData" when
									// both are present.
									if (stringObjectMap.get("returnDatas") != null) {
										returnData=stringObjectMap.get("returnDatas").toString();
									} else if (stringObjectMap.get("returnData") != null) {
										returnData=stringObjectMap.get("returnData").toString();
									}
									
									Map<String, Object> addressList = JsonUtils.returnDatasJsontomap(returnData);
									newToken = addressList.get("newToken").toString();//下层需要用到
									shoppingCartId_to_next = addressList.get("scIds").toString();
									// Goods use the same keyed-array layout as the cart response,
									// here parsed into maps with fastjson.
									Map<String, Object> goodsMap = JsonUtils.jsonToMap(addressList.get("goods").toString());
									
									if(goodsMap!=null){
										Set<String> strings=goodsMap.keySet();
										GoodsBean bean;
										Map<String, Object> goodsProduct_pre;
										String goodsKey=null;
//										哈希表遍历
										Iterator<String> it=strings.iterator();
										// data1 is cleared so that it holds only this order's
										// goods.
										if (data1 != null && data1.size() > 0) {
											data1.clear();
										}
										while(it.hasNext()){
											goodsKey=it.next();
											 		List<Map> goodsRows = JSON.parseArray(goodsMap.get(goodsKey).toString(), Map.class);
										 			
											 		for(int i = 0; i < goodsRows.size(); i++){
											 			Map<String, Object> goodsRow = goodsRows.get(i);
										 			bean = new GoodsBean();
										 			goodsProduct_pre = JsonUtils
															.returnDatasJsontomap(goodsRow.get("goodsProduct").toString());
															// One supplier id and a comma are appended per goods
															// row, so the result always ends in a comma once any
															// row is read.
															supplyerId = supplyerId + goodsProduct_pre.get("supplyerId").toString()+",";
															String goodsInfoImgId = goodsProduct_pre
																	.get("goodsInfoImgId")
																	.toString();
															goodsInfoImgId = ImageUtils.getImageURL(goodsInfoImgId, ImageUtils.IMG_TYPE_220);
															bean.setGoods_image(goodsInfoImgId);
															bean.setProductName(goodsProduct_pre
																	.get("goodsInfoName").toString());
															bean.setNewPrice(""+ goodsProduct_pre.get("goodsInfoPreferPrice").toString());
															bean.setCount(Integer.parseInt(goodsRow.get("goodsNum").toString()));
															bean.setGoods_id(goodsRow	.get("goodsInfoId").toString());
															bean.setGoodsproductId(goodsProduct_pre.get("goodsId").toString());//具体的品ID用于下单购买用
															if (goodsProduct_pre.get("supplyName") == null) {//供应商
																bean.setShopName("");
															} else {
																bean.setShopName(goodsProduct_pre.get("supplyName").toString());
															}
														
															// Builds "name:detail  " for each spec. For example,
															// spec "Color" with detail "Red" and spec "Size"
															// with detail "L" give "Color:Red  Size:L  ".
															String specStr = "";
															List<Map> openSpec = JSON.parseArray(goodsRow.get("openSpec").toString(), Map.class);
																for(int j = 0; j < openSpec.size(); j++){
																	Map  spec = JSON.parseObject(openSpec.get(j).get("spec").toString(), Map.class);
																	specStr = specStr + spec.get("specName").toString() + ":";
																	if(openSpec.get(j).get("specVoList") != null){
																		List<Map>  specVoList = JSON.parseArray(openSpec.get(j).get("specVoList").toString(), Map.class);
																		for(int x = 0; x < specVoList.size(); x++){
																			Map specVo = specVoList.get(x);
																			specStr = specStr + specVo.get("specDetailName").toString() + "  ";
																		}
																	}
																}
															// Gifts come from gifProductSkus and are attached
															// only when the list is non-empty.
															if(goodsRow.get("gifProductSkus") != null){
																List<Map> gifProductSkus = JSON.parseArray(goodsRow.get("gifProductSkus").toString(), Map.class);
																List<GoodsBean> giftList = new ArrayList<GoodsBean>();
																if(gifProductSkus != null && gifProductSkus.size() > 0){
																	for( int j = 0; j < gifProductSkus.size(); j++){
																		Map<String, Object> gifMap = gifProductSkus.get(j);
																	GoodsBean giftBean = new GoodsBean();
																	giftBean.setGoodsDeno(gifMap.get("DENO").toString());
																	giftBean.setGoodsproductId(gifMap.get("GOODS_ID").toString());
																	giftBean.setGoods_id(gifMap.get("ID").toString());
																	giftBean.setGoods_image(ImageUtils.getImageURL(gifMap.get("IMG").toString(), ImageUtils.IMG_TYPE_220));
																	giftBean.setProductName(gifMap.get("NAME").toString());
																	giftBean.setProductInfo(gifMap.get("SUBTITLE").toString());
																	giftBean.setCount(Integer.parseInt(gifMap.get("NUMS").toString()));
																	giftList.add(giftBean);
																	}
																	bean.setGigGoodsBeans(giftList);
																}
															}
															bean.setProductInfo(specStr);
															data1.add(bean);
													}
										}
										
									}
									// 收货地址
									if (addressList.get("addressList") != null && addressList.get("addressList").toString().length() > 0) {
								 		List<Map> addresses = JSON.parseArray(addressList.get("addressList").toString(), Map.class);
									 	Map<String, Object> address = null;
									 	for(int i = 0; i < addresses.size(); i++){
 											address = addresses.get(i);
 											if(address.get("isDefault") != null && address.get("isDefault").toString().equals("1")){
				  							orderbean =  new OrderBean();
				  							if(orderbean.getDeliveryBean() == null){
				  								orderbean.setDeliveryBean(new DeliveryBean());
				  							}
				  							orderbean.getDeliveryBean().setIsDefault(address.get("isDefault").toString());
				  							orderbean.getDeliveryBean().setAddressDetail(address.get("addressDetail").toString());
				  							orderbean.getDeliveryBean().setAddressId(address.get("id").toString());
				  							orderbean.getDeliveryBean().setAddressProvince(address.get("addressProvince").toString());
				  							orderbean.getDeliveryBean().setAddressCity(address.get("addressCity").toString());
				  							orderbean.getDeliveryBean().setAddressCounty(address.get("addressCounty").toString());
				  							break;
 											}
 										}
									}
									LogUtils.i("SUB_ORDER：成功！");
									// Checkout is re-enabled before the handler opens
									// ConfirmOrderActivity.
									tv_cart_btn.setClickable(true);
									if (mHandler != null) {
										mHandler.sendEmptyMessage(MSG_ORDER);
									 }
								} else {
									// Both failure paths post MSG_ORDER_DEFAEAT so the progress
									// bar is hidden and checkout is re-enabled.
									if (mHandler != null) {
										mHandler.sendEmptyMessage(MSG_ORDER_DEFEAT);
									}
									ToastUtil.showToast("结算失败");
								}

							}
							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								if (mHandler != null) {
									mHandler.sendEmptyMessage(MSG_ORDER_DEFEAT);
								}
								ToastUtil.showToast("结算失败");
								LogUtils.msgStartTime("SUB_ORDER:" + strMsg );							
							}

						});
			}
		
			}else{	
				tv_cart_btn.setClickable(true);
				Intent mIntent = new Intent(getActivity(), LoginActivity.class);
				mIntent.putExtra("login_name", MainActivity.TAB_CART);
				startActivity(mIntent);
			}
			break;
			case R.id.iv_bottom_left_click1:
				// Select-all for edit mode. The price is not updated because the total belongs to
				// the checkout bar.
				if(!iv_bottom_left_click1.isSelected()){
					for (ShopBean cartitembean : data) {
						cartitembean.setSelect(true);
						List<GoodsBean> shoppingDeleteBeans = cartitembean
								.getShoppingDeleteBeans();
						for (GoodsBean bean1 : shoppingDeleteBeans) {
							bean1.setIsSelect(true);
						}
					}
					iv_bottom_left_click1.setImageResource(R.drawable.gx2);
					iv_bottom_left_click1.setSelected(true);
					cartListAdapter.refrush();
				} else {
					for (ShopBean cartitembean : data) {
						cartitembean.setSelect(false);
						List<GoodsBean> shoppingDeleteBeans = cartitembean
								.getShoppingDeleteBeans();
						for (GoodsBean bean1 : shoppingDeleteBeans) {
							bean1.setIsSelect(false);
						}
					}
					iv_bottom_left_click1.setImageResource(R.drawable.gx);
					iv_bottom_left_click1.setSelected(false);
					cartListAdapter.refrush();
				}
				break;
			case R.id.tv_cart_btn1:// 删除选中
				ctx = this.getActivity();
				if (data_delete != null && data_delete.size() > 0) {
					data_delete.clear();
				}
				// The dialog texts and the listener are set on the context's DialogUtils instance
				// before show is called.
				DialogUtils.getInstance(ctx).setDialogCancel("我再想想");
				DialogUtils.getInstance(ctx).setDialogOk("我意已决");
				DialogUtils.getInstance(ctx).setDialogContant("确认删除商品？");
				DialogUtils.getInstance(ctx)
						.setOnDialogClickListen(
								new DialogUtils.OnDialogClickListen() {

									@Override
									public void onOKClickListen() {
										// Walks all goods. Each selected item is recorded, its
										// cart id is appended, and it is deleted from the local
										// database at once, before any network or login check.
										String shoppingCartId_delete = "";
										Iterator<ShopBean> iterator = data.iterator();
										while (iterator.hasNext()) {
											ShopBean shopBean = iterator.next();
											List<GoodsBean> shoppingDeleteBeans = shopBean
													.getShoppingDeleteBeans();

											Iterator<GoodsBean> iterator1 = shoppingDeleteBeans.iterator();
											while (iterator1.hasNext()) {
												GoodsBean bean = iterator1.next();
												if (bean.isSelect()) {
													data_delete.add(bean);
													shoppingCartId_delete = shoppingCartId_delete	+ bean.getShoppingCartId()+ ",";																							
													DBCollectionManager.getInstance().delete(bean);
												}
											}
										}
										
										
										// With nothing selected, no request is made and data is
										// not pruned.
										if(data_delete != null && data_delete.size() >0){
											// Trims the trailing comma, e.g. "11,12," becomes
											// "11,12".
											shoppingCartId_delete = shoppingCartId_delete.substring(0, shoppingCartId_delete.length() - 1);
											// Returning here also skips checkBottomLayout, and the
											// in-memory list keeps the goods until the next
											// reload, although their database rows are already
											// gone.
											if (!HttpUtils.isNetWorkAvailable(getActivity())) {
												ToastUtil.showToast(R.string.network_err);
												return ;
											}
											if (MainActivity.getInstance().checkLogin()) {
												Map<String, Object> maps = new HashMap<String, Object>();

												if (maps != null && maps.size() > 0) {
													maps.clear();
												}
												
												if (http == null) {
													http = new FinalHttp();
												}
												 // Reads the user token straight from find(), on the
												 // assumption that a logged-in user has a stored row.
												 maps.put("userToken", DBUserManager.getInstance().find()
								 .getUserToken());
												 maps.put("shoppingCartIds", shoppingCartId_delete);
								
												AjaxParams params = new AjaxParams();
												params.put("params", JsonUtils.mapToJson(maps));
											
												 http .post(HttpUtils.DELETE_CART_BY_ID,
														 params, new AjaxCallBack<String>() {
															public void onSuccess(String s) {
															super.onSuccess(s);
															LogUtils.i("DELETE_CART_BY_ID：成功");
															if (mHandler != null) {
																mHandler.sendEmptyMessage(DEL_CART_WHAT);
															}
															}
															@Override
																	public void onFailure(Throwable t, int errorNo,
																			String strMsg) {
																		super.onFailure(t, errorNo, strMsg);
																		LogUtils.msgStartTime("DELETE_CART_BY_ID:"
												+ strMsg);
																		// On failure only a toast is shown and data is left
																		// unpruned.
																		ToastUtil
																				.showToast(R.string.del_shopping_cart);
																	}
															});
											} else {
												// Guests have only the local database, which was
												// already updated, so pruning is posted immediately.
												if (mHandler != null) {
													mHandler.sendEmptyMessage(DEL_CART_WHAT);
												}
											}
										}
										
										// Runs right after the request is sent and before
										// DEL_CART_WHAT prunes data, so it reflects the list as it
										// was before deletion.
										checkBottomLayout();
									}
								});

				DialogUtils.getInstance(ctx).show();
				break;
				
		default:
			break;
		}
	}

	private void titleRightClick() {
		
		// The title text is the mode flag. Leaving edit mode selects everything again and
		// refreshes the total; entering edit mode clears all selection so deletion starts from
		// nothing.
		if (cart_title_edit_right.getText().equals("完成")) {//完成
			cart_title_edit_right.setText("编辑");
			// Called after the text change because checkBottomLayout reads the title to pick a
			// bar.
			checkBottomLayout();
			if (data != null && data.size() > 0) {
				for (ShopBean cartItemBean : data) {
					cartItemBean.setSelect(true);
					List<GoodsBean> shoppingDeleteBeans = cartItemBean
							.getShoppingDeleteBeans();
					for (GoodsBean bean1 : shoppingDeleteBeans) {						
						bean1.setIsSelect(true);
					}
				}
				cartListAdapter.refrush();
				tv_bottom_total_price.setText("总计：¥" + getStrCalTotalPrice());
			}

		} else {//编辑

			cart_title_edit_right.setText("完成");
			checkBottomLayout();
			if (data != null && data.size() > 0) {
				for (ShopBean cartItemBean : data) {
					cartItemBean.setSelect(false);
					List<GoodsBean> shoppingDeleteBeans = cartItemBean
							.getShoppingDeleteBeans();
					for (GoodsBean bean1 : shoppingDeleteBeans) {						
						bean1.setIsSelect(false);
					}
				}
				iv_bottom_left_click1.setImageResource(R.drawable.gx);
				iv_bottom_left_click1.setSelected(false);			
				cartListAdapter.refrush();
			}
		}
	}
	/**
	 * 获取选中商品ID，用“，”分开
	 */

	private String getDataCids() {
		// Comma-joined goods ids of the selected items. The trim assumes at least one item is
		// selected.
		String cids = "";
		Iterator<ShopBean> iterator = data.iterator();
		while (iterator.hasNext()) {
			ShopBean shopBean = iterator.next();
			List<GoodsBean> shoppingDeleteBeans = shopBean
					.getShoppingDeleteBeans();
			Iterator<GoodsBean> iterator1 = shoppingDeleteBeans.iterator();
			while (iterator1.hasNext()) {
				GoodsBean bean1 = iterator1.next();
				if (bean1.isSelect()) {
					String goods_id = bean1.getGoods_id();
					cids = cids + goods_id + ",";
				}
			}
		}
		return cids.substring(0, cids.length() - 1);
	}
	


	private String getDataSids() {
		// Comma-joined shopping-cart ids of the selected items, in walk order, sent as "scIds".
		String sids = "";
		Iterator<ShopBean> iterator = data.iterator();
		while (iterator.hasNext()) {
			ShopBean shopBean = iterator.next();
			List<GoodsBean> shoppingDeleteBeans = shopBean
					.getShoppingDeleteBeans();
			Iterator<GoodsBean> iterator1 = shoppingDeleteBeans.iterator();
			while (iterator1.hasNext()) {
				GoodsBean bean1 = iterator1.next();
				if (bean1.isSelect()) {
					sids = sids + bean1.getShoppingCartId() + ",";
				}
			}
		}
		return sids.substring(0, sids.length() - 1);
	}

	private String getDataSelectSize() {
		// Quantities of the selected items as a comma list, in the same order as getDataSids.
		String count = "";
		Iterator<ShopBean> iterator = data.iterator();
		while (iterator.hasNext()) {
			ShopBean shopBean = iterator.next();
			List<GoodsBean> shoppingDeleteBeans = shopBean.getShoppingDeleteBeans();
			Iterator<GoodsBean> iterator1 = shoppingDeleteBeans.iterator();
			while (iterator1.hasNext()) {
				GoodsBean bean1 = iterator1.next();
				if (bean1.isSelect())
				count = count + bean1.getCount() + ",";
			}
		}
		return count.substring(0, count.length() - 1);
	}
	private int getCartToatalCount() {
		// Total units in the cart, e.g. quantities 2 and 1 give 3. It feeds the cart badge through
		// ReceiveCart.
		int totalCount = 0;
		if (data != null && data.size() > 0) {
			
			Iterator<ShopBean> iterator = data.iterator();
			while (iterator.hasNext()) {
				ShopBean shopBean = iterator.next();
				List<GoodsBean> shoppingDeleteBeans = shopBean.getShoppingDeleteBeans();
				Iterator<GoodsBean> iterator1 = shoppingDeleteBeans.iterator();
				while (iterator1.hasNext()) {
					GoodsBean bean1 = iterator1.next();
					totalCount +=bean1.getCount();
				}
			}
		}
		return totalCount;
	}
	
	// 判断选中个数
	private int getSelectToatalCount() {
		// Selected units only; checkout uses it as its guard.
		int totalCount = 0;
		
		Iterator<ShopBean> iterator = data.iterator();
		while (iterator.hasNext()) {
			ShopBean shopBean = iterator.next();
			List<GoodsBean> shoppingDeleteBeans = shopBean.getShoppingDeleteBeans();
			Iterator<GoodsBean> iterator1 = shoppingDeleteBeans.iterator();
			while (iterator1.hasNext()) {
				GoodsBean bean1 = iterator1.next();
				if (bean1.isSelect())
				totalCount +=bean1.getCount();
			}
		}
		return totalCount;
	}

	@Override
	public void cartCountChangeLintener() {

	}
	
	@Override
	public void cartCountChangeLintener(int count) {
		// Forwards a count reported through CartCountDao to the badge.
		ReceiveCart.getInstance().setCartCunt(count);
	}
	@Override
	public void getPosition() {
		
		// Called by the adapter after a selection change. It recomputes the total and sets both
		// select-all icons by comparing the selected total with the all-goods total; 28.00 against
		// 31.00 leaves them unchecked.
		double select_total_price = getCalTotalPrice();
		tv_bottom_total_price.setText("总计：¥" + getStrCalTotalPrice());
		if (select_total_price != getCalAllTotalPrice()) {
			iv_bottom_left_click.setImageResource(R.drawable.gx);
			iv_bottom_left_click.setSelected(false);
			iv_bottom_left_click1.setImageResource(R.drawable.gx);
			iv_bottom_left_click1.setSelected(false);
		}else{
			iv_bottom_left_click.setImageResource(R.drawable.gx2);
			iv_bottom_left_click.setSelected(true);
			iv_bottom_left_click1.setImageResource(R.drawable.gx2);
			iv_bottom_left_click1.setSelected(true);
		}
	}
	/**
	 * Static so it can be called without an instance. tv_bottom_total_price is only set once
	 * initUi has run.
	 */
	public static void showCartTotalPrice(){
		tv_bottom_total_price.setText("总计：¥" + getStrCalTotalPrice());
	}
	@Override
	public void onSelectAllListenning(boolean isSelectAll) {
		// Picks the bar the same way checkBottomLayout does, but uses the adapter's isSelectAll
		// verdict instead of counting goods.
		if (cart_title_edit_right.getText().toString().trim().equals("完成")) {// 底部布局

			bottom_show.setVisibility(View.GONE);
			bottom_show_1.setVisibility(View.VISIBLE);
			if (data != null && data.size() > 0) {
				if (isSelectAll) {
					iv_bottom_left_click1.setImageResource(R.drawable.gx2);
				} else {
					iv_bottom_left_click1.setImageResource(R.drawable.gx);
				}
			} else {
				bottom_show_1.setVisibility(View.GONE);
			}

		} else {
			bottom_show.setVisibility(View.VISIBLE);
			bottom_show_1.setVisibility(View.GONE);
			if (data != null && data.size() > 0) {
				if (isSelectAll) {

					iv_bottom_left_click.setImageResource(R.drawable.gx2);
				} else {
					
					iv_bottom_left_click.setImageResource(R.drawable.gx);
				}

			} else {
				bottom_show.setVisibility(View.GONE);				
			}

		}
		
	}
}
