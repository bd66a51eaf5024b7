/*
 * Supplies one row per DeliveryBean for the address list, with consignee, phone, region plus
 * detail joined by spaces, and an icon for the default flag. Rows are recycled through a holder
 * stored as each row's tag. The owning activity swaps in new lists with refrush and records a
 * tapped row with selectIndex, and both redraw the list.
 */
package com.qualelor.mall.percenter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualelor.mall.R;
import com.qualelor.mall.bean.DeliveryBean;

import java.util.List;

/**
 * 收货地址管理Adapter
 */
public class AddressManagementAdapter extends BaseAdapter {
    private List<DeliveryBean> data;
    private Context context;
    /**
     * Holds the last value passed to selectIndex; -1 until then.
     */
    private int index=-1;
    private int classType=0;

    public AddressManagementAdapter(Context context, List<DeliveryBean> data,int classType){
        this.context = context;
        this.data =data;
        this.classType =classType;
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
        // The id comes from the bean's hashCode rather than its position.
        return data.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyHolder myHolder;
        // Child views are looked up only when a new row is inflated; a recycled row reuses the
        // holder from its tag.
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.address_item, null);
            myHolder= new MyHolder();
            myHolder.name = (TextView) convertView.findViewById(R.id.delivery_item_name_txt);
            myHolder.phone = (TextView) convertView.findViewById(R.id.delivery_item_phone_txt);
            myHolder.address = (TextView) convertView.findViewById(R.id.delivery_item_address_txt);
            myHolder.icon = (ImageView) convertView.findViewById(R.id.address_item_Img);
            convertView.setTag(myHolder);

        }else {
            myHolder = (MyHolder) convertView.getTag();
        }
        myHolder.name.setText(data.get(position).getConsignee());
        myHolder.phone.setText(data.get(position).getAddressMoblie());
        // For example "Guangdong", "Shenzhen", "Nanshan" and a detail line come out as "Guangdong
        // Shenzhen Nanshan <detail>".
        myHolder.address.setText(data.get(position).getAddressProvince() + " " + data.get(position).getAddressCity()
                + " " + data.get(position).getAddressCounty()+" "+data.get(position).getAddressDetail());
        // "1" marks the default address with gx2; anything else gets gx.
        if((data.get(position).getIsDefault()).equals("1")){
            myHolder.icon.setImageResource(R.drawable.gx2);
        }else{
            myHolder.icon.setImageResource(R.drawable.gx);
        }

        // Every row is set back to black here, which also clears any colour left on a recycled
        // view.
        setTextColor(false,myHolder);
        return convertView;
    }
    /**
     * true gives the blue button colour from resources, false plain black.
     */
    private void setTextColor(boolean isSelect,MyHolder myHolder){
        if(isSelect){
            myHolder.name.setTextColor(context.getResources().getColor(R.color.btn_blue_def_color));
            myHolder.phone.setTextColor(context.getResources().getColor(R.color.btn_blue_def_color));
            myHolder.address.setTextColor(context.getResources().getColor(R.color.btn_blue_def_color));
        }else {
            myHolder.name.setTextColor(Color.BLACK);
            myHolder.phone.setTextColor(Color.BLACK);
            myHolder.address.setTextColor(Color.BLACK);
        }
    }
    /**
     * Records the row and redraws every row.
     */
    public void selectIndex(int selectIndex){
        index=selectIndex;
        notifyDataSetChanged();
    }




    /**
     * A null list keeps the current one but still redraws.
     */
    public void refrush( List<DeliveryBean> data){
        if(data!=null){
            this.data =data;
        }
        notifyDataSetChanged();
    }

    private class MyHolder{
        private TextView name;
        private TextView phone;
        private TextView address;
        private ImageView icon;
    }
}
