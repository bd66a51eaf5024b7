/*
 * Turns a JSON array of goods-detail objects into GoodsDetailsBean objects using org.json. Every
 * field is read with a strict getter, so each object must carry every key. A missing key or a
 * value that cannot be converted throws JSONException. The catch then keeps the beans built so far
 * and drops the rest. Null input, or the text null in any letter case, returns an empty list.
 */
package com.qualelor.mall.parse;

import com.qualelor.mall.bean.GoodsDetailsBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailHandler {
    public static List<GoodsDetailsBean> parse(String json) {
        List<GoodsDetailsBean> beans = new ArrayList<GoodsDetailsBean>();

        if (json != null) {

            try {
                // The service may answer with the word null. Checking for it first avoids a
                // JSONException from the array constructor.
                if (!json.toLowerCase().equals("null")) {
                    // Text that is not a JSON array throws JSONException here, and the method
                    // returns the empty list.
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        // getJSONObject throws if an element is not an object, for example a bare
                        // number, and that ends the loop.
                        JSONObject object = array.getJSONObject(i);

                        GoodsDetailsBean bean = new GoodsDetailsBean();
                        bean.setAuditStatus(object.getString("auditStatus"));
                        bean.setGoodsId(object.getString("goodsId"));
                        bean.setGoodsInfoAdded(object.getString("goodsInfoAdded"));
                        // getDouble and getInt also accept numeric strings. For example, "12.5"
                        // gives 12.5, while text like "abc" throws.
                        bean.setGoodsInfoCostPrice(object.getDouble("goodsInfoCostPrice"));
                        bean.setGoodsInfoCreateName(object.getString("goodsInfoCreateName"));
                        bean.setGoodsInfoDelflag(object.getString("goodsInfoDelflag"));
                        bean.setGoodsInfoImgId(object.getString("goodsInfoImgId"));
                        bean.setGoodsInfoItemNo(object.getString("goodsInfoItemNo"));
                        bean.setGoodsInfoMarketPrice(object.getDouble("goodsInfoMarketPrice"));
                        bean.setGoodsInfoModifiedName(object.getString("goodsInfoModifiedName"));
                        bean.setGoodsInfoName(object.getString("goodsInfoName"));
                        bean.setGoodsInfoPreferPrice(object.getDouble("goodsInfoPreferPrice"));
                        // getInt truncates a fractional value, so a stock of 3.7 becomes 3.
                        bean.setGoodsInfoStock(object.getInt("goodsInfoStock"));
                        bean.setGoodsInfoSubtitle(object.getString("goodsInfoSubtitle"));
                        bean.setGoodsInfoWeight(object.getDouble("goodsInfoWeight"));
                        bean.setId(object.getString("id"));
                        bean.setIsThird(object.getString("isThird"));
                        bean.setIsmailbay(object.getString("ismailbay"));
                        bean.setShowList(object.getString("showList"));
                        bean.setShowMobile(object.getString("showMobile"));
                        bean.setThirdId(object.getString("thirdId"));
                        bean.setThirdName(object.getString("thirdName"));
                        // A bean is added only after all 22 fields read without error, so no
                        // half-filled bean reaches the list.
                        beans.add(bean);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return beans;
    }
}
