/*
 * Turns a JSON array of category records into CategoryMenuBean objects, keeping only records that
 * are not flagged deleted and are marked visible. A null input, or the literal text null in any
 * letter case, yields an empty list. Any exception while reading a record is caught and printed.
 * The records already added are returned, and the remaining ones are dropped.
 */
package com.qualelor.mall.parse;

import com.alibaba.fastjson.JSON;
import com.qualelor.mall.bean.CategoryMenuBean;
import com.qualelor.mall.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CategoryMenuHandler {
    public static List<CategoryMenuBean> parse(String json) {
        List<CategoryMenuBean> menuBeans = new ArrayList<CategoryMenuBean>();

        if (json != null) {

            try {
                // The service may send the word null instead of an array, and this compares it
                // case-insensitively.
                if (!json.toLowerCase().equals("null")) {
                    List<Map> array = JSON.parseArray(json, Map.class);
                    if (array != null && array.size() != 0) {
                        for (int i = 0; i < array.size(); i++) {
                            Map object = array.get(i);
                            // catIsShow and catDelflag are read before any null check. If either
                            // is missing, the toString call throws, and parsing stops at this
                            // record.
                            String catIsShow = object.get("catIsShow").toString();

                            // Only records with catDelflag "0" and catIsShow "1" become beans. Any
                            // other value, such as "1"/"1", skips the record silently.
                            if (object.get("catDelflag").toString().equals("0")
                                    && catIsShow.equals("1")) {
                                CategoryMenuBean bean = new CategoryMenuBean();
                                if (object.get("catCreateName") != null) {
                                    bean.setCatCreateName(object.get("catCreateName").toString());
                                }
                                if (object.get("catDelflag") != null) {
                                    bean.setCatDelflag(object.get("catDelflag").toString());
                                }
                                // catGrade and catSort must be integer text. A value like "2.0"
                                // throws NumberFormatException, which the outer catch swallows.
                                bean.setCatGrade(Integer.parseInt(object.get("catGrade")
                                        .toString()));
                                if (object.get("catImage") != null) {
                                    // The stored image path is relative, so it is prefixed with
                                    // the host string returned by HttpUtils.host.
                                    bean.setCatImage(HttpUtils.host("http://mallimg01.example") + object.get("catImage").toString());
                                }

                                // catName, catParentId and id are required. A missing one throws
                                // and ends the loop.
                                bean.setCatName(object.get("catName").toString());
                                bean.setCatParentId(object.get("catParentId").toString());
                                bean.setCatSort(Integer.parseInt(object.get("catSort").toString()));
                                bean.setCatId(object.get("id").toString());
                                menuBeans.add(bean);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return menuBeans;
    }
}
