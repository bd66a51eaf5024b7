/*
 * Binds one row per order in a list of OrderBean, showing the status, shop name, order number, a
 * nested product list and a computed total. getView reuses rows through a MyHolder tag and builds
 * a fresh MyOrderProductAdapter for the order's goods in order-list mode. It also attaches
 * listeners that capture that row's OrderBean. Tapping a product opens MyOrderDetailsActivity with
 * the whole order, and the pay button opens PayActivity with the order code and total price.
 * setType maps the order's numeric type to a label, a colour and the pay button's visibility.
 */
package com.qualelor.mall.percenter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.qualelor.mall.R;
import com.qualelor.mall.bean.GoodsBean;
import com.qualelor.mall.bean.OrderBean;
import com.qualelor.mall.view.OpenListView;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 我的订单
 */
public class MyOrderListViewAdapter extends BaseAdapter {

    private List<OrderBean> data;
    private Context context;
    /**
     * Taken once from the constructor's context and used by setType to look up status colours.
     */
    private Resources res;

    public MyOrderListViewAdapter(Context context, List<OrderBean> data) {
        this.context = context;
        this.data = data;
        this.res = context.getResources();
    }

    /**
     * 刷新数据
     *
     * @param dataBeans
     */
    public void refush(List<OrderBean> dataBeans) {
        // A null list keeps the current data, but the adapter is still notified so the visible
        // rows are rebound.
        if (dataBeans != null) {
            this.data = dataBeans;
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
        MyHolder myHolder;
        // A recycled row already carries its MyHolder in its tag, so child views are looked up
        // only when a new row is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.myorder_listview_item,
                    null);
            myHolder = new MyHolder();
            myHolder.typeTxt = (TextView) convertView.findViewById(R.id.item_pay_type_txt);
            myHolder.shopName = (TextView) convertView.findViewById(R.id.item_ShopName_txt);
            myHolder.listView = (OpenListView) convertView.findViewById(R.id.item_listview);
            myHolder.totalTxt = (TextView) convertView.findViewById(R.id.item_total_txt);
            myHolder.orderId = (TextView) convertView.findViewById(R.id.item_orderId_txt);
            myHolder.goPayBtn = (Button) convertView.findViewById(R.id.gopay_btn);
            convertView.setTag(myHolder);
        } else {
            myHolder = (MyHolder) convertView.getTag();
        }
        myHolder.shopName.setText(data.get(position).getShopName());
        // A new nested adapter is built on every bind because a recycled row may now show a
        // different order. CLASS_TYPE_ORDER_LIST stops that adapter from attaching product-detail
        // click listeners.
        MyOrderProductAdapter adapter = new MyOrderProductAdapter(context, data.get(position)
                .getGoodsBeans());
        adapter.setClassType(MyOrderProductAdapter.CLASS_TYPE_ORDER_LIST);
        myHolder.listView.setAdapter(adapter);

        // The listener holds this position's OrderBean, so tapping any product row in the nested
        // list opens the details of the whole order, not of that product.
        myHolder.listView.setOnItemClickListener(new MyItemClickListener(data.get(position)));

        // The item count is the number of goods entries, not the sum of their quantities. For
        // example, two entries with count 3 each read as 2 items, while the total does use
        // quantities. Shipping is printed as a fixed zero.
        myHolder.totalTxt.setText("共" + data.get(position).getGoodsBeans().size() + "件商品 合计：¥"
                + getTotalPrice(data.get(position).getGoodsBeans()) + "（含运费¥0.00）");

        // The parent code is shown only when the parent status is the string "0" and there is
        // exactly one sub-order. Status "0" with sonNum 2, or any other status, shows the order's
        // own code.
        if (data.get(position).getParentStatus().equals("0") && data.get(position).getSonNum() == 1) {
            myHolder.orderId.setText("订单号：" + data.get(position).getParentCode());
        } else {
            myHolder.orderId.setText("订单号：" + data.get(position).getOrderCode());
        }

        // A new listener is set on every bind so a recycled button always pays for the order now
        // shown.
        myHolder.goPayBtn.setOnClickListener(new OnMyClickListener(data.get(position)));

        setType(myHolder.typeTxt, data.get(position), myHolder.goPayBtn);

        return convertView;
    }

    /**
     * Sums new price times count over all goods as a float and formats the result with two
     * decimals. For example, prices 12.5 x2 and 3 x1 give 28, shown as "28.00". A null or empty
     * list gives "0.00".
     */
    private String getTotalPrice(List<GoodsBean> productBeans) {
        float tatol = 0;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        if (productBeans != null) {
            for (int i = 0; i < productBeans.size(); i++) {
                GoodsBean bean = productBeans.get(i);
                tatol += Float.valueOf(bean.getNewPrice()) * bean.getCount();
            }
        }
        return decimalFormat.format(tatol);
    }

    /**
     * Holds a row's child views so recycled rows skip findViewById.
     */
    private class MyHolder {
        private TextView typeTxt;
        private TextView shopName;
        private OpenListView listView;
        private TextView totalTxt;
        private TextView orderId;
        private Button goPayBtn;
    }

    private class MyItemClickListener implements AdapterView.OnItemClickListener {

        private OrderBean orderBean;

        public MyItemClickListener(OrderBean orderBean) {
            this.orderBean = orderBean;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent mIntent = new Intent(context, MyOrderDetailsActivity.class);
            // The detail screen receives the whole OrderBean under this key and must read it back
            // with the same key.
            mIntent.putExtra("Order_Code_Name_order", orderBean);
            context.startActivity(mIntent);
        }
    }

    /**
     * Shows the pay button only for type 0 (awaiting payment). Case 1 has no break and continues
     * into case 6, which sets the same label, colour and hidden button, so both types show "待发货".
     * Types 31 and 32 both show as completed.
     */
    private void setType(TextView typeTxt, OrderBean bean, Button gopay) {
        switch (bean.getType()) {
            // 待付款
            case 0:
                typeTxt.setText("待付款");
                typeTxt.setTextColor(res.getColor(R.color.payment_color));
                gopay.setVisibility(View.VISIBLE);
                break;
            // 待发货
            case 1:
                typeTxt.setText("待发货");
                typeTxt.setTextColor(res.getColor(R.color.payment_color));
                gopay.setVisibility(View.GONE);
            case 6:
                typeTxt.setText("待发货");
                typeTxt.setTextColor(res.getColor(R.color.payment_color));
                gopay.setVisibility(View.GONE);
                break;
            // 待收货
            case 2:
                typeTxt.setText("待收货");
                typeTxt.setTextColor(res.getColor(R.color.receive_color));
                gopay.setVisibility(View.GONE);
                break;
            // 已取消
            case 30:
                typeTxt.setText("已取消");
                typeTxt.setTextColor(res.getColor(R.color.invalid_color));
                gopay.setVisibility(View.GONE);
                break;

            // 已完成
            case 31:
                typeTxt.setText("已完成");
                typeTxt.setTextColor(res.getColor(R.color.finish_color));
                gopay.setVisibility(View.GONE);
                break;
            case 32:
                typeTxt.setText("已完成");
                typeTxt.setTextColor(res.getColor(R.color.finish_color));
                gopay.setVisibility(View.GONE);
                break;
        }
    }

    private class OnMyClickListener implements View.OnClickListener {

        private OrderBean orderBean;

        public OnMyClickListener(OrderBean orderBean) {
            this.orderBean = orderBean;
        }

        @Override
        public void onClick(View v) {
            Intent mIntent = new Intent(context, PayActivity.class);
            mIntent.putExtra(PayActivity.INTENT_ACTIVITY_NAME, orderBean.getOrderCode());
            mIntent.putExtra(PayActivity.INTENT_ALLPRICE_NAME, orderBean.getAllPrice());
            context.startActivity(mIntent);
        }
    }
}
