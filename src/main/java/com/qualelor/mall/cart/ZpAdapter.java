/*
 * Shows a list of gift goods, one row per GoodsBean with its product name and its quantity
 * prefixed by "X". Rows are inflated once and then recycled, each carrying a ViewHolder in its tag
 * so later binds skip the view lookups.
 */
package com.qualelor.mall.cart;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualelor.mall.R;
import com.qualelor.mall.bean.GoodsBean;

import java.util.List;

/**
 * 功能描述：赠品的适配器
 */
public class ZpAdapter extends BaseAdapter {

    private Context context;
    private List<GoodsBean> giftBeans;

    public ZpAdapter(Context context, List<GoodsBean> gigGoodsBeans){
        this.context = context;
        // The list is kept by reference, so the row count follows later changes to the caller's
        // list once the view is told to refresh.
        this.giftBeans = gigGoodsBeans;
    }

    @Override
    public int getCount() {
        return giftBeans.size();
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

        ViewHolder viewHolder;
        if(convertView == null){
            convertView = View.inflate(context, R.layout.layout_zp_listview_item,null);
            viewHolder = new ViewHolder();
            viewHolder.tv_zp_desc = (TextView) convertView.findViewById(R.id.tv_zp_desc);
            viewHolder.zp_count = (TextView) convertView.findViewById(R.id.zp_count);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A quantity of 2 is shown as "X2".
        viewHolder.zp_count.setText("X"+giftBeans.get(position).getNums());
        viewHolder.tv_zp_desc.setText(giftBeans.get(position).getProductName());
        return convertView;
    }

    private class ViewHolder{
        private TextView zp_count,tv_zp_desc;
    }
}
