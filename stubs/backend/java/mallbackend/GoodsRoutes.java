// Stand-in for the mall backend: the goods details route (a SKU with the other SKUs of its product, their specs and the descriptions).
package mallbackend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class GoodsRoutes {

    static void register(MallBackend backend) {

        // GoodsDetailsActivity (postHttpFinal): {goodsInfoId, areaId} → {goodsId, goodsDeno, goodsDetailDesc,
        // goodsLogisticsDesc, specList:[{specName, specValues}], skuList:[SKU..]}, skuList holding every SKU of the
        // product (GoodsDetailHandler reads each SKU).
        backend.route("/search/findProductSkuInfoById.json", call -> {
            MallState.Sku asked = call.state.sku(call.param("goodsInfoId"));
            if (asked == null) {
                call.statusError("商品不存在");
                return;
            }
            MallState.Product p = asked.product;
            JSONArray specList = new JSONArray();
            for (MallState.SpecGroup group : p.specs) {
                JSONObject g = new JSONObject(true);
                g.put("specName", group.specName);
                g.put("specValues", group.values);
                specList.add(g);
            }
            JSONArray skuList = new JSONArray();
            for (MallState.Sku sku : p.skus) {
                skuList.add(sku(call.state, sku));
            }
            JSONObject data = new JSONObject(true);
            data.put("goodsId", p.goodsId);
            data.put("goodsDeno", p.goodsDeno);
            data.put("goodsDetailDesc", p.detailDesc);
            data.put("goodsLogisticsDesc", p.logisticsDesc);
            data.put("specList", specList);
            data.put("skuList", skuList);
            call.status(data);
        });
    }

    /** One SKU: every key GoodsDetailHandler reads, plus its least quantity, its spec values (in specList's order) and its images. */
    private static JSONObject sku(MallState state, MallState.Sku sku) {
        MallState.Product p = sku.product;
        boolean self = state.selfSupportSuppliers.contains(p.supplierId);
        JSONObject o = new JSONObject(true);
        o.put("id", sku.goodsInfoId);
        o.put("goodsId", p.goodsId);
        o.put("goodsInfoName", sku.goodsInfoName);
        o.put("goodsInfoSubtitle", sku.goodsInfoSubtitle);
        o.put("goodsInfoItemNo", sku.itemNo);
        o.put("goodsInfoImgId", sku.image());
        o.put("goodsInfoPreferPrice", sku.preferPrice);
        o.put("goodsInfoMarketPrice", sku.marketPrice);
        o.put("goodsInfoCostPrice", sku.costPrice);
        o.put("goodsInfoStock", sku.stock);
        o.put("goodsInfoWeight", sku.weight);
        // On sale, audited, not deleted, shown in lists and on mobile; no free shipping.
        o.put("goodsInfoAdded", "1");
        o.put("auditStatus", "1");
        o.put("goodsInfoDelflag", "0");
        o.put("showList", "1");
        o.put("showMobile", "1");
        o.put("ismailbay", "0");
        o.put("goodsInfoCreateName", "admin");
        o.put("goodsInfoModifiedName", "admin");
        o.put("isThird", self ? "0" : "1");
        o.put("thirdId", p.supplierId);
        o.put("thirdName", p.supplierName);
        o.put("goodsInitCount", sku.initCount);
        o.put("specValues", sku.spec);
        o.put("goodsInfoImgs", sku.images);
        return o;
    }
}
