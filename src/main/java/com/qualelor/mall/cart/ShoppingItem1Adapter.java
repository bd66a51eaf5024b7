/*
 * Binds a cart list where each row is one shop holding its own nested list of goods, driven by a
 * ShoppingItem2Adapter created per row. Tapping a shop's check mark flips the shop and all its
 * goods together, and tapping the coupon icon opens a dialog listing that shop's coupons. The
 * nested adapters call back through RemoveShopDao to drop a shop or change its selection. Each
 * change then goes through checkIsAllSelectMehod, which tells the listener whether all shops are
 * selected, and refrush, which reports the goods total to cartCountDao and redraws.
 */
package com.qualelor.mall.cart;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualelor.mall.R;
import com.qualelor.mall.bean.GoodsBean;
import com.qualelor.mall.bean.ShopBean;
import com.qualelor.mall.coupons.GetCouponsAdapter;
import com.qualelor.mall.io.CartCountDao;
import com.qualelor.mall.view.OpenListView;

import java.util.ArrayList;
import java.util.List;

public class ShoppingItem1Adapter extends BaseAdapter implements ShoppingItem2Adapter.RemoveShopDao,View.OnClickListener{
	private List<ShopBean> shopBeans;
	private ShopSelectAllListen listen;
	private Context context;
	private GetCouponsAdapter couponsAdapter;
	private Dialog dialog;
	private ListView lv;
	private TextView shut_down;
	/** 根据新的条目个数刷新cart总数的回调对象 */
	private CartCountDao cartCountDao;

	public void setShopSelectAllListen(ShopSelectAllListen listen){
		this.listen = listen;
	}

	public ShoppingItem1Adapter(Context context, List<ShopBean> shopBeans) {
		super();
		this.context = context;
		this.shopBeans = shopBeans;
	}

	@Override
	public int getCount() {
		return shopBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return shopBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return shopBeans.get(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.shopping_activity_item1, null);
			holder = new MyHolder();
			holder.item_ShopName = (TextView) convertView.findViewById(R.id.item_ShopName);
			holder.item_coupons = (ImageView)convertView.findViewById(R.id.item_coupons);
			holder.rl_item1 = (RelativeLayout)convertView.findViewById(R.id.rl_item1);
			holder.shopping_item_select = (ImageView) convertView.findViewById(R.id.shopping_item_select);
			holder.listView1 = (OpenListView) convertView.findViewById(R.id.cart_pager_listview1);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		String text = shopBeans.get(position).getShopName();
		// A shop named "testnull" is shown with an empty name.
		if(text != null && text.equals("testnull")){
			text="";
		}
		holder.item_ShopName.setText(text);
		// A fresh nested adapter is built on every bind, even for a recycled row, and this adapter
		// registers as its RemoveShopDao so goods-level removals and selection changes come back
		// here.
		ShoppingItem2Adapter adapter2 = new ShoppingItem2Adapter(context,
				shopBeans.get(position).getShoppingDeleteBeans());
		adapter2.setRemoveShopDao(this);
		holder.shopping_item_select.setOnClickListener(new MyOnClick(shopBeans.get(position)));
		holder.listView1.setAdapter(adapter2);
		if (shopBeans.get(position).isSelect()) {
			holder.shopping_item_select.setImageResource(R.drawable.gx2);
		} else {
			holder.shopping_item_select.setImageResource(R.drawable.gx);
		}
		holder.item_coupons.setOnClickListener(new MyOnClick(shopBeans.get(position)));
		// The coupon icon shows only when the shop has at least one coupon; INVISIBLE still keeps
		// its space in the row.
		if(shopBeans.get(position).getCouponBeans()!=null&&shopBeans.get(position).getCouponBeans().size()>0){
			holder.item_coupons.setVisibility(View.VISIBLE);
		}else{
			holder.item_coupons.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private class MyHolder {
		private TextView item_ShopName;
		private OpenListView listView1;
		private ImageView shopping_item_select;
		private ImageView item_coupons;
		private RelativeLayout rl_item1;
	}
	
	private class MyOnClick implements View.OnClickListener {
		private ShopBean bean;

		public MyOnClick(ShopBean bean) {
			this.bean = bean;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.shopping_item_select:
				// The shop's new state is copied to every goods item, so after a tap the shop and
				// all its goods agree even if they differed before.
				if(bean.isSelect()){
					bean.setSelect(false);
					for (int i = 0; i < bean.getShoppingDeleteBeans().size(); i++) {
						bean.getShoppingDeleteBeans().get(i).setIsSelect(false);
					}
				}else{
					bean.setSelect(true);
					for (int i = 0; i < bean.getShoppingDeleteBeans().size(); i++) {
						bean.getShoppingDeleteBeans().get(i).setIsSelect(true);
					}
				}
				checkIsAllSelectMehod();
				refrush();
				break;
			case R.id.item_coupons:
				showDialog(bean);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only shut_down is given this listener, in showDialog, so this closes the coupon dialog
		// most recently shown.
		dialog.dismiss();
	}

	private void showDialog(final ShopBean bean) {
		// Each call builds a new dialog and replaces dialog, lv, shut_down and couponsAdapter. The
		// cast needs getCouponBeans to hold an ArrayList; any other List type throws
		// ClassCastException.
		dialog = new Dialog(context, R.style.province_DialogStyle);
		View inflate = LayoutInflater.from(context).inflate(R.layout.cart_coupons_dialog, null);
		lv = (ListView) inflate.findViewById(R.id.coupon_dialog_listview);
		shut_down = (TextView) inflate.findViewById(R.id.shut_down);
		shut_down.setOnClickListener(this);
		couponsAdapter = new GetCouponsAdapter(context, (ArrayList)bean.getCouponBeans());
		lv.setAdapter(couponsAdapter);
		dialog.setContentView(inflate);
		dialog.show();
	}
	
	/*** 每次选择商品时都回调此方法，通知是否所有店铺均已选中*/
	private void checkIsAllSelectMehod(){
		// Starts true and stops at the first unselected shop: with shops [selected, unselected,
		// selected] the result is false after two checks; an empty list reports true.
		boolean isSelect = true;
		for (int i = 0; i < shopBeans.size(); i++) {
			if (!shopBeans.get(i).isSelect()) {
				isSelect = false;
				break;
			}
		}
		if (listen != null) {
			listen.onSelectAllListenning(isSelect);
		}
	}
	
	/***计算购物车中的商品总数*/
	private int getCartToatalCount(){
		// Adds up the count of every goods item in every shop: counts 2 and 1 in one shop and 3 in
		// another give 6.
		int count = 0;
		for (ShopBean bean : shopBeans) {
			List<GoodsBean> shoppingDeleteBeans = bean.getShoppingDeleteBeans();
			for(GoodsBean goodsBean : shoppingDeleteBeans ){
				count += goodsBean.getCount();
			}
		}
		return count;
	}
	
	public void refrush(List<ShopBean> list) {
		// A null list keeps the current data and only refreshes.
		if(list != null){
			shopBeans = list;
		}
		if(cartCountDao !=null){
			cartCountDao.getPosition();
			cartCountDao.cartCountChangeLintener(getCartToatalCount());
		}
		// The Handler binds to the calling thread's looper, so the redraw runs on a later pass of
		// that loop instead of inside the current callback.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}
	public void refrush() {
		if(cartCountDao !=null){
			cartCountDao.getPosition();
			cartCountDao.cartCountChangeLintener(getCartToatalCount());// 新的商品总数
		}
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public void removerShopListen(int shopId) {
		for(int i=0; i<shopBeans.size(); i++){
			// A shop is matched by the shop ID of its first goods item, so every shop must hold at
			// least one item; only the first match is removed.
			if(shopBeans.get(i).getShoppingDeleteBeans().get(0).getShopID() == shopId){
				shopBeans.remove(i);
				break;
			}
		}
		refrush();
	}
	
	//设置购物车数量变化的回调
	public void setOnclickPosition(CartCountDao cartCountDao){
		this.cartCountDao=cartCountDao;
	}
	public interface ShopSelectAllListen{
		/**全选状态计算完成时的回调方法*/
		public void onSelectAllListenning(boolean isSelectAll);
	}

	/**
	 * 商品列表中店铺选择状态改变时的回调
	 */
	@Override
	public void changeShopSelect(boolean isSelectAll,String shopName, int adapterPosition) {
		for(int i=0; i<shopBeans.size(); i++){
			// Shops are matched by name and only the first match is updated.
			if(shopBeans.get(i).getShopName().equals(shopName)){
				shopBeans.get(i).setSelect(isSelectAll);
				break;
			}
		}
		checkIsAllSelectMehod();
		refrush();
	}
}
