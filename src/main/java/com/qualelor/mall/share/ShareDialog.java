/*
 * Shows a dialog with a grid of share targets for one goods item. Picking a cell maps its position
 * to a ShareSDK platform name, hands that name and the item to the caller's ShareDao, then closes
 * the dialog. The cancel button and the empty area around the grid only dismiss it. Positions 0 to
 * 4 are mapped to platforms; any other position does nothing, and the dialog does not close.
 */
package com.qualelor.mall.share;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.qualelor.mall.R;
import com.qualelor.mall.bean.GoodsBean;

public class ShareDialog extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Context context;
	private View view;
	private Button cancel;
	private GridView gridView;
	private ShareAdapter adapter;
	private ShareDao dao = null;
	private View empty;
	private GoodsBean goodsBean;

	/**
	 * dao and goodsBean may be null; a pick then still closes the dialog but shares nothing.
	 */
	public ShareDialog(Context context, ShareDao dao,  GoodsBean goodsBean) {
		super(context, R.style.province_DialogStyle);
		this.dao = dao;
		this.goodsBean = goodsBean;
		initUI(context);
	}

	private void initUI(Context context) {

		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.share_dialog_layout, null);
		cancel = (Button) view.findViewById(R.id.cancel_btn);
		cancel.setOnClickListener(this);
		gridView = (GridView) view.findViewById(R.id.share_gridview);
		adapter = new ShareAdapter(context);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		empty = view.findViewById(R.id.empty_view);
		empty.setOnClickListener(this);
		setContentView(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			close();
			break;
			
		case R.id.empty_view:
			close();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String name = null;
		// For example, position 2 selects QQ. Any position outside 0 to 4 leaves name null.
		switch (position) {
		case 0:
			name = Wechat.NAME;
			break;
		case 1:
			name = WechatMoments.NAME;
			break;
		case 2:
			name = QQ.NAME;
			break;
		case 3:
			name = QZone.NAME;
			break;
		case 4:
			name = SinaWeibo.NAME;
			break;

		default:
			break;
		}
		// A null name means an unmapped cell, so the dialog stays open.
		if (name != null) {
			if (dao != null && goodsBean != null) {
				dao.showShare(name, goodsBean);
			}
			dismiss();
		}
	}

	private void close() {
		dismiss();
	}

	/**
	 * The caller implements this to run the actual share for the chosen platform name and item.
	 */
	public interface ShareDao {
		void showShare(String name, GoodsBean goodsBean);
	}
}
