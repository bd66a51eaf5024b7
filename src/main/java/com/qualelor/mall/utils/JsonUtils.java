/*
 * Converts between JSON text and Java objects with fastjson: a JSON object into a Map, a JSON
 * array into a List of a given class, and a Map back into JSON text. jsonToMap logs parse errors
 * and returns null, while returnDatasJsontomap and returnDataJsonToBean let them reach the caller.
 */
package com.qualelor.mall.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

public class JsonUtils {

    private static final boolean isDes = false;

    public static final String RETURN_CODE = "returnCode";
    public static final String RETURN_DESC = "returnDesc";
    public static final String RETURN_DATAS = "returnDatas";
    public static final String RETURN_DATA = "returnData";
    public static final String MESSAGE = "message";
    public static final String STATUS = "status";
    public static final String PARAMS = "params";

    /**
     * 将json格式转换成map对象
     * */
    public static Map<String, Object> jsonToMap(String strjson) {


        // JSONObject.parseObject is the static JSON.parseObject, so this and returnDatasJsontomap
        // parse identically, except that a body that is not JSON gives null here.
        Map<String, Object> map = null;
        try {
            // With Map.class as the target, nested objects come back as maps and arrays as lists,
            // not as beans.
            map = JSONObject.parseObject(strjson, Map.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * 将jsonDatas格式转换成map对象
     */
    public static Map<String, Object> returnDatasJsontomap(String strjson) {
        Map<String, Object> map = JSON.parseObject(strjson, Map.class);
        return map;
    }

    /**
     * 将Json数据转换成Bean
     *
     */
    public static List returnDataJsonToBean(String strJson, Class tclass) {
        //按照指定格式将字符串转换成jsonOject对象数组
        return JSONObject.parseArray(strJson, tclass);
    }


    /**
     * 将map转换成json
     */

    public static String mapToJson(Map<String, Object> map) {
        // The map's entries become the object's fields, and toJSONString serializes them, nested
        // maps and lists included.
        JSONObject object =
                new JSONObject(map);

        return object.toJSONString();
    }
}
