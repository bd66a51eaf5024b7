// Stand-in for the mall backend: the cart, checkout and payment routes (cart list and changes, shop coupons, delivery
// check, addresses, order coupons, orders, the pay request and the Yapay cashier page, which takes no money).
package mallbackend;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class CartRoutes {

    static void register(MallBackend backend) {

        // StarGoodsAdapter (post2HttpFinal), ConfirmOrderActivity and AddressManagementActivity (raw, returnData):
        // {id: "a,b,", areaId} → "empty" for an area not delivered to, else ["<goodsInfoId>#<price>", ..].
        backend.route("/order/checkArea.json", call -> {
            if (!call.state.delivers(call.param("areaId"))) {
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

        // CartFragment (raw, returnCode, returnData only): {userToken, areaId} → {goods: {supplierId: [rows]},
        // coupon: [{id: goodsInfoId, item: [gifts]}], lcou: {suppname, cou: [the coupons of the cart's shops]}}.
        backend.route("/shopping/findShoppingCartList.json", call -> {
            MallState.Account user = call.state.userByToken(call.param("userToken"));
            if (user == null) {
                call.codeError("登录已失效");
                return;
            }
            Map<String, List<Object>> goods = new LinkedHashMap<String, List<Object>>();
            List<Object> giftRows = new ArrayList<Object>();
            for (MallState.CartLine line : call.state.cart(user.userId)) {
                MallState.Sku sku = call.state.sku(line.goodsInfoId);
                Map<String, Object> product = product(sku);
                product.put("goodsDeno", sku.product.goodsDeno);
                product.put("goodsInfoStock", String.valueOf(sku.stock));
                product.put("specDesc", specDesc(sku));
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("goodsProduct", product);
                row.put("goodsNum", line.goodsNum);
                row.put("shoppingCartId", line.shoppingCartId);
                row.put("goodsInfoId", sku.goodsInfoId);
                row.put("goodsInitCount", sku.initCount);
                row.put("iswxd", call.state.selfSupportSuppliers.contains(sku.product.supplierId) ? "y" : "n");
                group(goods, sku.product.supplierId).add(row);
                List<Object> items = new ArrayList<Object>();
                for (MallState.Gift gift : gifts(call.state, sku)) {
                    MallState.Sku g = call.state.sku(gift.goodsInfoId);
                    Map<String, Object> item = new LinkedHashMap<String, Object>();
                    item.put("GOODS_INFO_NAME", g.goodsInfoName);
                    item.put("GIF_NUM", gift.num);
                    item.put("GOODS_ID", g.product.goodsId);
                    item.put("ID", g.goodsInfoId);
                    items.add(item);
                }
                if (!items.isEmpty()) {
                    Map<String, Object> giftRow = new LinkedHashMap<String, Object>();
                    giftRow.put("id", sku.goodsInfoId);
                    giftRow.put("item", items);
                    giftRows.add(giftRow);
                }
            }
            List<Object> cou = new ArrayList<Object>();
            List<String> names = new ArrayList<String>();
            for (String supplierId : goods.keySet()) {
                names.add(call.state.suppliers.get(supplierId));
                for (MallState.Coupon c : call.state.coupons) {
                    if (c.supplierId.equals(supplierId)) {
                        Map<String, Object> m = new LinkedHashMap<String, Object>();
                        m.put("id", c.id);
                        m.put("couponName", c.couponName);
                        m.put("couponRange", c.couponRange);
                        m.put("couponCondition", c.couponCondition);
                        m.put("denomination", c.denomination);
                        m.put("validBegin", c.validBegin);
                        m.put("validEnd", c.validEnd);
                        m.put("isGet", call.state.couponCode(user.userId, c.id) != null);
                        m.put("circulation", String.valueOf(c.circulation));
                        m.put("reciveNum", String.valueOf(call.state.reciveNum(c.id)));
                        cou.add(m);
                    }
                }
            }
            Map<String, Object> lcou = new LinkedHashMap<String, Object>();
            lcou.put("suppname", String.join(",", names));
            lcou.put("cou", cou);
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("goods", goods);
            data.put("coupon", giftRows);
            data.put("lcou", lcou);
            call.codeData(data);
        });

        // CartFragment (raw; the body is not read): {userToken, shoppingCartIds: "5,7"}.
        backend.route("/shopping/deleteCartByIds.json", call -> {
            MallState.Account user = call.state.userByToken(call.param("userToken"));
            if (user == null) {
                call.codeError("登录已失效");
                return;
            }
            List<MallState.CartLine> lines = call.state.cart(user.userId);
            for (String id : String.valueOf(call.param("shoppingCartIds")).split(",")) {
                for (MallState.CartLine line : lines) {
                    if (line.shoppingCartId.equals(id.trim())) {
                        lines.remove(line);
                        break;
                    }
                }
            }
            call.code(lines.size());
        });

        // GetCouponsAdapter (raw, returnCode only): {userToken, couponId} → 200 claimed, 400 already claimed.
        backend.route("/coupon/getCoupon.json", call -> {
            MallState.Account user = call.state.userByToken(call.param("userToken"));
            MallState.Coupon coupon = call.state.coupon(call.param("couponId"));
            if (user == null || coupon == null) {
                codeReply(call, 401, "登录已失效或优惠券不存在");
            } else if (call.state.couponCode(user.userId, coupon.id) != null) {
                call.codeError("优惠券已领取");
            } else if (call.state.reciveNum(coupon.id) >= coupon.circulation || coupon.validEnd < System.currentTimeMillis()) {
                codeReply(call, 402, "优惠券已领完或已过期");
            } else {
                call.code(call.state.claimCoupon(user.userId, coupon.id).codeNo);
            }
        });

        // CartFragment (raw, status; returnDatas): {userToken, nums: "2,1", scIds: "88,91", areaId} → {newToken, scIds,
        // goods: {supplierId: [rows]}, addressList}. The cart lines take the quantities the user checks out.
        backend.route("/order/suborder.json", call -> {
            MallState.Account user = call.state.userByToken(call.param("userToken"));
            if (user == null) {
                call.statusError("登录已失效");
                return;
            }
            List<MallState.CartLine> lines = cartLines(call, user, call.param("scIds"));
            if (lines == null) {
                call.statusError("购物车已变化，请刷新后再结算");
                return;
            }
            String[] nums = String.valueOf(call.param("nums")).split(",");
            Map<String, List<Object>> goods = new LinkedHashMap<String, List<Object>>();
            for (int i = 0; i < lines.size(); i++) {
                MallState.CartLine line = lines.get(i);
                if (i < nums.length) {
                    line.goodsNum = Integer.parseInt(nums[i].trim());
                }
                MallState.Sku sku = call.state.sku(line.goodsInfoId);
                List<Object> openSpec = new ArrayList<Object>();
                for (int j = 0; j < sku.product.specs.size(); j++) {
                    Map<String, Object> spec = new LinkedHashMap<String, Object>();
                    spec.put("specName", sku.product.specs.get(j).specName);
                    Map<String, Object> detail = new LinkedHashMap<String, Object>();
                    detail.put("specDetailName", sku.spec.get(j));
                    Map<String, Object> s = new LinkedHashMap<String, Object>();
                    s.put("spec", spec);
                    s.put("specVoList", java.util.Collections.singletonList(detail));
                    openSpec.add(s);
                }
                List<Object> gifProductSkus = new ArrayList<Object>();
                for (MallState.Gift gift : gifts(call.state, sku)) {
                    MallState.Sku g = call.state.sku(gift.goodsInfoId);
                    Map<String, Object> m = new LinkedHashMap<String, Object>();
                    m.put("DENO", g.product.goodsDeno);
                    m.put("GOODS_ID", g.product.goodsId);
                    m.put("ID", g.goodsInfoId);
                    m.put("IMG", g.image());
                    m.put("NAME", g.goodsInfoName);
                    m.put("SUBTITLE", g.goodsInfoSubtitle);
                    m.put("NUMS", gift.num);
                    gifProductSkus.add(m);
                }
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("goodsProduct", product(sku));
                row.put("goodsNum", line.goodsNum);
                row.put("goodsInfoId", sku.goodsInfoId);
                row.put("openSpec", openSpec);
                row.put("gifProductSkus", gifProductSkus);
                group(goods, sku.product.supplierId).add(row);
            }
            String newToken = UUID.randomUUID().toString().replace("-", "");
            call.state.checkoutTokens.put(newToken, user.userId);
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("newToken", newToken);
            data.put("scIds", call.param("scIds"));
            data.put("goods", goods);
            data.put("addressList", call.state.addresses(user.userId));
            call.status(data);
        });

        // AddressManagementActivity (postHttpFinal): {customerId: the userToken} → [addresses].
        backend.route("/address/list.json", call -> {
            MallState.Account user = call.state.userByToken(call.param("customerId"));
            if (user == null) {
                call.statusError("登录已失效");
                return;
            }
            call.status(call.state.addresses(user.userId));
        });

        // CouponsForOrderActivity (post2HttpFinal): {userToken, totalPrice} → {yesList: the user's unused coupons in their
        // time, noList: the used and expired ones}. The threshold against the total is judged by the app on a tap.
        backend.route("/coupon/getCouponSForOrder.json", call -> {
            MallState.Account user = call.state.userByToken(call.param("userToken"));
            if (user == null) {
                call.codeError("登录已失效");
                return;
            }
            long now = System.currentTimeMillis();
            List<Object> yes = new ArrayList<Object>();
            List<Object> no = new ArrayList<Object>();
            for (MallState.CouponCode code : call.state.couponCodes) {
                if (!code.userId.equals(user.userId)) {
                    continue;
                }
                MallState.Coupon c = call.state.coupon(code.couponId);
                boolean usable = code.codeStatus.equals("0") && c.validBegin <= now && now <= c.validEnd;
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("id", c.id);
                m.put("couponName", c.couponName);
                m.put("couponRange", c.couponRange);
                m.put("couponCondition", c.couponCondition);
                m.put("denomination", c.denomination);
                m.put("isCouponGet", "1");
                // "2" = expired (an unused code past the coupon's end).
                m.put("codeStatus", usable || !code.codeStatus.equals("0") ? code.codeStatus : "2");
                m.put("codeNo", code.codeNo);
                m.put("validBegin", c.validBegin);
                m.put("codeGetTimenew", code.codeGetTime);
                m.put("invalidTimenew", c.validEnd);
                (usable ? yes : no).add(m);
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("yesList", yes);
            data.put("noList", no);
            call.code(data);
        });

        // ConfirmOrderActivity (postHttpFinal): {userToken, scIds, supplyIds, selectType, lookedupInfo, custAddress, ch_pay,
        // newToken, areaId, userInvoice, customerRemark, isinvoice, couponId} → {orderNo}. Makes a parent order with one
        // sub-order per shop from the cart lines, which leave the cart.
        backend.route("/order/submitorder.json", call -> {
            MallState state = call.state;
            MallState.Account user = state.userByToken(call.param("userToken"));
            if (user == null) {
                call.statusError("登录已失效");
                return;
            }
            if (!user.userId.equals(state.checkoutTokens.get(call.param("newToken")))) {
                call.statusError("订单已提交或已失效，请重新结算");
                return;
            }
            MallState.Address address = null;
            for (MallState.Address a : state.addresses(user.userId)) {
                if (a.id.equals(call.param("custAddress"))) {
                    address = a;
                }
            }
            if (address == null) {
                call.statusError("请选择收货地址");
                return;
            }
            if (!state.delivers(address.areaId())) {
                call.statusError("有商品在此收货地址无法送达");
                return;
            }
            List<MallState.CartLine> lines = cartLines(call, user, call.param("scIds"));
            if (lines == null) {
                call.statusError("购物车已变化，请刷新后再结算");
                return;
            }
            BigDecimal total = BigDecimal.ZERO.setScale(2);
            for (MallState.CartLine line : lines) {
                total = total.add(state.sku(line.goodsInfoId).preferPrice.multiply(BigDecimal.valueOf(line.goodsNum)));
            }
            String couponId = call.param("couponId");
            MallState.Coupon coupon = null;
            MallState.CouponCode code = null;
            if (couponId != null && !couponId.isEmpty()) {
                coupon = state.coupon(couponId);
                code = state.couponCode(user.userId, couponId);
                long now = System.currentTimeMillis();
                if (coupon == null || code == null || !code.codeStatus.equals("0") || now < coupon.validBegin
                        || now > coupon.validEnd || total.compareTo(coupon.couponCondition) < 0) {
                    call.statusError("优惠券不可用");
                    return;
                }
            }

            MallState.Order parent = state.newOrder(user.userId);
            parent.parentCode = parent.orderCode;
            state.orders.add(parent);
            Map<String, MallState.Order> bySupplier = new LinkedHashMap<String, MallState.Order>();
            for (MallState.CartLine line : lines) {
                MallState.Sku sku = state.sku(line.goodsInfoId);
                MallState.Order son = bySupplier.get(sku.product.supplierId);
                if (son == null) {
                    son = state.newOrder(user.userId);
                    son.parentCode = parent.orderCode;
                    son.supplierId = sku.product.supplierId;
                    son.merchantName = sku.product.supplierName;
                    bySupplier.put(son.supplierId, son);
                    parent.sons.add(son);
                }
                MallState.OrderLine ol = new MallState.OrderLine();
                ol.goodsInfoId = sku.goodsInfoId;
                ol.num = line.goodsNum;
                ol.price = sku.preferPrice;
                ol.oldPrice = sku.marketPrice;
                ol.gifts.addAll(gifts(state, sku));
                son.lines.add(ol);
            }
            for (MallState.Order son : parent.sons) {
                BigDecimal old = BigDecimal.ZERO.setScale(2);
                for (MallState.OrderLine ol : son.lines) {
                    old = old.add(ol.price.multiply(BigDecimal.valueOf(ol.num)));
                }
                son.orderOldPrice = old;
                son.orderPrePrice = BigDecimal.ZERO.setScale(2);
            }
            parent.orderOldPrice = total;
            parent.orderPrePrice = BigDecimal.ZERO.setScale(2);
            if (coupon != null) {
                // The discount goes on the sub-order of the coupon's shop, else on the first one.
                MallState.Order target = bySupplier.containsKey(coupon.supplierId) ? bySupplier.get(coupon.supplierId) : parent.sons.get(0);
                target.orderPrePrice = coupon.denomination.min(target.orderOldPrice);
                parent.orderPrePrice = target.orderPrePrice;
                parent.couponId = target.couponId = coupon.id;
                parent.couponCodeNo = target.couponCodeNo = code.codeNo;
                code.codeStatus = "1";
                code.orderCode = parent.orderCode;
            }
            MallState.Address snapshot = JSON.parseObject(JSON.toJSONString(address), MallState.Address.class);
            List<MallState.Order> all = new ArrayList<MallState.Order>(parent.sons);
            all.add(parent);
            for (MallState.Order o : all) {
                o.orderPrice = o.orderOldPrice.subtract(o.orderPrePrice);
                o.orderLinePay = "1".equals(call.param("ch_pay")) ? "1" : "0";
                o.orderStatus = o.orderLinePay.equals("1") ? 0 : 6;
                o.isInvoice = "1".equals(call.param("isinvoice")) ? "1" : "0";
                o.invoiceType = "1".equals(call.param("selectType")) ? "1" : "0";
                o.invoiceTitle = o.isInvoice.equals("1") ? call.param("lookedupInfo") : "";
                o.customerRemark = call.param("customerRemark") == null ? "" : call.param("customerRemark");
                o.address = snapshot;
                o.createTime = parent.createTime;
            }
            state.cart(user.userId).removeAll(lines);
            state.checkoutTokens.remove(call.param("newToken"));
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("orderNo", parent.orderCode);
            call.status(data);
        });

        // HQAliPayActivity, HQWXPayActivity, HQYaPayActivity (post2HttpFinal): {customerId (userId), orderNo, payType,
        // payClient, payerIp} → ALIPAY {payinfo} | WXPAY {noncestr, package, partnerid, prepayid, sign, timestamp} |
        // YAPAY {action, token} (the cashier page below). Nothing here takes money: the order stays unpaid.
        backend.route("/order/toPay.json", call -> {
            MallState.Order order = call.state.order(String.valueOf(call.param("orderNo")));
            if (order == null || !order.userId.equals(call.param("customerId"))) {
                call.codeError("订单不存在");
                return;
            }
            if (order.orderStatus != 0) {
                call.codeError("订单无需支付");
                return;
            }
            String payType = String.valueOf(call.param("payType"));
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            if (payType.equals("ALIPAY")) {
                data.put("payinfo", "partner=\"mall-stand-in\"&out_trade_no=\"" + order.orderCode + "\"&subject=\"订单"
                        + order.orderCode + "\"&total_fee=\"" + order.orderPrice.toPlainString() + "\"&sign=\"unsigned\"");
            } else if (payType.equals("WXPAY")) {
                data.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
                data.put("package", "Sign=WXPay");
                data.put("partnerid", "mall-stand-in");
                data.put("prepayid", "wx" + order.orderCode);
                data.put("sign", "unsigned");
                data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            } else if (payType.equals("YAPAY")) {
                String token = UUID.randomUUID().toString().replace("-", "");
                call.state.payTokens.put(token, order.orderCode);
                data.put("action", call.origin() + "/wapcashier/tocashier.shtml");
                data.put("token", token);
            } else {
                call.codeError("不支持的支付方式");
                return;
            }
            order.payType = payType;
            for (MallState.Order son : order.sons) {
                son.payType = payType;
            }
            call.code(data);
        });

        // The Yapay cashier page (HQYaPayActivity's WebView, action?token=..): shows the order and takes no money; its
        // link back to the shop contains www.finish.view, which the app watches for.
        backend.route("/wapcashier/tocashier.shtml", call -> {
            MallState.Order order = call.state.order(String.valueOf(call.state.payTokens.get(call.form.get("token"))));
            if (order == null) {
                call.html(page("押付宝收银台", "<p>支付链接无效或已过期。</p>"));
                return;
            }
            call.html(page("押付宝收银台", "<p>订单号：" + order.orderCode + "</p><p>应付金额：¥"
                    + order.orderPrice.toPlainString() + "</p><p>本收银台不收款，订单仍为待付款。</p><p><a id=\"finish\" href=\""
                    + call.origin() + "/wapcashier/www.finish.view?token=" + call.form.get("token") + "\">返回商户</a></p>"));
        });

        backend.route("/wapcashier/www.finish.view", call -> {
            MallState.Order order = call.state.order(String.valueOf(call.state.payTokens.get(call.form.get("token"))));
            call.html(page("押付宝收银台", order == null ? "<p>支付链接无效或已过期。</p>"
                    : "<p>订单" + order.orderCode + (order.orderStatus == 0 ? "未支付。" : "已处理。") + "</p>"));
        });
    }

    /** The goodsProduct object of cart and checkout rows. */
    private static Map<String, Object> product(MallState.Sku sku) {
        Map<String, Object> p = new LinkedHashMap<String, Object>();
        p.put("supplyerId", sku.product.supplierId);
        p.put("supplyName", sku.product.supplierName);
        p.put("goodsId", sku.product.goodsId);
        p.put("goodsInfoName", sku.goodsInfoName);
        p.put("goodsInfoImgId", sku.image());
        p.put("goodsInfoPreferPrice", sku.preferPrice);
        return p;
    }

    /** "规格:2.0kg  口味:香辣". */
    private static String specDesc(MallState.Sku sku) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < sku.product.specs.size(); i++) {
            s.append(i == 0 ? "" : "  ").append(sku.product.specs.get(i).specName).append(':').append(sku.spec.get(i));
        }
        return s.toString();
    }

    private static List<MallState.Gift> gifts(MallState state, MallState.Sku sku) {
        List<MallState.Gift> list = state.gifts.get(sku.goodsInfoId);
        return list == null ? new ArrayList<MallState.Gift>() : list;
    }

    private static List<Object> group(Map<String, List<Object>> groups, String key) {
        List<Object> list = groups.get(key);
        if (list == null) {
            list = new ArrayList<Object>();
            groups.put(key, list);
        }
        return list;
    }

    /** The user's cart lines with these ids ("88,91"), in that order; null when one is not in the cart. */
    private static List<MallState.CartLine> cartLines(Call call, MallState.Account user, String scIds) {
        List<MallState.CartLine> found = new ArrayList<MallState.CartLine>();
        for (String id : String.valueOf(scIds).split(",")) {
            MallState.CartLine hit = null;
            for (MallState.CartLine line : call.state.cart(user.userId)) {
                if (line.shoppingCartId.equals(id.trim())) {
                    hit = line;
                }
            }
            if (hit == null) {
                return null;
            }
            found.add(hit);
        }
        return found;
    }

    /** A returnCode other than 200 and 400 (GetCouponsAdapter shows nothing for it). */
    private static void codeReply(Call call, int code, String desc) throws java.io.IOException {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("returnCode", code);
        m.put("returnDesc", desc);
        call.raw(m);
    }

    private static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>" + title + "</h2>"
                + body + "</body></html>";
    }
}
