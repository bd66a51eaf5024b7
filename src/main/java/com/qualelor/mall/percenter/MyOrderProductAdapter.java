/*
 * Binds the product rows of one order: image, name, description, price, quantity and a gift
 * button. An image is taken from FinalBitmap's memory cache when present. Otherwise it is loaded
 * asynchronously, with a default bitmap as both the placeholder and the failure image.
 * setClassType must be called before the list is shown. In order-list mode no click listeners are
 * attached; in any other mode, tapping the image or the gift button opens GoodsDetailsActivity for
 * that product. refrush swaps the list and redraws.
 */
package com.qualelor.mall.percenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualelor.mall.R;
import com.qualelor.mall.bean.GoodsBean;
import com.qualelor.mall.category.GoodsDetailsActivity;
import com.qualelor.mall.home.CoverSimapleDisplayer;
import com.qualelor.mall.utils.Contants;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 我的订单 商品中每一个商品的展示
 */
public class MyOrderProductAdapter extends BaseAdapter {
    private List<GoodsBean> data;
    private Context context;
    private FinalBitmap fb;
    /**
     * Decoded once per adapter from a drawable resource; it is shown while an image loads and when
     * loading fails.
     */
    private Bitmap defaultBitmap;
    public static final int CLASS_TYPE_ORDER_LIST = 1;

    /**
     * -1 means no mode has been set. It behaves like any mode other than CLASS_TYPE_ORDER_LIST and
     * so enables detail clicks.
     */
    private int classType = -1;

    public MyOrderProductAdapter(Context context, List<GoodsBean> data) {
        this.context = context;
        this.data = data;
        if (defaultBitmap == null) {
            defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.category_grid_item_def);
        }
        fb = FinalBitmap.create(context);
    }

    // 设置这个adapter在哪个页面中使用，在我的订单列表中不设置跳转到商品详情的点击事件.
    public void setClassType(int classType) {
        this.classType = classType;
    }

    /**
     * 刷新数据
     *
     * @param data
     */
    public void refrush(List<GoodsBean> data) {
        // Passing null keeps the old list but still triggers a redraw.
        if (data != null) {
            this.data = data;
        }
        notifyDataSetChanged();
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
        ViewHold viewHold;
        if (convertView == null) {
            viewHold = new ViewHold();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.myorder_listview_item_item, null);
            viewHold.icon = (ImageView) convertView.findViewById(R.id.item_product_icon);
            viewHold.name = (TextView) convertView.findViewById(R.id.item_productName_txt);
            viewHold.info = (TextView) convertView.findViewById(R.id.item_producd_info_txt);
            viewHold.newPrice = (TextView) convertView.findViewById(R.id.item_producd_Price_txt);
            viewHold.count = (TextView) convertView.findViewById(R.id.item_producd_count_txt);
            viewHold.giftBtn = (TextView) convertView.findViewById(R.id.look_gift_btn);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        // 获取图片，先从缓存中取，取不到再异步加载
        String url = data.get(position).getGoods_image();
        Bitmap bitmap = null;
        if (fb != null && url != null) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            // A cache hit is set on the view directly, which avoids an asynchronous load and a
            // placeholder flash.
            bitmap = fb.getBitmapFromCache(url);
        }
        if (bitmap != null) {
            viewHold.icon.setImageBitmap(bitmap);
        } else {
            // The displayer is set again on each cache miss, then display starts loading the image
            // into this row's ImageView.
            fb.configDisplayer(new CoverSimapleDisplayer());
            fb.display(viewHold.icon, url, defaultBitmap, defaultBitmap);
        }

        // classType is fixed for the adapter's lifetime. Rows in order-list mode never get these
        // listeners, while rows in other modes get a fresh one that captures the current product
        // on each bind.
        if (classType != CLASS_TYPE_ORDER_LIST) {
            viewHold.icon.setOnClickListener(new MyOnClick(data.get(position)));
        }

        viewHold.name.setText(data.get(position).getProductName());
        viewHold.info.setText(data.get(position).getProductInfo());
        viewHold.newPrice.setText("¥" + data.get(position).getNewPrice());
        // The gift button appears only when the product has a non-empty gift list; a null list
        // counts as empty.
        if (data.get(position).getGigGoodsBeans() != null
                && data.get(position).getGigGoodsBeans().size() > 0) {
            viewHold.giftBtn.setVisibility(View.VISIBLE);
            if (classType != CLASS_TYPE_ORDER_LIST) {
                viewHold.giftBtn.setOnClickListener(new MyOnClick(data.get(position)));
            }
        } else {
            viewHold.giftBtn.setVisibility(View.GONE);
        }
        viewHold.count.setText("X " + data.get(position).getCount());

        return convertView;
    }

    /**
     * 创建图片缓存路径
     *
     * @return
     */
    private String getCoverCachePath() {
        // Builds the image cache directory under Contants.BASE_PATH, creates it and any parents
        // when missing, and returns the path with a trailing slash.
        String cacheString = Contants.BASE_PATH + "image/";
        File file = new File(cacheString);
        if (!file.exists()) {
            file.mkdirs();
        }
        return cacheString;
    }

    private class ViewHold {
        private ImageView icon;
        private TextView name;
        private TextView newPrice;
        private TextView info;
        private TextView count;
        private TextView giftBtn;
    }

    /**
     * One listener type serves several views, and the clicked view's id picks the branch. Every
     * branch opens GoodsDetailsActivity with the captured product under "intent_goods".
     */
    private class MyOnClick implements View.OnClickListener {

        private GoodsBean bean;

        public MyOnClick(GoodsBean bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 点击图片，跳转到商品详情
                case R.id.item_product_icon:
                    Intent mIntent = new Intent(context, GoodsDetailsActivity.class);
                    mIntent.putExtra("intent_goods", bean);
                    context.startActivity(mIntent);
                    break;
                // 点击名称，跳转到商品详情
                case R.id.item_productName_txt:
                    Intent nameIntent = new Intent(context, GoodsDetailsActivity.class);
                    nameIntent.putExtra("intent_goods", bean);
                    context.startActivity(nameIntent);
                    break;
                case R.id.look_gift_btn:
                    Intent giftIntent = new Intent(context, GoodsDetailsActivity.class);
                    giftIntent.putExtra("intent_goods", bean);
                    context.startActivity(giftIntent);
                    break;

            }
        }
    }

}
