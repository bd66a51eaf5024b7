/*
 * Search result list adapter that reuses StarGoodsAdapter's goods rendering; its setListen
 * override only forwards to the parent.
 */
package com.qualelor.mall.home;

import android.content.Context;

import com.qualelor.mall.bean.GoodsBean;

import java.util.List;

/**
 * 搜索结果适配器
 */
public class SearchResultAdapter extends StarGoodsAdapter {
	public SearchResultAdapter(Context context, List<GoodsBean> data) {
		super(context, data);
	}

	@Override
  public void setListen(CartAnimationListen listen) {
    super.setListen(listen);
  }

}
