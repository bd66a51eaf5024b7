// Stand-in for the mall backend: the personal centre's order and coupon routes (order list and details, cancelling,
// confirming receipt, the user's coupons).
package mallbackend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class OrderRoutes {

    static void register(MallBackend backend) {

        // MyOrderActivity (postHttpFinal): {userToken, currentPage, showCount, orderStatus ""} → that page of the user's
        // parent orders, newest first: [{parentStatus, createTime, id, parentCode, orders: [sub-orders]}]. parentStatus
        // "1" = a parent awaiting payment with several sub-orders (listed, shown and paid as one), else "0" (each
        // sub-order on its own).
        backend.route("/order/findList.json", call -> {
            MallState.Account user = call.state.userByToken(call.param("userToken"));
            if (user == null) {
                call.statusError("登录已失效");
                return;
            }
            List<MallState.Order> mine = new ArrayList<MallState.Order>();
            for (MallState.Order parent : call.state.orders) {
                if (parent.userId.equals(user.userId) && parent.delFlag.equals("0")) {
                    mine.add(parent);
                }
            }
            Collections.reverse(mine);
            int page = Integer.parseInt(call.param("currentPage"));
            int count = Integer.parseInt(call.param("showCount"));
            List<Object> rows = new ArrayList<Object>();
            for (int i = (page - 1) * count; i < Math.min(page * count, mine.size()); i++) {
                MallState.Order parent = mine.get(i);
                List<Object> sons = new ArrayList<Object>();
                for (MallState.Order son : parent.sons) {
                    Map<String, Object> m = new LinkedHashMap<String, Object>();
                    m.put("delFlag", son.delFlag);
                    m.put("createTime", son.createTime);
                    m.put("merchantName", son.merchantName);
                    m.put("id", son.id);
                    m.put("orderCode", son.orderCode);
                    m.put("orderStatus", son.orderStatus);
                    m.put("parentCode", son.parentCode);
                    m.put("orderPrice", son.orderPrice);
                    m.put("orderOldPrice", son.orderOldPrice);
                    m.put("orderPrePrice", son.orderPrePrice);
                    m.put("sonNum", parent.sons.size());
                    m.put("orderGoodss", goods(call.state, son));
                    sons.add(m);
                }
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("parentStatus", parent.orderStatus == 0 && parent.sons.size() > 1 ? "1" : "0");
                row.put("createTime", parent.createTime);
                row.put("id", parent.id);
                row.put("parentCode", parent.orderCode);
                row.put("orders", sons);
                rows.add(row);
            }
            call.status(rows);
        });

        // MyOrderDetailsActivity (postHttpFinal): {userToken, orderId (a sub-order's id), sonSum} → {userInvoice,
        // orderAndAddress}.
        backend.route("/order/querySonOrderDetail.json", call -> {
            MallState.Account user = call.state.userByToken(call.param("userToken"));
            MallState.Order son = user == null ? null : son(call.state, user, call.param("orderId"));
            if (son == null) {
                call.statusError("订单不存在");
                return;
            }
            call.status(detail(call.state, son));
        });

        // MyOrderDetailsActivity (postHttpFinal): {userToken, bigOrderId (a parent's orderCode)} → {bigOrderId, prices,
        // orderList: [{userInvoice, orderAndAddress} of each sub-order]}.
        backend.route("/order/queryBigOrderDetail.json", call -> {
            MallState.Account user = call.state.userByToken(call.param("userToken"));
            MallState.Order parent = user == null ? null : parent(call.state, user, call.param("bigOrderId"));
            if (parent == null) {
                call.statusError("订单不存在");
                return;
            }
            List<Object> list = new ArrayList<Object>();
            for (MallState.Order son : parent.sons) {
                list.add(detail(call.state, son));
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("bigOrderId", parent.orderCode);
            data.put("orderOldPrice", parent.orderOldPrice);
            data.put("orderPrePrice", parent.orderPrePrice);
            data.put("orderPrice", parent.orderPrice);
            data.put("orderList", list);
            call.status(data);
        });

        // MyOrderDetailsActivity (post2HttpFinal): {userToken, orderCode, orderCancelRemark} → a sub-order awaiting
        // payment or (pay on delivery) shipment is cancelled (30).
        backend.route("/order/cancleOrderSon.json", call -> {
            MallState.Account user = call.state.userByToken(call.param("userToken"));
            MallState.Order son = call.state.order(String.valueOf(call.param("orderCode")));
            if (user == null || son == null || !son.userId.equals(user.userId) || !son.sons.isEmpty()) {
                call.codeError("订单不存在");
            } else if (son.orderStatus != 0 && son.orderStatus != 6) {
                call.codeError("订单当前状态不能取消");
            } else {
                son.orderStatus = 30;
                son.cancelRemark = call.param("orderCancelRemark");
                follow(call.state.order(son.parentCode));
                call.code(son.orderCode);
            }
        });

        // MyOrderDetailsActivity (post2HttpFinal): {userToken, parentCode, reason} → a parent awaiting payment or (pay
        // on delivery) shipment is cancelled with all its sub-orders.
        backend.route("/order/cancleOrderParent.json", call -> {
            MallState.Account user = call.state.userByToken(call.param("userToken"));
            MallState.Order parent = user == null ? null : parent(call.state, user, call.param("parentCode"));
            if (parent == null) {
                call.codeError("订单不存在");
            } else if (parent.orderStatus != 0 && parent.orderStatus != 6) {
                call.codeError("订单当前状态不能取消");
            } else {
                for (MallState.Order o : parent.sons) {
                    o.orderStatus = 30;
                    o.cancelRemark = call.param("reason");
                }
                parent.orderStatus = 30;
                parent.cancelRemark = call.param("reason");
                call.code(parent.orderCode);
            }
        });

        // MyOrderDetailsActivity (post2HttpFinal): {userToken, ids: "8,", orderStatus "31"} → the shipped sub-orders with
        // these ids take that status (received, completed).
        backend.route("/order/deliverer_order_send_do.json", call -> {
            MallState.Account user = call.state.userByToken(call.param("userToken"));
            List<MallState.Order> sons = new ArrayList<MallState.Order>();
            for (String id : String.valueOf(call.param("ids")).split(",")) {
                MallState.Order son = user == null || id.trim().isEmpty() ? null : son(call.state, user, id.trim());
                if (son == null || son.orderStatus != 2) {
                    call.codeError("订单不存在或未发货");
                    return;
                }
                sons.add(son);
            }
            for (MallState.Order son : sons) {
                son.orderStatus = Integer.parseInt(call.param("orderStatus"));
                follow(call.state.order(son.parentCode));
            }
            call.code(sons.size());
        });

        // CouponsActivity (raw, returnCode, returnData): {userToken, status, isGet, showCount, currentPage} → {unused,
        // used, expired} of the coupons the user claimed (amounts as "100"); codeStatus "0" unused, "1" used, "2" expired
        // (unused past the coupon's end).
        backend.route("/coupon/getCouponNoList.json", call -> {
            MallState.Account user = call.state.userByToken(call.param("userToken"));
            if (user == null) {
                call.codeError("登录已失效");
                return;
            }
            long now = System.currentTimeMillis();
            List<Object> unused = new ArrayList<Object>();
            List<Object> used = new ArrayList<Object>();
            List<Object> expired = new ArrayList<Object>();
            for (MallState.CouponCode code : call.state.couponCodes) {
                if (!code.userId.equals(user.userId)) {
                    continue;
                }
                MallState.Coupon c = call.state.coupon(code.couponId);
                boolean isExpired = code.codeStatus.equals("0") && c.validEnd < now;
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("couponName", c.couponName);
                m.put("couponRange", c.couponRange);
                m.put("couponCondition", c.couponCondition.stripTrailingZeros().toPlainString());
                m.put("denomination", c.denomination.stripTrailingZeros().toPlainString());
                m.put("codeNo", code.codeNo);
                m.put("codeStatus", isExpired ? "2" : code.codeStatus);
                m.put("codeGetTime", code.codeGetTime);
                m.put("invalidTime", c.validEnd);
                (isExpired ? expired : code.codeStatus.equals("0") ? unused : used).add(m);
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("expired", expired);
            data.put("unused", unused);
            data.put("used", used);
            call.codeData(data);
        });
    }

    /** The user's sub-order with this id, or null. */
    private static MallState.Order son(MallState state, MallState.Account user, String id) {
        for (MallState.Order parent : state.orders) {
            for (MallState.Order son : parent.sons) {
                if (son.id.equals(id) && son.userId.equals(user.userId)) {
                    return son;
                }
            }
        }
        return null;
    }

    /** The user's parent order with this orderCode, or null. */
    private static MallState.Order parent(MallState state, MallState.Account user, String orderCode) {
        for (MallState.Order parent : state.orders) {
            if (parent.orderCode.equals(orderCode) && parent.userId.equals(user.userId)) {
                return parent;
            }
        }
        return null;
    }

    /** A parent takes the status its sub-orders all have. */
    private static void follow(MallState.Order parent) {
        for (MallState.Order son : parent.sons) {
            if (son.orderStatus != parent.sons.get(0).orderStatus) {
                return;
            }
        }
        parent.orderStatus = parent.sons.get(0).orderStatus;
    }

    /** {userInvoice (with an invoice), orderAndAddress} of a sub-order. */
    private static Map<String, Object> detail(MallState state, MallState.Order son) {
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        o.put("id", son.id);
        o.put("orderCode", son.orderCode);
        o.put("parentCode", son.parentCode);
        o.put("merchantName", son.merchantName);
        o.put("createTime", son.createTime);
        o.put("orderStatus", son.orderStatus);
        o.put("orderLinePay", son.orderLinePay);
        o.put("payClient", son.payType == null ? null : "MOBILE");
        o.put("isInvoice", son.isInvoice);
        o.put("invoiceType", son.invoiceType);
        o.put("orderOldPrice", son.orderOldPrice);
        o.put("orderPrePrice", son.orderPrePrice);
        o.put("orderPrice", son.orderPrice);
        o.put("expressCompany", son.expressCompany);
        o.put("expressNo", son.expressNo);
        o.put("shoppingAddrId", son.address.id);
        o.put("shippingPerson", son.address.consignee);
        o.put("shippingMobile", son.address.addressMoblie);
        o.put("shippingProvince", son.address.addressProvince);
        o.put("shippingCity", son.address.addressCity);
        o.put("shippingCounty", son.address.addressCounty);
        o.put("shippingAddress", son.address.addressDetail);
        o.put("orderGoodss", goods(state, son));
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        if (son.isInvoice.equals("1")) {
            Map<String, Object> invoice = new LinkedHashMap<String, Object>();
            invoice.put("inLookedup", son.invoiceTitle);
            data.put("userInvoice", invoice);
        }
        data.put("orderAndAddress", o);
        return data;
    }

    /** The goods lines of a sub-order, with the keys the order list and the details read. */
    private static List<Object> goods(MallState state, MallState.Order son) {
        List<Object> list = new ArrayList<Object>();
        for (MallState.OrderLine line : son.lines) {
            MallState.Sku sku = state.sku(line.goodsInfoId);
            Map<String, Object> g = new LinkedHashMap<String, Object>();
            g.put("goodsInfoId", sku.goodsInfoId);
            g.put("goodsId", sku.product.goodsId);
            g.put("goodsDeno", sku.product.goodsDeno);
            g.put("goodsInfoNum", line.num);
            g.put("goodsInfoPrice", line.price);
            g.put("goodsInfoOldPrice", line.oldPrice);
            g.put("specValue", specValue(sku));
            g.put("productSku", productSku(sku, "goodsInfoName"));
            List<Object> specs = new ArrayList<Object>();
            for (int i = 0; i < sku.product.specs.size(); i++) {
                Map<String, Object> spec = new LinkedHashMap<String, Object>();
                spec.put("specName", sku.product.specs.get(i).specName);
                Map<String, Object> detail = new LinkedHashMap<String, Object>();
                detail.put("specDetailName", sku.spec.get(i));
                Map<String, Object> s = new LinkedHashMap<String, Object>();
                s.put("spec", spec);
                s.put("specVoList", Collections.singletonList(detail));
                specs.add(s);
            }
            g.put("specVoList", specs);
            List<Object> gifts = new ArrayList<Object>();
            for (MallState.Gift gift : line.gifts) {
                MallState.Sku gs = state.sku(gift.goodsInfoId);
                Map<String, Object> num = new LinkedHashMap<String, Object>();
                num.put("gifNum", gift.num);
                Map<String, Object> product = new LinkedHashMap<String, Object>();
                product.put("id", gs.product.goodsId);
                product.put("goodsName", gs.product.goodsName);
                product.put("goodsDeno", gs.product.goodsDeno);
                product.put("goodsPrice", gs.preferPrice);
                product.put("goodsScore", gs.product.goodsScore);
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("goodSkuId", gs.goodsInfoId);
                m.put("giftObj", num);
                m.put("productObj", product);
                m.put("skuObj", productSku(gs, "goodsName"));
                m.put("specValue", specValue(gs));
                gifts.add(m);
            }
            g.put("giftObj", gifts);
            list.add(g);
        }
        return list;
    }

    /** {nameKey: the SKU's name, goodsInfoImgId}. */
    private static Map<String, Object> productSku(MallState.Sku sku, String nameKey) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put(nameKey, sku.goodsInfoName);
        m.put("goodsInfoImgId", sku.image());
        return m;
    }

    /** "规格:2.0kg  口味:香辣". */
    private static String specValue(MallState.Sku sku) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < sku.product.specs.size(); i++) {
            s.append(i == 0 ? "" : "  ").append(sku.product.specs.get(i).specName).append(':').append(sku.spec.get(i));
        }
        return s.toString();
    }
}
