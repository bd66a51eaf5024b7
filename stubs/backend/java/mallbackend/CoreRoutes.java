// Stand-in for the mall backend: the routes of app start and the home and category tabs (version, token check, index adverts, hot sale, categories).
package mallbackend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CoreRoutes {

    static void register(MallBackend backend) {

        // WelcomeActivity / SettingActivity (raw): returnCode 200, returnData.returnData = a JSON string.
        backend.route("/findVersion.json", call -> {
            JSONObject version = new JSONObject(true);
            version.put("appDownloadUrl", call.state.appDownloadUrl);
            version.put("appVersion", call.state.appVersion);
            Map<String, Object> returnData = new LinkedHashMap<String, Object>();
            returnData.put("returnData", version.toJSONString());
            call.codeData(returnData);
        });

        // MainActivity (postHttpFinal): {userToken} → isUseful 1 for a token issued here, else 0.
        backend.route("/customer/checkUserToken.json", call -> {
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("isUseful", call.state.userByToken(call.param("userToken")) != null ? 1 : 0);
            call.status(data);
        });

        // HomeFragment (postHttpFinal): the banner newAvc and the ad slots newAvc1..3.
        backend.route("/index/index.json", call -> {
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, MallState.AdPosition> e : call.state.adPositions.entrySet()) {
                data.put(e.getKey(), adPosition(e.getValue(), call.origin()));
            }
            call.status(data);
        });

        // HomeFragment (post2HttpFinal): {"0":[goods..], "1":[..], ..}.
        backend.route("/search/queryForHotSaleNew.json", call -> {
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            for (int i = 0; i < call.state.hotSale.size(); i++) {
                List<Object> group = new ArrayList<Object>();
                for (String id : call.state.hotSale.get(i)) {
                    MallState.Sku sku = call.state.sku(id);
                    JSONObject g = new JSONObject(true);
                    g.put("goodsInfoId", sku.goodsInfoId);
                    g.put("goodsId", sku.product.goodsId);
                    g.put("goodsInfoName", sku.goodsInfoName);
                    g.put("goodsInfoImgId", sku.image());
                    g.put("goodsInfoPreferPrice", sku.preferPrice);
                    g.put("goodsDeno", sku.product.goodsDeno);
                    g.put("goodsInfoSubtitle", sku.goodsInfoSubtitle);
                    group.add(g);
                }
                data.put(String.valueOf(i), group);
            }
            call.code(data);
        });

        // CategoryFragment (postHttpFinal): {gradeId:"1"} or {parentId} → the categories, by catSort.
        backend.route("/category/list.json", call -> {
            List<MallState.Category> list;
            if (call.param("gradeId") != null) {
                list = call.state.categoriesOfGrade(Integer.parseInt(call.param("gradeId")));
            } else if (call.param("parentId") != null) {
                list = call.state.children(call.param("parentId"));
            } else {
                call.statusError("缺少参数gradeId或parentId");
                return;
            }
            JSONArray array = new JSONArray();
            for (MallState.Category c : list) {
                JSONObject o = new JSONObject(true);
                o.put("id", c.id);
                o.put("catName", c.catName);
                o.put("catParentId", c.catParentId);
                o.put("catGrade", c.catGrade);
                o.put("catSort", c.catSort);
                o.put("catIsShow", "1");
                o.put("catDelflag", "0");
                o.put("catImage", c.catImage);
                array.add(o);
            }
            call.status(array);
        });
    }

    /** An ad position as index.json gives it; a scene-4 URL that is a path here becomes absolute on this server. */
    private static JSONObject adPosition(MallState.AdPosition pos, String origin) {
        JSONObject o = new JSONObject(true);
        o.put("id", pos.id);
        o.put("adpositionidName", pos.name);
        o.put("adpositionidPath", pos.path);
        o.put("adverType", pos.adverType);
        JSONArray advers = new JSONArray();
        for (MallState.Advert ad : pos.advers) {
            JSONObject href = new JSONObject(true);
            href.putAll(ad.href);
            String url = href.getString("url");
            if (url != null && url.startsWith("/")) {
                href.put("url", origin + url);
            }
            JSONObject a = new JSONObject(true);
            a.put("id", ad.id);
            a.put("adverName", ad.adverName);
            a.put("adverPath", ad.adverPath);
            a.put("adverType", ad.adverType);
            a.put("adverHref", href.toJSONString());
            advers.add(a);
        }
        o.put("advers", advers);
        return o;
    }
}
