// Stand-in for the mall backend: its in-memory state (accounts, tokens, catalogue, adverts, carts, addresses, coupons, orders), seeded from stubs/backend/seed.json.
package mallbackend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class MallState {

    /** The version findVersion.json reports, and the path the update is downloaded from. */
    public String appVersion;
    public String appDownloadUrl;

    public final List<Account> accounts = new ArrayList<Account>();
    /** token → userId, for every token issued. */
    public final Map<String, String> tokens = new HashMap<String, String>();
    /** "mobile|messCodeType|messToken" → the SMS code sent under that messToken. */
    public final Map<String, String> smsCodes = new HashMap<String, String>();
    /** mobile → the last SMS code sent to it (what the user would read on the phone). */
    public final Map<String, String> lastSmsCodes = new HashMap<String, String>();
    /** valideToken (issued for a right SMS code) → "mobile|messCodeType" of that code. */
    public final Map<String, String> valideTokens = new HashMap<String, String>();
    /** imageToken → the captcha text it was issued with. */
    public final Map<String, String> imageCodes = new HashMap<String, String>();
    private final Random random = new Random();

    /** supplier id → shop name. */
    public final Map<String, String> suppliers = new LinkedHashMap<String, String>();
    /** Ids of the suppliers that are the mall's own shops (自营). */
    public final Set<String> selfSupportSuppliers = new HashSet<String>();
    public final List<Category> categories = new ArrayList<Category>();
    public final List<Product> goods = new ArrayList<Product>();
    /** Every SKU by its goodsInfoId. */
    public final Map<String, Sku> skus = new LinkedHashMap<String, Sku>();

    /** Hot-sale groups, each a list of goodsInfoIds. */
    public final List<List<String>> hotSale = new ArrayList<List<String>>();
    /** Ad positions by the key index.json gives them (newAvc, newAvc1..3). */
    public final Map<String, AdPosition> adPositions = new LinkedHashMap<String, AdPosition>();
    /** Area ids (city or district codes) that are not delivered to. */
    public final Set<String> noDeliveryAreas = new HashSet<String>();
    /** City name (as in the app's area data) → its centre {lat, lng}, for the geocoder. */
    public final Map<String, double[]> cityCentres = new LinkedHashMap<String, double[]>();
    /** Static pages by path (the adverts' event pages). */
    public final Map<String, String> pages = new LinkedHashMap<String, String>();

    /** userId → that user's cart lines, in the order they were added. */
    public final Map<String, List<CartLine>> carts = new HashMap<String, List<CartLine>>();
    private int nextCartLineId = 1;

    /** goodsInfoId → the gifts that come with a cart line of it. */
    public final Map<String, List<Gift>> gifts = new HashMap<String, List<Gift>>();
    /** Every user's delivery addresses (field userId). */
    public final List<Address> addresses = new ArrayList<Address>();
    /** The coupons the shops (supplierId) and the mall (supplierId "") issue. */
    public final List<Coupon> coupons = new ArrayList<Coupon>();
    /** The coupons users claimed: one code per user and coupon. */
    public final List<CouponCode> couponCodes = new ArrayList<CouponCode>();
    /** Parent orders in the order they were made; each holds its sub-orders (one per shop) in sons. */
    public final List<Order> orders = new ArrayList<Order>();
    /** newToken of a checkout (order/suborder) → its userId; order/submitorder takes it once. */
    public final Map<String, String> checkoutTokens = new HashMap<String, String>();
    /** Yapay cashier token (order/toPay) → orderCode. */
    public final Map<String, String> payTokens = new HashMap<String, String>();
    /** The Yapay accounts that exist (a user binds one of them in the personal centre). */
    public final List<YapayAccount> yapayAccounts = new ArrayList<YapayAccount>();
    /** The feedback users sent, in order. */
    public final List<Feedback> feedbacks = new ArrayList<Feedback>();
    /** Images users uploaded (avatars), by the path they are served under. */
    public final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    /** API path → an HTTP status its calls get, with an empty body, instead of the route's answer (a test's own setting). */
    public final Map<String, Integer> failures = new HashMap<String, Integer>();
    /** API path → the body (status 200) its calls get instead of the route's answer (a test's own setting). */
    public final Map<String, String> replies = new HashMap<String, String>();

    /** The directory holding seed.json and placeholder.png: setting mall.backend.dir, default stubs/backend. */
    public static File dir() {
        return new File(System.getProperty("mall.backend.dir", "stubs/backend"));
    }

    /** A fresh state from the seed file. */
    public static MallState load() {
        try {
            byte[] bytes = Files.readAllBytes(new File(dir(), "seed.json").toPath());
            return new MallState(JSON.parseObject(new String(bytes, StandardCharsets.UTF_8), Feature.OrderedField));
        } catch (IOException e) {
            throw new IllegalStateException("mall backend: cannot read seed.json in " + dir().getAbsolutePath(), e);
        }
    }

    MallState(JSONObject seed) {
        JSONObject app = seed.getJSONObject("app");
        appVersion = app.getString("appVersion");
        appDownloadUrl = app.getString("appDownloadUrl");

        for (Object o : seed.getJSONArray("accounts")) {
            JSONObject a = (JSONObject) o;
            Account account = new Account();
            account.userId = a.getString("userId");
            account.mobile = a.getString("mobile");
            account.email = a.getString("email");
            account.password = a.getString("password");
            account.nickname = a.getString("nickname");
            account.registerType = a.getString("registerType");
            account.customerImg = a.getString("customerImg");
            account.createTime = a.getString("createTime");
            account.yapayUserId = a.getString("yapayUserId");
            accounts.add(account);
        }

        for (Object o : seed.getJSONArray("suppliers")) {
            JSONObject s = (JSONObject) o;
            suppliers.put(s.getString("id"), s.getString("name"));
            if (s.getBooleanValue("selfSupport")) {
                selfSupportSuppliers.add(s.getString("id"));
            }
        }

        for (Object o : seed.getJSONArray("categories")) {
            JSONObject c = (JSONObject) o;
            Category category = new Category();
            category.id = c.getString("id");
            category.catName = c.getString("catName");
            category.catParentId = c.getString("catParentId");
            category.catGrade = c.getIntValue("catGrade");
            category.catSort = c.getIntValue("catSort");
            category.catImage = c.getString("catImage");
            categories.add(category);
        }

        for (Object o : seed.getJSONArray("goods")) {
            JSONObject g = (JSONObject) o;
            Product p = new Product();
            p.goodsId = g.getString("goodsId");
            p.goodsName = g.getString("goodsName");
            p.catId = g.getString("catId");
            p.supplierId = g.getString("supplierId");
            p.supplierName = suppliers.get(p.supplierId);
            p.goodsDeno = g.getString("goodsDeno");
            p.salesNum = g.getIntValue("salesNum");
            p.commentNum = g.getIntValue("commentNum");
            p.goodsScore = g.getIntValue("goodsScore");
            p.detailDesc = g.getString("detailDesc");
            p.logisticsDesc = g.getString("logisticsDesc");
            if (g.containsKey("keywords")) {
                p.keywords.addAll(g.getJSONArray("keywords").toJavaList(String.class));
            }
            for (Object so : g.getJSONArray("specs")) {
                JSONObject s = (JSONObject) so;
                SpecGroup group = new SpecGroup();
                group.specName = s.getString("specName");
                group.values = s.getJSONArray("values").toJavaList(String.class);
                p.specs.add(group);
            }
            for (Object ko : g.getJSONArray("skus")) {
                JSONObject k = (JSONObject) ko;
                Sku sku = new Sku();
                sku.product = p;
                sku.goodsInfoId = k.getString("goodsInfoId");
                sku.goodsInfoName = k.getString("goodsInfoName");
                sku.goodsInfoSubtitle = k.getString("goodsInfoSubtitle");
                sku.itemNo = k.getString("itemNo");
                sku.preferPrice = money(k.getString("preferPrice"));
                sku.marketPrice = money(k.getString("marketPrice"));
                sku.costPrice = money(k.getString("costPrice"));
                sku.stock = k.getIntValue("stock");
                sku.initCount = k.getIntValue("initCount");
                sku.weight = new BigDecimal(k.getString("weight"));
                sku.images = k.getJSONArray("images").toJavaList(String.class);
                sku.spec = k.getJSONArray("spec").toJavaList(String.class);
                p.skus.add(sku);
                skus.put(sku.goodsInfoId, sku);
            }
            goods.add(p);
        }

        for (Object o : seed.getJSONArray("hotSale")) {
            hotSale.add(((JSONArray) o).toJavaList(String.class));
        }

        JSONObject positions = seed.getJSONObject("adPositions");
        for (String key : positions.keySet()) {
            JSONObject a = positions.getJSONObject(key);
            AdPosition pos = new AdPosition();
            pos.id = a.getString("id");
            pos.name = a.getString("name");
            pos.path = a.getString("path");
            pos.adverType = a.getString("adverType");
            for (Object vo : a.getJSONArray("advers")) {
                JSONObject v = (JSONObject) vo;
                Advert ad = new Advert();
                ad.id = v.getString("id");
                ad.adverName = v.getString("adverName");
                ad.adverPath = v.getString("adverPath");
                ad.adverType = v.getString("adverType");
                ad.href = v.getJSONObject("href");
                pos.advers.add(ad);
            }
            adPositions.put(key, pos);
        }

        noDeliveryAreas.addAll(seed.getJSONArray("noDeliveryAreas").toJavaList(String.class));

        JSONObject giftMap = seed.getJSONObject("gifts");
        for (String goodsInfoId : giftMap.keySet()) {
            gifts.put(goodsInfoId, giftMap.getJSONArray(goodsInfoId).toJavaList(Gift.class));
        }
        addresses.addAll(seed.getJSONArray("addresses").toJavaList(Address.class));
        yapayAccounts.addAll(seed.getJSONArray("yapayAccounts").toJavaList(YapayAccount.class));
        for (Object o : seed.getJSONArray("coupons")) {
            JSONObject c = (JSONObject) o;
            Coupon coupon = new Coupon();
            coupon.id = c.getString("id");
            coupon.couponName = c.getString("couponName");
            coupon.supplierId = c.getString("supplierId");
            coupon.couponRange = c.getString("couponRange");
            coupon.circulation = c.getIntValue("circulation");
            coupon.couponCondition = money(c.getString("couponCondition"));
            coupon.denomination = money(c.getString("denomination"));
            coupon.validBegin = day(c.getString("validBegin"));
            coupon.validEnd = day(c.getString("validEnd"));
            coupons.add(coupon);
        }
        for (Object o : seed.getJSONArray("couponCodes")) {
            JSONObject c = (JSONObject) o;
            CouponCode code = new CouponCode();
            code.codeNo = c.getString("codeNo");
            code.couponId = c.getString("couponId");
            code.userId = c.getString("userId");
            code.codeStatus = c.getString("codeStatus");
            code.orderCode = c.getString("orderCode");
            code.codeGetTime = day(c.getString("codeGetTime"));
            couponCodes.add(code);
        }
        for (Object o : seed.getJSONArray("orders")) {
            orders.add(seedOrder((JSONObject) o));
        }

        for (Object o : seed.getJSONArray("cityCentres")) {
            JSONObject c = (JSONObject) o;
            cityCentres.put(c.getString("city"), new double[] {c.getDoubleValue("lat"), c.getDoubleValue("lng")});
        }

        JSONObject pageMap = seed.getJSONObject("pages");
        for (String path : pageMap.keySet()) {
            pages.put(path, pageMap.getString(path));
        }
    }

    private static BigDecimal money(String text) {
        return new BigDecimal(text).setScale(2);
    }

    /**
     * A seeded parent order with its sons (sub-orders): each son takes its own id, orderCode, goods lines (priced and
     * with gifts as checkout makes them), parcel (expressCompany, expressNo) and coupon (couponCodeNo), the orderStatus
     * when it has one, and the rest from its parent; the parent's prices are the sums of its sons'.
     */
    private Order seedOrder(JSONObject p) {
        Order parent = new Order();
        List<Order> all = new ArrayList<Order>();
        all.add(parent);
        for (Object so : p.getJSONArray("sons")) {
            Order son = new Order();
            JSONObject s = (JSONObject) so;
            son.id = s.getString("id");
            son.orderCode = s.getString("orderCode");
            son.orderStatus = s.containsKey("orderStatus") ? s.getIntValue("orderStatus") : p.getIntValue("orderStatus");
            son.expressCompany = s.getString("expressCompany");
            son.expressNo = s.getString("expressNo");
            son.orderOldPrice = BigDecimal.ZERO.setScale(2);
            son.orderPrePrice = BigDecimal.ZERO.setScale(2);
            for (Object lo : s.getJSONArray("lines")) {
                Sku sku = skus.get(((JSONObject) lo).getString("goodsInfoId"));
                OrderLine line = new OrderLine();
                line.goodsInfoId = sku.goodsInfoId;
                line.num = ((JSONObject) lo).getIntValue("num");
                line.price = sku.preferPrice;
                line.oldPrice = sku.marketPrice;
                if (gifts.containsKey(sku.goodsInfoId)) {
                    line.gifts.addAll(gifts.get(sku.goodsInfoId));
                }
                son.lines.add(line);
                son.supplierId = sku.product.supplierId;
                son.merchantName = sku.product.supplierName;
                son.orderOldPrice = son.orderOldPrice.add(line.price.multiply(BigDecimal.valueOf(line.num)));
            }
            for (CouponCode code : couponCodes) {
                if (code.codeNo.equals(s.getString("couponCodeNo"))) {
                    son.couponCodeNo = parent.couponCodeNo = code.codeNo;
                    son.couponId = parent.couponId = code.couponId;
                    son.orderPrePrice = coupon(code.couponId).denomination;
                    code.orderCode = p.getString("orderCode");
                }
            }
            parent.sons.add(son);
            all.add(son);
        }
        parent.id = p.getString("id");
        parent.orderCode = p.getString("orderCode");
        parent.orderStatus = p.getIntValue("orderStatus");
        parent.orderOldPrice = BigDecimal.ZERO.setScale(2);
        parent.orderPrePrice = BigDecimal.ZERO.setScale(2);
        for (Order son : parent.sons) {
            parent.orderOldPrice = parent.orderOldPrice.add(son.orderOldPrice);
            parent.orderPrePrice = parent.orderPrePrice.add(son.orderPrePrice);
        }
        Address address = null;
        for (Address a : addresses) {
            if (a.id.equals(p.getString("addressId"))) {
                address = a;
            }
        }
        for (Order o : all) {
            o.parentCode = parent.orderCode;
            o.userId = p.getString("userId");
            o.orderPrice = o.orderOldPrice.subtract(o.orderPrePrice);
            o.orderLinePay = p.getString("orderLinePay");
            o.isInvoice = p.containsKey("isInvoice") ? p.getString("isInvoice") : "0";
            o.invoiceType = p.containsKey("invoiceType") ? p.getString("invoiceType") : "0";
            o.invoiceTitle = p.containsKey("invoiceTitle") ? p.getString("invoiceTitle") : "";
            o.cancelRemark = p.getString("cancelRemark");
            o.address = JSON.parseObject(JSON.toJSONString(address), Address.class);
            try {
                o.createTime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(p.getString("createTime")).getTime();
            } catch (java.text.ParseException e) {
                throw new IllegalArgumentException("mall backend: not a time: " + p.getString("createTime"), e);
            }
        }
        return parent;
    }

    /** "yyyy-MM-dd" → epoch ms at the start of that day. */
    private static long day(String text) {
        try {
            return new java.text.SimpleDateFormat("yyyy-MM-dd").parse(text).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException("mall backend: not a day: " + text, e);
        }
    }

    // ---- accounts and tokens ----

    /** Logs an account in by mobile (or e-mail) and password: a new token, or null when they do not match. */
    public synchronized String login(String mobileOrEmail, String password) {
        for (Account a : accounts) {
            boolean named = mobileOrEmail != null
                    && (mobileOrEmail.equals(a.mobile) || (!a.email.isEmpty() && mobileOrEmail.equals(a.email)));
            if (named && a.password.equals(password)) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, a.userId);
                return token;
            }
        }
        return null;
    }

    /** The account a token was issued to, or null for a token this backend did not issue. */
    public synchronized Account userByToken(String token) {
        String userId = token == null ? null : tokens.get(token);
        return userId == null ? null : account(userId);
    }

    public synchronized Account accountByMobile(String mobile) {
        for (Account a : accounts) {
            if (a.mobile != null && a.mobile.equals(mobile)) {
                return a;
            }
        }
        return null;
    }

    /** A new account registered by mobile, with the next free userId. */
    public synchronized Account register(String mobile, String password) {
        int max = 10000;
        for (Account a : accounts) {
            max = Math.max(max, Integer.parseInt(a.userId));
        }
        Account account = new Account();
        account.userId = String.valueOf(max + 1);
        account.mobile = mobile;
        account.email = "";
        account.password = password;
        account.nickname = mobile;
        account.registerType = "1";
        account.createTime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        accounts.add(account);
        return account;
    }

    /** "Sends" a new 6-digit SMS code of a type (201 register, 203 reset, ...) to a mobile: logs it and returns its messToken. */
    public synchronized String sendSmsCode(String mobile, String messCodeType) {
        String code = String.format("%06d", random.nextInt(1000000));
        String messToken = UUID.randomUUID().toString().replace("-", "");
        smsCodes.put(mobile + "|" + messCodeType + "|" + messToken, code);
        lastSmsCodes.put(mobile, code);
        System.out.println("mall backend: SMS to " + mobile + " (type " + messCodeType + "): " + code);
        return messToken;
    }

    /** The last SMS code sent to a mobile, or null. */
    public synchronized String lastSmsCode(String mobile) {
        return lastSmsCodes.get(mobile);
    }

    /** Whether messCode is the code sent to mobile with this messCodeType under this messToken. */
    public synchronized boolean checkSmsCode(String mobile, String messCodeType, String messToken, String messCode) {
        String code = smsCodes.get(mobile + "|" + messCodeType + "|" + messToken);
        return code != null && code.equals(messCode);
    }

    /** A token that proves a right SMS code of a type for a mobile, for the step after it (e.g. setting the password). */
    public synchronized String issueValideToken(String mobile, String messCodeType) {
        String token = UUID.randomUUID().toString().replace("-", "");
        valideTokens.put(token, mobile + "|" + messCodeType);
        return token;
    }

    /** Takes a valideToken once: true when it was issued for this mobile and messCodeType. */
    public synchronized boolean useValideToken(String valideToken, String mobile, String messCodeType) {
        String owner = valideToken == null ? null : valideTokens.get(valideToken);
        if (owner == null || !owner.equals(mobile + "|" + messCodeType)) {
            return false;
        }
        valideTokens.remove(valideToken);
        return true;
    }

    /** A new 4-digit captcha: returns its imageToken (the text is imageCodes.get(token)). */
    public synchronized String newImageCode() {
        String token = UUID.randomUUID().toString().replace("-", "");
        imageCodes.put(token, String.format("%04d", random.nextInt(10000)));
        return token;
    }

    /** Takes a captcha once: true when code is its text. */
    public synchronized boolean checkImageCode(String imageToken, String code) {
        String text = imageToken == null ? null : imageCodes.remove(imageToken);
        return text != null && text.equals(code);
    }

    public synchronized Account account(String userId) {
        for (Account a : accounts) {
            if (a.userId.equals(userId)) {
                return a;
            }
        }
        return null;
    }

    // ---- catalogue ----

    public synchronized Category category(String id) {
        for (Category c : categories) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** The categories of a grade (1 = top), by catSort. */
    public synchronized List<Category> categoriesOfGrade(int grade) {
        List<Category> list = new ArrayList<Category>();
        for (Category c : categories) {
            if (c.catGrade == grade) {
                list.add(c);
            }
        }
        return sorted(list);
    }

    /** The children of a category, by catSort. */
    public synchronized List<Category> children(String parentId) {
        List<Category> list = new ArrayList<Category>();
        for (Category c : categories) {
            if (c.catParentId.equals(parentId)) {
                list.add(c);
            }
        }
        return sorted(list);
    }

    private static List<Category> sorted(List<Category> list) {
        Collections.sort(list, new Comparator<Category>() {
            @Override
            public int compare(Category a, Category b) {
                return a.catSort - b.catSort;
            }
        });
        return list;
    }

    public synchronized Product product(String goodsId) {
        for (Product p : goods) {
            if (p.goodsId.equals(goodsId)) {
                return p;
            }
        }
        return null;
    }

    public synchronized Sku sku(String goodsInfoId) {
        return skus.get(goodsInfoId);
    }

    // ---- carts ----

    public synchronized List<CartLine> cart(String userId) {
        List<CartLine> lines = carts.get(userId);
        if (lines == null) {
            lines = new ArrayList<CartLine>();
            carts.put(userId, lines);
        }
        return lines;
    }

    /** Adds delta (signed) to the user's line of a SKU, a new line when there is none; a line that falls to 0 or below goes. */
    public synchronized CartLine addToCart(String userId, String goodsInfoId, int delta) {
        List<CartLine> lines = cart(userId);
        for (CartLine line : lines) {
            if (line.goodsInfoId.equals(goodsInfoId)) {
                line.goodsNum += delta;
                if (line.goodsNum <= 0) {
                    lines.remove(line);
                }
                return line;
            }
        }
        CartLine line = new CartLine();
        line.shoppingCartId = String.valueOf(nextCartLineId++);
        line.goodsInfoId = goodsInfoId;
        line.goodsNum = delta;
        if (delta > 0) {
            lines.add(line);
        }
        return line;
    }

    // ---- addresses, coupons, orders ----

    public synchronized List<Address> addresses(String userId) {
        List<Address> list = new ArrayList<Address>();
        for (Address a : addresses) {
            if (a.userId.equals(userId)) {
                list.add(a);
            }
        }
        return list;
    }

    /** Whether goods are delivered to an area id: not when it, or the city it lies in (a district's code begins with its city's), is in noDeliveryAreas. */
    public synchronized boolean delivers(String areaId) {
        for (String code : noDeliveryAreas) {
            if (areaId != null && areaId.startsWith(code)) {
                return false;
            }
        }
        return true;
    }

    public synchronized Coupon coupon(String id) {
        for (Coupon c : coupons) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** The code a user holds for a coupon, or null. */
    public synchronized CouponCode couponCode(String userId, String couponId) {
        for (CouponCode c : couponCodes) {
            if (c.userId.equals(userId) && c.couponId.equals(couponId)) {
                return c;
            }
        }
        return null;
    }

    /** How many users claimed a coupon. */
    public synchronized int reciveNum(String couponId) {
        int n = 0;
        for (CouponCode c : couponCodes) {
            if (c.couponId.equals(couponId)) {
                n++;
            }
        }
        return n;
    }

    /** A user claims a coupon: the new unused code. */
    public synchronized CouponCode claimCoupon(String userId, String couponId) {
        CouponCode code = new CouponCode();
        code.codeNo = "C" + String.format("%06d", couponCodes.size() + 1);
        code.couponId = couponId;
        code.userId = userId;
        code.codeStatus = "0";
        code.codeGetTime = System.currentTimeMillis();
        couponCodes.add(code);
        return code;
    }

    /** An order (parent or sub-order) by its orderCode, or null. */
    public synchronized Order order(String orderCode) {
        for (Order parent : orders) {
            if (parent.orderCode.equals(orderCode)) {
                return parent;
            }
            for (Order son : parent.sons) {
                if (son.orderCode.equals(orderCode)) {
                    return son;
                }
            }
        }
        return null;
    }

    /** A new order with the next free id and its orderCode ("D" + 100000 + id). */
    public synchronized Order newOrder(String userId) {
        int max = 0;
        for (Order parent : orders) {
            max = Math.max(max, Integer.parseInt(parent.id));
            for (Order son : parent.sons) {
                max = Math.max(max, Integer.parseInt(son.id));
            }
        }
        Order order = new Order();
        order.id = String.valueOf(max + 1);
        order.orderCode = "D" + (100000 + max + 1);
        order.userId = userId;
        order.createTime = System.currentTimeMillis();
        return order;
    }

    // ---- records ----

    /** A gift that comes with a cart line: num units of the SKU goodsInfoId. */
    public static class Gift {
        public String goodsInfoId;
        public int num;
    }

    /** A delivery address as address/list gives it; the codes are those of the app's area data (countyCode = district zipcode). */
    public static class Address {
        public String id;
        public String userId;
        public String consignee;
        public String addressMoblie;
        public String addressProvince;
        public String addressCity;
        public String addressCounty;
        /** The street and number (without province, city and county). */
        public String addressDetail;
        public String provinceCode;
        public String cityCode;
        public String countyCode;
        /** "1" = the user's default address. */
        public String isDefault;

        /** The area delivery is judged by: the county's code, else the city's. */
        public String areaId() {
            return countyCode == null || countyCode.isEmpty() ? cityCode : countyCode;
        }
    }

    /** A coupon a shop (supplierId) or the mall (supplierId "") issues: denomination off an order of at least couponCondition. */
    public static class Coupon {
        public String id;
        public String couponName;
        public String supplierId;
        /** Where it applies, as text (e.g. 全场通用). */
        public String couponRange;
        public BigDecimal couponCondition;
        public BigDecimal denomination;
        /** Epoch ms. */
        public long validBegin;
        public long validEnd;
        /** How many codes may be claimed in all. */
        public int circulation;
    }

    /** A coupon a user claimed. */
    public static class CouponCode {
        public String codeNo;
        public String couponId;
        public String userId;
        /** "0" unused, "1" used (expired = unused past the coupon's validEnd). */
        public String codeStatus;
        /** Epoch ms. */
        public long codeGetTime;
        /** The parent order it was used on, when used. */
        public String orderCode;
    }

    /**
     * An order. A parent order (the one order/submitorder makes; its orderCode is the orderNo the app gets) holds one
     * sub-order per shop in sons; the goods lines are in the sub-orders, the prices and states in both.
     */
    public static class Order {
        public String id;
        public String orderCode;
        /** The parent's orderCode (a parent: its own). */
        public String parentCode;
        public String userId;
        /** 0 awaiting payment, 1 paid and awaiting shipment, 6 pay on delivery and awaiting shipment, 2 shipped, 30 cancelled, 31 and 32 completed. */
        public int orderStatus;
        /** A sub-order's shop ("" for a parent). */
        public String supplierId = "";
        public String merchantName = "";
        public final List<OrderLine> lines = new ArrayList<OrderLine>();
        public final List<Order> sons = new ArrayList<Order>();
        /** Goods total, coupon discount, and the amount to pay (old - pre). */
        public BigDecimal orderOldPrice;
        public BigDecimal orderPrePrice;
        public BigDecimal orderPrice;
        /** "1" online payment, "0" pay on delivery. */
        public String orderLinePay;
        /** The online way last asked for by order/toPay (ALIPAY, WXPAY, YAPAY), or null. */
        public String payType;
        /** "1" with an invoice; invoiceType "0" ordinary, "1" VAT; invoiceTitle the title the user typed. */
        public String isInvoice = "0";
        public String invoiceType = "0";
        public String invoiceTitle = "";
        /** The coupon used on this order (id and the user's code), or null. */
        public String couponId;
        public String couponCodeNo;
        /** The delivery address, as it was when ordered. */
        public Address address;
        public String customerRemark = "";
        /** Epoch ms. */
        public long createTime;
        public String expressCompany;
        public String expressNo;
        public String cancelRemark;
        /** "0" = not deleted. */
        public String delFlag = "0";
    }

    /** A goods line of a sub-order: num of a SKU at price each (its preferPrice when ordered; oldPrice its marketPrice), with the gifts that came with it. */
    public static class OrderLine {
        public String goodsInfoId;
        public int num;
        public BigDecimal price;
        public BigDecimal oldPrice;
        public final List<Gift> gifts = new ArrayList<Gift>();
    }

    public static class CartLine {
        public String shoppingCartId;
        public String goodsInfoId;
        public int goodsNum;
    }

    public static class Account {
        public String userId;
        public String mobile;
        public String email;
        public String password;
        public String nickname;
        /** "1" = registered by mobile. */
        public String registerType;
        public String customerImg;
        public String createTime;
        /** The payUserId of the Yapay account bound to this account, or null. */
        public String yapayUserId;
    }

    /** A Yapay account: idenStauts 0 unverified, 1 under review, 3 verified (2, 4 other states); idenType 0 person, 1 company. */
    public static class YapayAccount {
        public String payUserId;
        public String payLoginName;
        public String phoneNum;
        public int idenStauts;
        public int idenType;
        /** The verified person (a company's legal person) and, for a company, its name and licence number. */
        public String name;
        public String idnum;
        public String companyName;
        public String companyLicenseNo;
    }

    /** Feedback a user sent: feedType 1 general, 2 goods, 3 other; contact may be "". */
    public static class Feedback {
        public String userId;
        public String feedType;
        public String feedContent;
        public String contact;
    }

    public static class Category {
        public String id;
        public String catName;
        /** "0" for a top category. */
        public String catParentId;
        public int catGrade;
        public int catSort;
        public String catImage;
    }

    /** A product (goodsId) with its SKUs (goodsInfoId). */
    public static class Product {
        public String goodsId;
        public String goodsName;
        /** The grade-3 category. */
        public String catId;
        public String supplierId;
        public String supplierName;
        /** The unit, e.g. 袋. */
        public String goodsDeno;
        public int salesNum;
        public int commentNum;
        public int goodsScore;
        /** HTML for the details screen: the description and the delivery notes. */
        public String detailDesc;
        public String logisticsDesc;
        /** Words the search finds the product by besides its names, e.g. 每日特价. */
        public final List<String> keywords = new ArrayList<String>();
        public final List<SpecGroup> specs = new ArrayList<SpecGroup>();
        public final List<Sku> skus = new ArrayList<Sku>();
    }

    public static class SpecGroup {
        public String specName;
        public List<String> values;
    }

    public static class Sku {
        public Product product;
        public String goodsInfoId;
        public String goodsInfoName;
        public String goodsInfoSubtitle;
        public String itemNo;
        public BigDecimal preferPrice;
        public BigDecimal marketPrice;
        public BigDecimal costPrice;
        public int stock;
        /** The smallest quantity sold. */
        public int initCount;
        public BigDecimal weight;
        /** Image paths in the app's style ("/goods/800/800/x.jpg"); the first is the main one. */
        public List<String> images;
        /** One value per spec group of the product, in the same order. */
        public List<String> spec;

        public String image() {
            return images.get(0);
        }
    }

    public static class AdPosition {
        public String id;
        public String name;
        public String path;
        public String adverType;
        public final List<Advert> advers = new ArrayList<Advert>();
    }

    public static class Advert {
        public String id;
        public String adverName;
        public String adverPath;
        public String adverType;
        /** The scene the app opens on a tap: {"scene":"1","goodsId","goodsInfoId"} | {"scene":"2","keyWords"} | {"scene":"4","url"} (url a path on this server). */
        public JSONObject href;
    }
}
