// Stand-in for the mall backend: its in-memory state (accounts, tokens, catalogue, adverts), seeded from stubs/backend/seed.json.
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
import java.util.Set;
import java.util.UUID;

public class MallState {

    /** The version findVersion.json reports, and the path the update is downloaded from. */
    public String appVersion;
    public String appDownloadUrl;

    public final List<Account> accounts = new ArrayList<Account>();
    /** token → userId, for every token issued. */
    public final Map<String, String> tokens = new HashMap<String, String>();

    /** supplier id → shop name. */
    public final Map<String, String> suppliers = new LinkedHashMap<String, String>();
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
    /** Static pages by path (the adverts' event pages). */
    public final Map<String, String> pages = new LinkedHashMap<String, String>();

    /** userId → that user's cart lines, in the order they were added. */
    public final Map<String, List<CartLine>> carts = new HashMap<String, List<CartLine>>();
    private int nextCartLineId = 1;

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
            accounts.add(account);
        }

        for (Object o : seed.getJSONArray("suppliers")) {
            JSONObject s = (JSONObject) o;
            suppliers.put(s.getString("id"), s.getString("name"));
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

        JSONObject pageMap = seed.getJSONObject("pages");
        for (String path : pageMap.keySet()) {
            pages.put(path, pageMap.getString(path));
        }
    }

    private static BigDecimal money(String text) {
        return new BigDecimal(text).setScale(2);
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

    // ---- records ----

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
