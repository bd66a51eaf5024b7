// Stand-in for the mall backend's search (by keyword, by category) and for the map server's reverse geocoder the city screen calls.
package mallbackend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class SearchRoutes {

    static void register(MallBackend backend) {

        // SearchResultActivity (postHttpFinal): {key, areaId, pageSize, curPage, ..} → {items:[ITEM..]}, one ITEM per
        // SKU whose name, whose product's name or one of whose product's keywords holds one of the key's words ("、",
        // "," or blanks between words); an empty key finds every SKU.
        backend.route("/search/searchByKeyAndAreaId.json", call -> {
            String key = call.param("key") == null ? "" : call.param("key");
            List<String> words = new ArrayList<String>();
            for (String word : key.split("[、,，\\s]+")) {
                if (!word.isEmpty()) {
                    words.add(word);
                }
            }
            List<MallState.Sku> found = new ArrayList<MallState.Sku>();
            for (MallState.Product p : call.state.goods) {
                for (MallState.Sku sku : p.skus) {
                    boolean match = words.isEmpty();
                    for (String word : words) {
                        match |= p.goodsName.contains(word) || sku.goodsInfoName.contains(word)
                                || String.join(" ", p.keywords).contains(word);
                    }
                    if (match) {
                        found.add(sku);
                    }
                }
            }
            call.status(page(call, found));
        });

        // SearchResultActivity (postHttpFinal): {classes: catId, grade: "3" (that category) or "1" (a top category,
        // with all below it), pageSize, curPage, ..} → {items:[ITEM..]}.
        backend.route("/search/searchByClassAndGrade.json", call -> {
            String classes = call.param("classes");
            String grade = call.param("grade");
            List<MallState.Sku> found = new ArrayList<MallState.Sku>();
            for (MallState.Product p : call.state.goods) {
                for (MallState.Category c = call.state.category(p.catId); c != null; c = call.state.category(c.catParentId)) {
                    if (c.id.equals(classes) && String.valueOf(c.catGrade).equals(grade)) {
                        found.addAll(p.skus);
                        break;
                    }
                }
            }
            call.status(page(call, found));
        });

        // The map server's reverse geocoder (CityNewActivity, GET ?output=json&location=<lat>,<lng>&key=..):
        // {status:"OK", result:{addressComponent:{city}}}, the city being the nearest of the city centres in the data.
        backend.route("/geocoder", call -> {
            String[] latLng = String.valueOf(call.form.get("location")).split(",");
            double lat;
            double lng;
            try {
                lat = Double.parseDouble(latLng[0]);
                lng = Double.parseDouble(latLng[1]);
            } catch (RuntimeException e) {
                Map<String, Object> error = new LinkedHashMap<String, Object>();
                error.put("status", "INVALID_PARAMETERS");
                call.raw(error);
                return;
            }
            String city = null;
            double best = Double.MAX_VALUE;
            for (Map.Entry<String, double[]> e : call.state.cityCentres.entrySet()) {
                double dLat = e.getValue()[0] - lat;
                double dLng = (e.getValue()[1] - lng) * Math.cos(Math.toRadians(lat));
                if (dLat * dLat + dLng * dLng < best) {
                    best = dLat * dLat + dLng * dLng;
                    city = e.getKey();
                }
            }
            JSONObject address = new JSONObject(true);
            address.put("city", city);
            JSONObject result = new JSONObject(true);
            result.put("addressComponent", address);
            JSONObject reply = new JSONObject(true);
            reply.put("status", "OK");
            reply.put("result", result);
            call.raw(reply);
        });
    }

    /** {items: the page curPage (from 1) of pageSize ITEMs}; a page past the end has no items. */
    private static Map<String, Object> page(Call call, List<MallState.Sku> found) {
        int size = Integer.parseInt(call.param("pageSize"));
        int from = (Integer.parseInt(call.param("curPage")) - 1) * size;
        List<Object> items = new ArrayList<Object>();
        for (int i = Math.max(from, 0); i < found.size() && i < from + size; i++) {
            items.add(item(call.state, found.get(i)));
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("items", items);
        return data;
    }

    /** One search ITEM: every key SearchResultActivity reads; the counts and the stock as integers, the price as a decimal. */
    private static JSONObject item(MallState state, MallState.Sku sku) {
        MallState.Product p = sku.product;
        JSONObject o = new JSONObject(true);
        o.put("id", p.goodsId);
        o.put("skuId", sku.goodsInfoId);
        o.put("goodsImg", sku.image());
        o.put("goodsName", sku.goodsInfoName);
        // The price the row shows and sorts by: the SKU's selling price, the one the cart and the order charge.
        o.put("goodsInfoCostPrice", sku.preferPrice.toPlainString());
        o.put("goodsInitCount", sku.initCount);
        o.put("goodsDeno", p.goodsDeno);
        o.put("specDesc", String.join(" ", sku.spec));
        o.put("supplyerName", p.supplierName);
        o.put("nums", p.skus.size());
        o.put("commentNum", p.commentNum);
        o.put("salesNum", p.salesNum);
        o.put("goodsScore", p.goodsScore);
        o.put("goodsInfoStock", sku.stock);
        o.put("iswxd", state.selfSupportSuppliers.contains(p.supplierId) ? "y" : "n");
        return o;
    }
}
