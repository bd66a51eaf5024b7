// Stand-in for the mall backend: the cart routes (delivery-area check, adding to and changing the cart).
package mallbackend;

import java.util.ArrayList;
import java.util.List;

class CartRoutes {

    static void register(MallBackend backend) {

        // StarGoodsAdapter (post2HttpFinal), ConfirmOrderActivity and AddressManagementActivity (raw, returnData):
        // {id: "a,b,", areaId} → "empty" for an area not delivered to, else ["<goodsInfoId>#<price>", ..].
        backend.route("/order/checkArea.json", call -> {
            if (call.state.noDeliveryAreas.contains(call.param("areaId"))) {
                call.codeData("empty");
                return;
            }
            List<String> prices = new ArrayList<String>();
            for (String id : String.valueOf(call.param("id")).split(",")) {
                MallState.Sku sku = call.state.sku(id.trim());
                if (sku != null) {
                    prices.add(sku.goodsInfoId + "#" + sku.preferPrice.toPlainString());
                }
            }
            call.codeData(prices);
        });

        // HttpUtils' cart helpers, ShoppingItem2Adapter, UploadItemService (raw; the body is not read):
        // {userToken, goodsInfoId, goodsNum (signed change), areaId}.
        backend.route("/shopping/saveShoppingCart.json", call -> {
            MallState.Account user = call.state.userByToken(call.param("userToken"));
            if (user == null || call.state.sku(call.param("goodsInfoId")) == null) {
                call.codeError("登录已失效或商品不存在");
                return;
            }
            MallState.CartLine line = call.state.addToCart(user.userId, call.param("goodsInfoId"),
                    Integer.parseInt(call.param("goodsNum")));
            call.code(line.shoppingCartId);
        });
    }
}
