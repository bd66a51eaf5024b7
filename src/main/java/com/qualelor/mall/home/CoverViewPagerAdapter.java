/*
 * Pager adapter for cover banners. In CLASS_TYPE_HOME mode it reports Integer.MAX_VALUE pages and
 * maps each position onto the list by modulo, so paging seems endless, and taps open a screen
 * chosen by the cover's scene type. In any other mode the page count is the list size and taps do
 * nothing. Each page first tries the FinalBitmap cache, then falls back to an async load through
 * CoverSimapleDisplayer, which hides the page's progress bar. refrush swaps the list and redraws.
 */
package com.qualelor.mall.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.qualelor.mall.R;
import com.qualelor.mall.bean.GoodsBean;
import com.qualelor.mall.category.GoodsDetailsActivity;
import com.qualelor.mall.login.RegistActivityFirst;
import com.qualelor.mall.utils.Contants;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class CoverViewPagerAdapter extends PagerAdapter {
	public static final int CLASS_TYPE_HOME = 0;
	public static final int CLASS_TYPE_HOMEGOODS = 1;

	private Context context;
	private LayoutInflater mInflater;
	private List<CoverInfo> coverList = null;
	private FinalBitmap fb;
	private Bitmap defaultBitmap = null;
	/**
	 * Chooses both the page count and whether pages get a click listener.
	 */
	private int classTpye = CLASS_TYPE_HOME;

	public CoverViewPagerAdapter(final int classTpye, final Context context, final List<CoverInfo> coverList) {
		this.context = context;
		this.coverList = coverList;
		this.mInflater = LayoutInflater.from(context);
		this.defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.category_grid_item_def);
		this.classTpye = classTpye;
		this.fb = FinalBitmap.create(context);
	}

	@Override
	public int getCount() {
		// Outside home mode coverList must be non-null here; in home mode an empty list still
		// yields pages, which stay blank.
		return classTpye == CLASS_TYPE_HOME ? Integer.MAX_VALUE
				: coverList.size();
	}

	@Override
	public boolean isViewFromObject(final View view, final Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		RelativeLayout rLayout = (RelativeLayout) mInflater.inflate(
				R.layout.home_cover_page, null);
		container.addView(rLayout);
		if (coverList != null && coverList.size() > 0) {
			// With 3 covers, position 7 maps to cover 7 % 3 = 1.
			final CoverInfo coverInfo = coverList.get(position
					% coverList.size());
			ProgressBar progressBar = (ProgressBar) rLayout
					.findViewById(R.id.loadProgress);
			final ImageView imageView = (ImageView) rLayout
					.findViewById(R.id.coverImageView);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			progressBar.setVisibility(View.VISIBLE);
			// The progress bar is kept as the image's tag so CoverSimapleDisplayer can find and
			// hide it when the load completes.
			imageView.setTag(progressBar);

			final String url = coverInfo.getCover_Url();

			fb.configDiskCachePath(getCoverCachePath(classTpye));
			Bitmap cachBitmap = null;
			if (fb != null && url != null) {
				cachBitmap = fb.getBitmapFromCache(url);
			}

			// A cache hit shows the image at once and hides the progress bar itself, since no
			// displayer callback will run.
			if (cachBitmap != null) {
				progressBar.setVisibility(View.GONE);
				imageView.setImageBitmap(cachBitmap);
				imageView.setVisibility(View.VISIBLE);
			} else {
				// The displayer is set on the shared FinalBitmap instance, so every later load
				// through it uses this displayer.
				fb.configDisplayer(new CoverSimapleDisplayer());

				Handler handler = new Handler();
				// The handler is bound to the looper of the thread building the page, so display
				// runs on that thread after this method returns.
				handler.post(new Runnable() {
					@Override
					public void run() {
						fb.display(imageView, url, defaultBitmap,
								defaultBitmap);
					}
				});
			}
			if (classTpye == CLASS_TYPE_HOME) {
				// The listener gets the index inside the list, not the pager position.
				imageView.setOnClickListener(new MyClickListener(
						position % coverList.size(), coverInfo));
			}
		}
		return rLayout;
	}

	private class MyClickListener implements View.OnClickListener {
		private int position;
		private CoverInfo coverInfo;

		public MyClickListener(final int position, final CoverInfo coverInfo) {
			super();
			this.position = position;
			this.coverInfo = coverInfo;
		}

		@Override
		public void onClick(final View v) {
			// Unknown types, SCENE_TYPE_DEFAULT and the store scene do nothing on tap.
			if (coverInfo.getSceneType().equals(CoverInfo.SCENE_TYPE_GOODSDETIAL)) {
				gotoGoodsDetails(coverInfo.getGoods_Id(),coverInfo.getGoodsproductId());
			} else if (coverInfo.getSceneType().equals(
					CoverInfo.SCENE_TYPE_SEARCH)) {
				gotoSearch(coverInfo.getKeyWords(), "", 0);
			} else if (coverInfo.getSceneType().equals(
					CoverInfo.SCENE_TYPE_STORE)) {
				// 店铺场景不做处理
			} else if (coverInfo.getSceneType().equals(CoverInfo.SCENE_TYPE_EVENT)) {
				if (coverInfo.getCoverWapUrl().toLowerCase().startsWith("app")) {
					gotoRegistEvent();
				} else {
					gotoWebEvent(coverInfo.getCoverWapUrl());
				}
			}
		}
	}

	@Override
	public void destroyItem(final ViewGroup container, final int position, final Object object) {
		// The returned page is the layout itself, matching the identity test in isViewFromObject.
		RelativeLayout rLayout = (RelativeLayout) object;
		if (rLayout != null) {
			container.removeView(rLayout);
		}
	}

	private String getCoverCachePath(final int classTpye) {
		String cachePath = Contants.BASE_PATH + "cover/";
		File cacheDir = new File(cachePath);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return cachePath;
	}

	/**
	 * A null list keeps the current covers but still notifies the pager.
	 */
	public void refrush(final List<CoverInfo> data) {
		if (data != null) {
			coverList = data;
		}
		notifyDataSetChanged();
	}

	private void gotoRegistEvent() {
		// With FLAG_ACTIVITY_CLEAR_TOP, a running instance of the target has the activities above
		// it closed and is brought forward; the search and web screens use the same flag.
		Intent i = new Intent(context, RegistEventActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);
	}

	private void gotoWebEvent(final String url) {
		Intent i = new Intent(context, WebEventActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("intent_web",url);
		context.startActivity(i);
	}

	/**
	 * Banner searches pass an empty category name and 0 for the category flag.
	 */
	private void gotoSearch(final String key,final String categroyName,final int isCategory) {
		Intent i = new Intent(context, SearchResultActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("search_result_name",key);
		i.putExtra("intent_category",categroyName);
		i.putExtra("intent_is_category",isCategory);
		context.startActivity(i);
	}

	private void gotoRegist() {
		Intent i = new Intent(context, RegistActivityFirst.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);
	}

	// 产品
	private void gotoGoodsDetails(final String goodsId,final String goodsInfoId) {
		Intent i = new Intent(context, GoodsDetailsActivity.class);
		GoodsBean goodsBean = new GoodsBean();
		goodsBean.setGoods_id(goodsInfoId);
		goodsBean.setGoodsproductId(goodsId);
		i.putExtra("intent_goods", goodsBean);
		context.startActivity(i);
	}

}
