/*
 * List adapter for order submission with one row per shop, each showing the shop name, its total
 * item count and total price, and a nested OpenListView of its goods through
 * MyOrderProductAdapter. The totals are recomputed from the shop's goods on every getView. refrush
 * swaps in a new list and redraws.
 */
package com.qualelor.mall.percenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualelor.mall.R;
import com.qualelor.mall.bean.GoodsBean;
import com.qualelor.mall.bean.ShopBean;
import com.qualelor.mall.view.OpenListView;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 功能描述 订单提交的适配器
 */
public class SubOrderAdapter extends BaseAdapter {
    private List<ShopBean> shopBeans;

    private Context context;

    public SubOrderAdapter(Context context, List<ShopBean> shopBeans) {
        this.context = context;
        this.shopBeans = shopBeans;

    }

    /**
     * A null list is ignored and the old one kept, but the view is still told to refresh.
     */
    public void refrush(List<ShopBean> shopBeans) {
        if (shopBeans != null) {
            this.shopBeans = shopBeans;
        }
        notifyDataSetChanged();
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
        // The id comes from the bean's hashCode, so it changes if the bean's hashCode changes.
        return shopBeans.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.submit_order_item, null);
            holder = new MyHolder();
            holder.item_ShopName = (TextView) convertView.findViewById(R.id.item_ShopName_txt);
            holder.item_total_txt = (TextView) convertView.findViewById(R.id.item_total_txt);
            convertView.setTag(holder);
        } else {
            holder = (MyHolder) convertView.getTag();
        }
        // The nested list is looked up on every call, not cached in the holder, and it gets a new
        // product adapter for this row's goods each time.
        holder.item_listview = (OpenListView) convertView.findViewById(R.id.item_listview);
        holder.item_ShopName.setText(shopBeans.get(position).getShopName());
        // For example, goods with counts 1 and 3 show "共4件商品 合计：¥" followed by their summed price.
        holder.item_total_txt.setText("共" + getItemCount(position) + "件商品" + " 合计：¥" + getPrice(position));
        MyOrderProductAdapter myOrderProductAdapter = new MyOrderProductAdapter(context, shopBeans.get(position).getShoppingDeleteBeans());
        holder.item_listview.setAdapter(myOrderProductAdapter);
        return convertView;
    }

    private int getItemCount(int position) {
        int count = 0;
        List<GoodsBean> goodsBeans = shopBeans.get(position).getShoppingDeleteBeans();
        for (GoodsBean beans : goodsBeans) {
            count += beans.getCount();
        }
        return count;
    }

    /**
     * Sums each good's newPrice parsed as a double times its count, formatted to two decimals. For
     * example, "12.5"×2 plus "3"×1 gives "28.00".
     */
    private String getPrice(int position) {
        double price = 0;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        List<GoodsBean> goodsBeans = shopBeans.get(position).getShoppingDeleteBeans();
        for (GoodsBean beans : goodsBeans) {
            double newPrice = Double.parseDouble(beans.getNewPrice());
            price += newPrice * beans.getCount();
        }
        return decimalFormat.format(price);
    }

    private class MyHolder {
        private TextView item_ShopName, item_total_txt;
        private OpenListView item_listview;


    }

}
