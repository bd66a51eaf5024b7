/*
 * Lays out the values of one specification as a grid of selectable text cells. A click marks only
 * the tapped SpecBean as selected and reports the specification name and that bean to the
 * registered SpecListen. It then redraws the grid so the highlight moves, which leaves exactly one
 * value selected.
 */
package com.qualelor.mall.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualelor.mall.R;
import com.qualelor.mall.bean.SpecBean;

import java.util.List;

public class SpecAdapter extends BaseAdapter{
    private Context context;
    private String specName;
    private List<SpecBean> data;
    public SpecListen listen;
    public void setSpecListen(SpecListen listen){
        this.listen = listen;
    }
    public SpecAdapter(Context context,String specName,List<SpecBean> data) {
        this.context = context;
        this.data = data;
        this.specName = specName;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return data.get(position).hashCode();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.city_grid_item, null);
        }
        TextView tv = (TextView ) convertView.findViewById(R.id.city_grid_txt);
        // Styling follows each bean's isSelect flag, so the selection survives cell recycling.
        if(data.get(position).isSelect()){
            tv.setTextColor(context.getResources().getColor(R.color.top_bg));
            tv.setBackgroundResource(R.drawable.btn_backgrount_press);
        }else{
            tv.setTextColor(context.getResources().getColor(R.color.search_body_font_color));
            tv.setBackgroundResource(R.drawable.btn_backgrount_nomal);
        }
        tv.setText(data.get(position).getSpecName());
        // A fresh listener is attached on every bind, so a recycled cell reports its current
        // position.
        tv.setOnClickListener(new OnMyClickListen(position));
        return convertView;
    }
    private class OnMyClickListen implements View.OnClickListener{
        private int index;
        public OnMyClickListen(int index){
            this.index = index;
        }
		@Override
		public void onClick(View v) {
			// With no listener registered, a click changes nothing, not even the highlight.
			if(listen != null){
				for(int i = 0 ;i<data.size();i++ ){
                    // For example, a click on index 1 of three values leaves only the second one
                    // marked as selected.
                    data.get(i).setIsSelect(i == index);
				}
				listen.listenSelectSpec(specName, data.get(index));
				notifyDataSetChanged();
	        }
		}
    }
    public interface SpecListen{
        void listenSelectSpec(String specName,SpecBean spec);
    }
}
