/*
 * Builds a province → city → district tree from one nested JSON object keyed by place name. Each
 * level's object mixes metadata keys (code, s, and for provinces also scope) with child entries.
 * The metadata sets the parent's code and a one-letter sort name, and every other key becomes a
 * child model. There is no error handling, so a malformed node throws to the caller.
 */
package com.qualelor.mall.parse;

import com.alibaba.fastjson.JSON;
import com.qualelor.mall.province.CityModel;
import com.qualelor.mall.province.DistrictModel;
import com.qualelor.mall.province.ProvinceModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CityDataHandler {
	public static List<ProvinceModel> getCityData(String json) {
		// Each value is re-serialized with toString and parsed again as a Map, so every level
		// needs a JSON object value.
		Map map = JSON.parseObject(json, Map.class);
		List<ProvinceModel> provinceModels = new ArrayList<ProvinceModel>();
		for (Object key : map.keySet()) {
			ProvinceModel provinceModel = new ProvinceModel();
			provinceModel.setName(key.toString());
			Map pMap = JSON.parseObject(map.get(key).toString(), Map.class);
			List<CityModel> cityModels = new ArrayList<CityModel>();
			for (Object key1 : pMap.keySet()) {
				// Every key that is not metadata is treated as a city name. Each of the three
				// metadata keys runs the else branch, which sets the same code and sort letter
				// again.
				if (!(key1.toString().equals("code") || key1.toString().equals("s") || key1.toString().equals("scope"))) {
					CityModel cityModel = new CityModel();
					cityModel.setName(key1.toString());
					Map cMap = JSON.parseObject(pMap.get(key1).toString(), Map.class);
					List<DistrictModel> districtModels = new ArrayList<DistrictModel>();
					for (Object key2 : cMap.keySet()) {
						// At city level only code and s count as metadata, so any other key, scope
						// included, is parsed as a district.
						if (!(key2.toString().equals("code") || key2.toString().equals("s"))) {
							DistrictModel districtModel = new DistrictModel();
							districtModel.setName(key2.toString());
							Map dMap = JSON.parseObject(cMap.get(key2).toString(), Map.class);
							// s is a JSON array, and its element at index 1 gives the sort letter.
							// For example, ["…","Hangzhou"] gives "H". An array shorter than two
							// elements throws IndexOutOfBoundsException.
							List<String> dName = JSON.parseArray(dMap.get("s").toString(), String.class);
							districtModel.setSortName(dName.get(1).substring(0, 1));
							districtModel.setZipcode(dMap.get("code").toString());
							districtModels.add(districtModel);
						}else {
							cityModel.setCode(cMap.get("code").toString());
							List<String> cName = JSON.parseArray(cMap.get("s").toString(), String.class);
							cityModel.setNameSort(cName.get(1).substring(0, 1));
						}
					}
					cityModel.setDistrictList(districtModels);
					cityModels.add(cityModel);
				}else {
					provinceModel.setCode(pMap.get("code").toString());
					List<String> pName = JSON.parseArray(pMap.get("s").toString(), String.class);
					provinceModel.setNameSort(pName.get(1).substring(0, 1));
				}
			}
			provinceModel.setCityList(cityModels);
			provinceModels.add(provinceModel);
		}
		
		return provinceModels;
	}
}
