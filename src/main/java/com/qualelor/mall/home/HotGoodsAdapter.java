/*
 * Shows a list of goods, one cell per GoodsBean, with name, spec text, price and a cover image.
 * getView reuses rows through a holder kept in each view's tag, fills the text fields from the
 * bean at that position, then sets the image. The image comes straight from FinalBitmap's cache
 * when it is there; otherwise FinalBitmap loads it with a placeholder, caching to disk under a
 * "hotsale/" folder. refrush swaps in a new list and redraws the view.
 */
package com.qualelor.mall.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualelor.mall.R;
import com.qualelor.mall.bean.GoodsBean;
import com.qualelor.mall.utils.Contants;
import com.qualelor.mall.view.SquareImageView;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class HotGoodsAdapter extends BaseAdapter {
    private Context context;
    private List<GoodsBean> data;
    private FinalBitmap fb;
    /**
     * Decoded once in the constructor and used as both the loading and the failure image, so rows
     * don't decode the resource again.
     */
    private Bitmap defaultBitmap = null;
    /**
     * Shared across getView calls, so it only holds the bitmap of the row being bound at that
     * moment.
     */
    private Bitmap bitmap = null;

    public HotGoodsAdapter(Context context, List<GoodsBean> data) {
        this.context = context;
        this.data = data;
        fb = FinalBitmap.create(context);
        defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.category_grid_item_def);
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
        // The id follows the bean's hashCode, so two beans that hash alike get the same id.
        return data.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyHolder holder = null;
        // A new row is inflated and its views are looked up once; a recycled row gets them back
        // from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.main_fragment_newhome_item,
                    null);
            holder = new MyHolder();
            holder.icon = (SquareImageView) convertView.findViewById(R.id.home_grid_item_img);
            holder.name = (TextView) convertView.findViewById(R.id.home_grid_info_txt);
            holder.spec = (TextView) convertView.findViewById(R.id.home_grid_spec_txt);
            holder.price = (TextView) convertView.findViewById(R.id.home_grid_price_txt);
            convertView.setTag(holder);
        } else {
            holder = (MyHolder) convertView.getTag();
        }
        GoodsBean bean = data.get(position);

        holder.name.setText(bean.getProductName());
        // Joins the price and unit, so a price of 12.5 with unit "kg" shows "¥12.5/kg".
        holder.price.setText("¥" + bean.getNewPrice() + "/" + bean.getGoodsDeno());
        holder.spec.setText(bean.getProductInfo());
        // Set on every bind, and each call checks that the cache folder exists.
        fb.configDiskCachePath(getCoverCachePath());
        String url = bean.getGoods_image();
        // Reset so a cache miss doesn't leave the bitmap of an earlier row in place.
        bitmap = null;
        if (fb != null && url != null) {
            bitmap = fb.getBitmapFromCache(url);
        }

        if (bitmap != null) {
            holder.icon.setImageBitmap(bitmap);
        } else {
            // On a cache miss, display loads the URL and shows defaultBitmap while it loads and if
            // it fails.
            fb.configDisplayer(new CoverSimapleDisplayer());
            fb.display(holder.icon,
                    url, defaultBitmap, defaultBitmap);

        }
        return convertView;
    }


    private class MyHolder {
        private SquareImageView icon;
        private TextView name;
        private TextView spec;
        private TextView price;
    }


    /**
     * A null list keeps the current data but still redraws the view.
     */
    public void refrush(List<GoodsBean> goodsBeans) {
        if (goodsBeans != null) {
            data = goodsBeans;
        }
        notifyDataSetChanged();
    }

    /**
     * Builds the disk cache folder under Contants.BASE_PATH and creates it, with any missing
     * parents, if it doesn't exist yet.
     */
    private String getCoverCachePath() {
        String cacheString = Contants.BASE_PATH + "hotsale/";
        File file = new File(cacheString);
        if (!file.exists()) {
            file.mkdirs();
        }
        return cacheString;
    }

}
