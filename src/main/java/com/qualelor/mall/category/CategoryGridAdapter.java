/*
 * Binds category menu entries to grid cells that show each category's name and image. Images come
 * from a FinalBitmap instance stored in each cell's image view tag: a cached bitmap is set at
 * once, otherwise the image is loaded from its URL with the default bitmap passed for the loading
 * and failure states, and a missing URL shows the default straight away. refresh swaps in a new
 * list and redraws the grid.
 */
package com.qualelor.mall.category;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualelor.mall.R;
import com.qualelor.mall.bean.CategoryMenuBean;
import com.qualelor.mall.home.CoverSimapleDisplayer;
import com.qualelor.mall.view.SquareImageView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 功能描述：分类中类别表的适配器
 */
public class CategoryGridAdapter extends BaseAdapter {

    private Context context;
    private List<CategoryMenuBean> data;
    private Bitmap defaultBitmap;

    public CategoryGridAdapter(Context context,List<CategoryMenuBean> data){
        this.context=context;
        this.data=data;
        
        // The fallback image is decoded once per adapter and shared by every cell.
        if(defaultBitmap==null){
            defaultBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.category_grid_item_def);
        }
    }
    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        // Ids come from the bean's hashCode, so two equal beans give the same id.
        return data.get(position).hashCode();
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.main_category_grid_item, null);
        }
        TextView tv = (TextView ) convertView.findViewById(R.id.category_grid_item_txt);
        tv.setText(data.get(position).getCatName());
        SquareImageView iv = (SquareImageView ) convertView.findViewById(R.id.category_grid_item_img);

        FinalBitmap fb = null;
        // Reusing the loader kept in the tag means a recycled cell creates its FinalBitmap only
        // once.
        if(iv.getTag()!=null && iv.getTag() instanceof FinalBitmap){
            fb = (FinalBitmap) iv.getTag();
        }
        if(fb == null){
            fb = FinalBitmap.create(context);
            iv.setTag(fb);
        }

        Bitmap bitmap=null;
        String url = data.get(position).getCatImage();

        if(fb!=null&&url!=null){
            bitmap=fb.getBitmapFromCache(url);
          
        }

        if(bitmap!=null){
        
            iv.setImageBitmap(bitmap);
        }else{
           
            // Both null and empty URLs skip loading and show the default bitmap.
            if(url == null || url.equals("")){
                iv.setImageBitmap(defaultBitmap);
            }else{
                fb.configDisplayer(new CoverSimapleDisplayer());
                fb.display(iv,url,defaultBitmap,defaultBitmap);
            }
        }

        return convertView;
    }

    public void refresh(List<CategoryMenuBean> data){
        // A null list keeps the current data but still redraws.
        if(data != null){
            this.data = data;
        }
        notifyDataSetChanged();
    }
}
