/*
 * Shows the cart items with price, name, unit, image, a selection tick and a count stepper, and
 * applies edits to the GoodsBean objects in the list. For logged-in users, changes are sent
 * through HttpUtils. Otherwise the item is updated in the local DB and ReceiveCart gets the new
 * unit total. refrush reports the total to an optional CartCountDao set through
 * setOnclickPosition, then posts notifyDataSetChanged. Row listeners hold the position and index
 * back into the list.
 */
package com.qualelor.mall.cart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualelor.mall.MainActivity;
import com.qualelor.mall.R;
import com.qualelor.mall.bean.GoodsBean;
import com.qualelor.mall.db.DBCollectionManager;
import com.qualelor.mall.io.CartCountDao;
import com.qualelor.mall.receiver.ReceiveCart;
import com.qualelor.mall.utils.Contants;
import com.qualelor.mall.utils.DialogUtils;
import com.qualelor.mall.utils.HttpUtils;
import com.qualelor.mall.utils.ToastUtil;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 购物车适配器，用于处理购物车显示，计算添加修改功能
 * 
 */
public class CartListAdapter extends BaseAdapter {

	/**
	 * Live cart list; positions captured by row listeners index into it, and refrush(List) may
	 * replace it.
	 */
	private List<GoodsBean> mData;

	private Context context;

	private Bitmap defaultBitmap;
	private int index = 0;
	
	/**
	 * Callback set through setOnclickPosition; when present, refrush reports the new total to it.
	 */
	private CartCountDao cartCountDao;

	public CartListAdapter(Context context, List<GoodsBean> data) {
		this.context = context;
		mData = data;
		// Decoded once per adapter and reused as both the loading and the failure image for every
		// row.
		if (defaultBitmap == null) {
			defaultBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.category_grid_item_def);
		}
		
		if(cartCountDao != null){
			cartCountDao.cartCountChangeLintener(getCartToatalCount());
		}
		
	}
	
	/**
	 * Sums getCount over all items, so this is a number of units, not rows: counts 2 and 3 give 5,
	 * and an empty list gives 0.
	 */
	private int getCartToatalCount(){
		int totalCount = 0;
		for(GoodsBean bean : mData){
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
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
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
			viewHolder.cartlist_item_unit=(TextView) convertView
					.findViewById(R.id.cartlist_item_type);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		String goods_price = "￥" + mData.get(position).getNewPrice();
		viewHolder.tv_price.setText(goods_price);
		viewHolder.tv_desc_info.setText(mData.get(position).getProductName());
		viewHolder.cartlist_item_unit.setText("/"+mData.get(position).getGoodsDeno());

			// ListView加载图片优化---开始
		FinalBitmap fb = FinalBitmap.create(context);
		viewHolder.iv_img.setTag(fb);
		fb.configDiskCachePath(getCoverCachePath());
		fb.display(viewHolder.iv_img,
				mData.get(position).getGoods_image(), defaultBitmap,
				defaultBitmap);
		// ListView加载图片优化---结束

		viewHolder.et_goods_count.setOnClickListener(new ADDListener(
				viewHolder.et_goods_count,position));

		viewHolder.cart_acountbox_sub.setOnClickListener(new ADDListener(
				viewHolder.et_goods_count,position));
		viewHolder.cart_acountbox_add.setOnClickListener(new ADDListener(
				viewHolder.et_goods_count,position));

		viewHolder.iv_btn_gx2.setOnClickListener(new MyOnClick(mData
				.get(position), position));
		
		// The icon is reset from the select flag on every bind, so recycled rows do not keep a
		// stale tick.
		if (mData.get(position).isSelect()) {
			viewHolder.iv_btn_gx2.setImageResource(R.drawable.gx2);
		} else {
			viewHolder.iv_btn_gx2.setImageResource(R.drawable.gx);
		}
		// ADDListener later parses this text back as the current count.
		viewHolder.et_goods_count.setText("" + mData.get(position).getCount());
		return convertView;
	}


	private class ViewHolder {
		
		TextView tv_price;
		TextView et_goods_count;
		ImageView iv_btn_gx2;
		ImageView cart_acountbox_sub;
		ImageView cart_acountbox_add;
		TextView tv_desc_info;
		ImageView iv_img;
		TextView remaining_goods_count;
		TextView cartlist_item_unit;
		LinearLayout ll_iv_btn_gx2;
	}
	
	public void setOnclickPosition(CartCountDao cartCountDao){
		this.cartCountDao = cartCountDao;
	}
	
	/**
	 * ListView加载图片优化，返回图片磁盘缓存目录
	 */
	private String getCoverCachePath() {
		// Creates Contants.BASE_PATH plus "image/" if it is absent and returns the path with its
		// trailing slash.
		String mCachePath = Contants.BASE_PATH + "image/";
		File file = new File(mCachePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return mCachePath;
	}

	/**
	 * Reports to cartCountDao first (getPosition, then the unit total), then posts
	 * notifyDataSetChanged to a Handler on the calling thread's looper, so the redraw runs after
	 * the current click finishes.
	 */
	public void refrush() {
		
		if(cartCountDao != null){
			cartCountDao.getPosition();
			cartCountDao.cartCountChangeLintener(getCartToatalCount());
		}
		new Handler().post(new Runnable() {
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	// 使用新的数据刷新
	public void refrush(List<GoodsBean> mData) {
		// A null list keeps the current data but still redraws; unlike refrush(), this overload
		// does not notify cartCountDao.
		if (mData != null) {
			this.mData = mData;
		}
		notifyDataSetChanged();
	}

	private class MyOnClick implements OnClickListener {

		private GoodsBean bean;
		private int position;

		public MyOnClick(GoodsBean bean, int position) {
			this.bean = bean;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			// Flips the selection flag, then refreshes so the tick icon is redrawn and the total
			// is reported again.
			case R.id.iv_btn_gx2:
				if (bean.isSelect()) {
					bean.setIsSelect(false);
				} else {
					bean.setIsSelect(true);
				}
				CartListAdapter.this.refrush();
				break;
			}
		}
	}

	private class ADDListener implements OnClickListener {
		private TextView et = null;
		/**
		 * onClick rereads this from the row's text before using it, so the initial 1 is always
		 * overwritten.
		 */
		private int count = 1;
		private int position;
		public ADDListener(TextView et_goods_count,int position) {
			et = et_goods_count;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The shown text must parse as an int; getView writes it from getCount, so it normally
			// does.
			count = Integer.valueOf(et.getText().toString());
			switch (v.getId()) {
			case R.id.cart_acountbox_sub:
				count--;
				// Minus stops at 1: with text 1, count becomes 0 and nothing is changed, sent or
				// saved.
				if(count >= 1){
					mData.get(position).setCount(count);
					et.setText(""+mData.get(position).getCount());
					CartListAdapter.this.refrush();
					// Logged-in users sync through HttpUtils; otherwise the item is saved to the
					// local DB and ReceiveCart gets the local unit total.
					if(MainActivity.getInstance().checkLogin()){ 
						HttpUtils.clickSubCartDataItem(mData,position);
					}else{
						DBCollectionManager.getInstance().upDate(mData.get(position));
						ReceiveCart.getInstance().setCartCunt(getCartToatalCount());
					}
				}
				
				break;
			case R.id.et_goods_count:
				DialogUtils instance = DialogUtils.getInstance(context,R.layout.cart_item_dialog_layout);
				instance.setDialogCancel("取消");
				instance.setDialogOk("确定");
				instance.setDialogContant("请输入购买数量");
				instance.setText(""+mData.get(position).getCount());
				// The count before editing, kept so the server is sent the difference rather than
				// the new total.
				final int oldConut = mData.get(position).getCount();
				instance.setOnDialogClickListen(new DialogUtils.OnDialogClickListen(){

					@Override
					public void onOKClickListen() {
						EditText et_dialog = DialogUtils.getInstance(context, R.layout.cart_item_dialog_layout).getText();
						String total_count = et_dialog.getText().toString().trim();
						if(!TextUtils.isEmpty(total_count)&&total_count.length()!=0){
							
							// Values below 1 are clamped to 1: with an old count of 3, entering 0
							// gives count 1 and increment -2, while entering 5 gives increment 2.
							if(Integer.valueOf(total_count)<1){
								mData.get(position).setCount(1);
							}else{
								mData.get(position).setCount(Integer.valueOf(total_count));
							}
							int newCount = mData.get(position).getCount();
							int increment = newCount - oldConut;
							CartListAdapter.this.refrush();
							// 添加修改商品数量
							if(MainActivity.getInstance().checkLogin()){
								HttpUtils.clickAddCartAndSaveDataItem(mData,position,increment);
							}else{
								DBCollectionManager.getInstance().upDate(mData.get(position));
								ReceiveCart.getInstance().setCartCunt(getCartToatalCount());
							}
							
						}else{
							ToastUtil.showToast("请输入数量");
						}
					}
					
				});
				DialogUtils.getInstance(context).show();
				// Once the dialog is shown, forces the soft keyboard open so the count can be
				// typed straight away.
				if(DialogUtils.dialog!=null){
					DialogUtils.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
				break;
			case R.id.cart_acountbox_add:
				// Plus has no upper limit here: text 4 becomes 5, the row is redrawn, and the
				// change is then synced or saved.
				count++;
					mData.get(position).setCount(count);
					et.setText(""+mData.get(position).getCount());
					CartListAdapter.this.refrush();
					if(MainActivity.getInstance().checkLogin()){
						HttpUtils.AddCartDataItem(mData,position);
					}else{
						DBCollectionManager.getInstance().upDate(mData.get(position));
						ReceiveCart.getInstance().setCartCunt(getCartToatalCount());
					}
				break;
			default:
				break;
			}
			
		}
	}
}
