/*
 * Reads bundled assets: one method decodes an image file into a Bitmap, and the other pull-parses
 * an XML goods list into GoodsBean objects. The XML parser builds one bean per goods element,
 * fills it from child tags matched case-insensitively, and adds it on the closing tag. On any
 * failure the list result is null, not a partial list.
 */
package com.qualelor.mall.parse;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Xml;

import com.qualelor.mall.bean.GoodsBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GoodsHandler {
	/**
	 * Returns null when the asset cannot be opened, because the IOException is caught.
	 * BitmapFactory also returns null when the data is not a decodable image.
	 */
	public static Bitmap getImageFromAssetsFile(Context context, String fileName){
		Bitmap image = null;
		AssetManager am = context.getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}
    /**
     * 解析xml文件
     * 
     * @param context
     * @param fileName
     * @return
     */
	public static List<GoodsBean> goodsNewParse(Context context, String fileName) {
		XmlPullParser parser = Xml.newPullParser(); // 得到pull解析器
		List<GoodsBean> dataList = null;
		GoodsBean bean = null;
		AssetManager asset = context.getAssets();
		InputStream inStream = null;
		try {
			inStream = asset.open(fileName);
			parser.setInput(inStream, "UTF-8"); // 设置输入流并指明编码方式
			// 获取事件类型
			int eventType;
			// A freshly set parser reports START_DOCUMENT first, so dataList is created before any
			// goods tag is seen.
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) { // 单个xml文档没有解析完成
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					dataList = new ArrayList<GoodsBean>();
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					// A new goods tag starts a fresh bean. Child tags outside any goods element
					// are ignored because bean is null there.
					if (name.equalsIgnoreCase("goods")) {
						bean = new GoodsBean();
					}
					if (bean != null) {
						if (name.equalsIgnoreCase("name")) {
							// nextText consumes the element's text and its end tag, so the END_TAG
							// case never sees these child tags.
							bean.setProductName(parser.nextText());
						} else if (name.equalsIgnoreCase("icon")) {
							bean.setGoods_image(parser.nextText());
						} else if (name.equalsIgnoreCase("price")) {
							bean.setNewPrice(parser.nextText());
						} else if (name.equalsIgnoreCase("oldPrice")) {
							bean.setOldPrice(parser.nextText());
						} else if (name.equalsIgnoreCase("monthCount")) {
							// monthCount must be integer text. Otherwise NumberFormatException
							// reaches the catch, and the whole method returns null.
							bean.setMonthCount(Integer.parseInt(parser.nextText()));
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equalsIgnoreCase("goods")
							&& bean != null) {
						dataList.add(bean);
						// Resetting bean to null makes stray child tags between goods elements
						// ignored, instead of overwriting the last bean.
						bean = null;
					}
					break;
				}
				eventType = parser.next();  // 如果xml没有结束。解析下一个节点
			}
			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			// A failure discards everything parsed so far. Callers get null, not an empty or
			// partial list.
			dataList = null;
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return dataList;
	}
}
