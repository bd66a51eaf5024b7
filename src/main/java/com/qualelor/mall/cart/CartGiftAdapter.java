/*
 * Lists the gift goods attached to a cart, one row per GoodsBean, showing "赠品：" plus the product
 * name and "X" plus the count. Rows are recycled through a ViewHolder kept in the view tag.
 * Tapping a row opens GoodsDetailsActivity with that row's bean as the intent_goods extra.
 */
package com.qualelor.mall.cart;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualelor.mall.R;
import com.qualelor.mall.bean.GoodsBean;
import com.qualelor.mall.category.GoodsDetailsActivity;

import java.util.List;

public class CartGiftAdapter extends BaseAdapter{

	private Context context;
	/**
	 * Stored by reference, not copied; getCount and getView read it directly, so changes made by
	 * the caller show up on the next redraw.
	 */
	private List<GoodsBean> mData;
	public CartGiftAdapter(Context context, List<GoodsBean> gigGoodsBeans) {
		this.context = context;
		mData = gigGoodsBeans;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		// The first use inflates the row and caches its three views in a ViewHolder stored as the
		// tag; recycled rows read the holder back instead of looking the views up again.
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = View.inflate(context, R.layout.cart_gift_adapter_item, null);
			viewholder.rl_zp= (RelativeLayout) convertView.findViewById(R.id.rl_zp);
			viewholder.nameTV =(TextView) convertView.findViewById(R.id.gift_item_name_txt);
			viewholder.countTV =(TextView) convertView.findViewById(R.id.gift_item_count_txt);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		
		// A new listener bound to this position's bean is set on every bind, so a recycled row
		// never opens the item it showed before.
		viewholder.rl_zp.setOnClickListener(new MyOnClick(mData.get(position)));
		//设置文本信息
		viewholder.nameTV.setText("赠品："+mData.get(position).getProductName());
		viewholder.countTV.setText("X"+mData.get(position).getCount());
			
		return convertView;
	}
	
	private class ViewHolder {
		private TextView nameTV;
		private TextView countTV;
		private RelativeLayout rl_zp;
		
	}
	
	/**
	 * Captures the bean at bind time and sends it as the intent_goods extra, so the detail screen
	 * gets the gift item that was shown, not a later one at the same position.
	 */
	private class MyOnClick implements OnClickListener {
	private GoodsBean bean;
	
	public MyOnClick(GoodsBean bean) {
		this.bean = bean;
	}

	@Override
	public void onClick(View v) {
				Intent mIntent = new Intent(context,
						GoodsDetailsActivity.class);
				mIntent.putExtra("intent_goods", bean);
				context.startActivity(mIntent);
				
			}
		}
}
