/*
 * Turns a JSON array of saved delivery addresses into DeliveryBean objects. Null input, or the
 * text null in any letter case, yields an empty list. Any exception is caught and printed, and the
 * addresses read before it are returned. Some fields are required and would throw when absent, and
 * the rest are optional with fallbacks.
 */
package com.qualelor.mall.parse;

import com.alibaba.fastjson.JSON;
import com.qualelor.mall.bean.DeliveryBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserAddressHandler {

    public static List<DeliveryBean> parse(String json) {
        List<DeliveryBean> beans = new ArrayList<DeliveryBean>();
        if (json != null) {
            try {
                if (!json.toLowerCase().equals("null")) {
                    // fastjson maps each element to a Map, so field access below is by key. A
                    // value that is not an array throws and leaves the list empty.
                    List<Map> mapList = JSON.parseArray(json, Map.class);
                    for (int i = 0; i < mapList.size(); i++) {
                        Map<String, Object> map = mapList.get(i);
                        DeliveryBean bean = new DeliveryBean();
                        // id, consignee, addressProvince, addressCity, addressDetail and
                        // addressMoblie are required. A missing one throws NullPointerException,
                        // and the records after it are dropped.
                        bean.setAddressId(map.get("id").toString());
                        bean.setConsignee(map.get("consignee").toString());
                        bean.setAddressProvince(map.get("addressProvince").toString());
                        bean.setAddressCity(map.get("addressCity").toString());
                        // County is optional; when absent, the bean's county field is left unset.
                        if (map.get("addressCounty") != null) {

                            bean.setAddressCounty(map.get("addressCounty").toString());
                        }
                        bean.setAddressDetail(map.get("addressDetail").toString());
                        bean.setAddressMoblie(map.get("addressMoblie").toString());
                        if (map.get("isDefault") != null) {
                            bean.setIsDefault(map.get("isDefault").toString());
                        } else {
                            // A missing isDefault is treated as "0", so the address is not shown
                            // as the default.
                            bean.setIsDefault("0");
                        }
                        // The region codes are optional and stay unset when absent. They are
                        // stored as text even when the JSON has numbers.
                        if (map.get("provinceCode") != null) {
                            bean.setProvinceCode(map.get("provinceCode").toString());
                        }
                        if (map.get("cityCode") != null) {
                            bean.setCityCode(map.get("cityCode").toString());
                        }
                        if (map.get("countyCode") != null) {
                            bean.setCountyCode(map.get("countyCode").toString());
                        }
                        beans.add(bean);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return beans;
    }
}
