/*
 * Turns an advertisement-slot response into CoverInfo items for home-page covers or a single
 * banner. parse reads the advers array. In cover mode it maps every entry, at the larger image
 * size. Otherwise it maps only the first entry, at the smaller size. When advers is empty, it
 * builds one item from the slot's own fields. Each entry's adverHref may embed a JSON object,
 * which parseCoveHref reads to set sceneType and the ids, keywords or web URL that the scene
 * needs.
 */
package com.qualelor.mall.parse;

import com.alibaba.fastjson.JSON;
import com.qualelor.mall.home.CoverInfo;
import com.qualelor.mall.utils.ImageUtils;
import com.qualelor.mall.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CoverAndAdvertisementHandler {
	public static List<CoverInfo> parse(String json, boolean isCover) {
		List<CoverInfo> list = new ArrayList<CoverInfo>();
		// Null or empty input returns an empty list without calling the JSON utilities.
		if (json == null || json.equals("")) {
			return list;
		}
		Map<String, Object> maps = JsonUtils.returnDatasJsontomap(json);
		// advers must be present. If it is missing, the get returns null and toString throws,
		// because nothing here catches exceptions.
		List<Map> advers = JSON.parseArray(maps.get("advers").toString(), Map.class);
		if (advers != null && advers.size() > 0) {
			if (isCover) {
				for (int i = 0; i < advers.size(); i++) {
					Map<String, Object> coverMaps = advers.get(i);
					CoverInfo coverInfo = new CoverInfo();
					// Covers ask ImageUtils for IMG_TYPE_560, and the banner and slot-fallback
					// paths ask for IMG_TYPE_220.
					coverInfo.setCover_Url(ImageUtils.getImageURL(coverMaps.get("adverPath").toString(), ImageUtils.IMG_TYPE_560));
					coverInfo.setCoverId(coverMaps.get("id").toString());
					coverInfo.setAdverName(coverMaps.get("adverName").toString());
					coverInfo.setAdverType(coverMaps.get("adverType").toString());
					if (coverMaps.get("adverHref") != null) {
						String url = coverMaps.get("adverHref").toString();
						// The JSON is parsed from the first "{" onward, so leading text is
						// skipped. If an href has no "{", sceneType keeps CoverInfo's default "0".
						if (url.indexOf("{") >= 0) {
							Map<String, Object> adverMap = JsonUtils.returnDatasJsontomap(url.substring(url.indexOf("{")));
							parseCoveHref(coverInfo, adverMap);
						}
					} else {
						// No href means the cover is a plain image with no action, so sceneType is
						// "0".
						coverInfo.setSceneType("0");
					}
					
					list.add(coverInfo);
				}
			} else {
				// Banner mode keeps only the first advert and ignores any later ones.
				Map<String, Object> coverMaps = advers.get(0);
				CoverInfo coverInfo = new CoverInfo();
				coverInfo.setCover_Url(ImageUtils.getImageURL(coverMaps.get("adverPath").toString(), ImageUtils.IMG_TYPE_220));
				coverInfo.setCoverId(coverMaps.get("id").toString());
				coverInfo.setAdverName(coverMaps.get("adverName").toString());
				coverInfo.setAdverType(coverMaps.get("adverType").toString());
				if (coverMaps.get("adverHref") != null) {
					String url = coverMaps.get("adverHref").toString();
					if (url.indexOf("{") >= 0) {
						Map<String, Object> adverMap = JsonUtils.returnDatasJsontomap(url.substring(url.indexOf("{")));
						parseCoveHref(coverInfo, adverMap);
					}
				} else {
					coverInfo.setSceneType("0");
				}
				list.add(coverInfo);
			}
		} else {
			// Empty advers list: the single item comes from the slot's own fields
			// (adpositionidPath, adpositionidName, id, adverType), with sceneType "0".
			CoverInfo coverInfo = new CoverInfo();
			coverInfo.setCover_Url(ImageUtils.getImageURL(maps.get("adpositionidPath").toString(), ImageUtils.IMG_TYPE_220));
			coverInfo.setSceneType("0");
			coverInfo.setCoverId(maps.get("id").toString());
			coverInfo.setAdverName(maps.get("adpositionidName").toString());
			coverInfo.setAdverType(maps.get("adverType").toString());
			list.add(coverInfo);
		}
		return list;
	}
	
	/**
	 * Maps the scene value in the href JSON to sceneType and copies the fields that scene needs. A
	 * null map, a missing scene or an unknown value gives "0".
	 */
	private static void parseCoveHref(CoverInfo coverInfo, Map<String, Object> map) {
		if (map == null) {
			coverInfo.setSceneType("0");
			return;
		}
		if (map.get("scene") != null) {
			String scene = map.get("scene").toString();
			if (scene.equals("1")) {
				// Scene "1" needs both goodsId and goodsInfoId. If either is missing, the toString
				// call throws.
				coverInfo.setGoods_Id(map.get("goodsId").toString());
				coverInfo.setGoodsproductId(map.get("goodsInfoId").toString());
				coverInfo.setSceneType("1");
			}else if (scene.equals("2")) {
				coverInfo.setKeyWords(map.get("keyWords").toString());
				coverInfo.setSceneType("2");
			}else if (scene.equals("3")) {
				// Scene "3" stores storeId in the keyWords field, so readers of a scene-3 item
				// take the store id from getKeyWords.
				coverInfo.setKeyWords(map.get("storeId").toString());
				coverInfo.setSceneType("3");
			}else if (scene.equals("4")) {
				coverInfo.setCoverWapUrl(map.get("url").toString());
				coverInfo.setSceneType("4");
			}else {
				coverInfo.setSceneType("0");
			}
		} else {
			coverInfo.setSceneType("0");
		}
	}
}
