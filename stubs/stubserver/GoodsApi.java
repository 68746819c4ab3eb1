package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.StubServer.ok;

/**
 * Stand-in for the goods side of the app's server (goods lists, search and hot words, categories,
 * the DIY home page, goods detail, share and copy tokens, favourites, browse history, circle
 * materials and their share counts, the barrage) and for the third-party feeds the app calls by
 * absolute URL: the flash-sale feed and its detail (/index.php, /api/dtkDetail), the Taobao
 * shop-detail call (/h5/mtop.taobao.detail.getdetail/6.0/), item description (/templates/pages/desc)
 * and shop page (/shop/shop_index.htm). State lives in memory, seeded from
 * stubs/stubserver/seed.json. The Taobao authorisation is a page on this server
 * (/h5/oauth/taobao?token=...): opening it authorises that user.
 */
public class GoodsApi {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final Pattern TOKEN_IN_TEXT = Pattern.compile("[$￥€]([A-Za-z0-9]{4,})[$￥€]");

    static Seed seed;
    static LocalDateTime started;
    static final Map<String, Goods> goods = new LinkedHashMap<>();
    static final Set<Integer> authorised = new HashSet<>();
    static final List<Fav> favourites = new ArrayList<>();
    static final List<Fav> history = new ArrayList<>();
    static final Map<String, Integer> searches = new HashMap<>();
    static final List<Map<String, Object>> events = new ArrayList<>();
    /** Share token code -> item id, for every token handed out. */
    static final Map<String, String> tokens = new HashMap<>();
    static int nextFav = 1;

    static class Seed {
        List<Integer> authorised;
        List<Category> categories;
        List<Goods> goods;
        List<Word> hot_words;
        List<Banner> banners;
        Diy diy;
        List<Map<String, String>> ads;
        List<EntranceGroup> entrance_categories;
        List<Material> jingxuan;
        List<Material> haohuo;
        List<Material> market;
        List<Material> fodder;
        List<Barrage> barrage;
    }

    static class EntranceGroup {
        String title;
        List<Brand> entrance;
    }

    static class Brand {
        int is_home;
        int category_id;
        String title;
        String description;
        String logo;
        String url;
    }

    static class Category {
        int id;
        int parent_id;
        String name;
        String logo;
        int sort;
        int status;
        int type;
        int taobao;
        List<Category> children;
    }

    static class Goods {
        int id;
        String item_id;
        int type;
        int shop_type;
        int cat;
        String title;
        String short_title;
        String price;
        int coupon_price;
        String commission_rate;
        int volume;
        int tag;
        String nick;
        String seller_id;
        List<String> images;
        int coupon_total;
        int coupon_remain;
        int hour_type;
        int sales_2h;
        int days_ago;
        transient int shares;
    }

    static class Word {
        String keyword;
        int weight;
    }

    static class Banner {
        String tag;
        String img;
        String url;
        String color;
        int sort;
    }

    static class Diy {
        List<Map<String, String>> banner;
        List<Map<String, String>> entrance;
        List<Section> goods;
    }

    static class Section {
        int theme;
        String type;
        String title;
        List<Map<String, String>> data;
        Query query;
    }

    static class Query {
        String search;
        String orderBy;
        String sortedBy;
        int limit;
    }

    /** A circle material: jingxuan (one goods), haohuo (several goods), market or fodder. */
    static class Material {
        int id;
        String itemid;
        String content;
        String comment;
        String comment1;
        String comment2;
        String title;
        String text;
        String app_hot_image;
        List<String> items;
        List<String> images;
        int hours_ago;
        int days_ago;
        int shares;
    }

    static class Barrage {
        String nickname;
        String headimgurl;
        String commission;
        int minutes_ago;
    }

    /** A favourite or a history row of one user. */
    static class Fav {
        int id;
        int user;
        String item_id;
        LocalDateTime at;
    }

    static synchronized void register() {
        load();
        on("GET", "/v4/taoke/coupon", GoodsApi::couponList);
        on("GET", "/v4/taoke/coupon/detail", GoodsApi::detail);
        on("GET", "/v3/taoke/search", GoodsApi::search);
        on("GET", "/v3/taoke/search/hot", GoodsApi::hotWords);
        on("GET", "/v4/taoke/category", GoodsApi::categories);
        on("GET", "/v4/taoke/category/super", GoodsApi::categories);
        on("GET", "/v4/taoke/diy", GoodsApi::diy);
        on("GET", "/v4/taoke/diy/ads", r -> ok(whole(seed.ads)));
        on("GET", "/v4/taoke/entrance/category", r -> ok(whole(seed.entrance_categories)));
        on("GET", "/v4/image/banner", GoodsApi::banners);
        on("GET", "/v4/taoke/kuaiqiang", GoodsApi::grabIt);
        on("GET", "/v4/taoke/goldcoin", GoodsApi::goldCoin);
        on("GET", "/v4/taoke/guess", GoodsApi::guess);
        on("GET", "/v4/taoke/taokouling", GoodsApi::kouling);
        on("GET", "/v4/taoke/qrcode/kouling", GoodsApi::swapToken);
        on("GET", "/v4/taoke/qrcode/share", GoodsApi::share);
        on("GET", "/v5/taoke/copy/tkl", GoodsApi::copyComment);
        on("GET", "/v4/taoke/favourite", r -> favList(r, favourites));
        on("POST", "/v4/taoke/favourite", GoodsApi::favouriteAdd);
        on("*", "/v4/taoke/favourite/*", GoodsApi::favouriteDelete);
        on("GET", "/v4/taoke/history", r -> favList(r, history));
        on("POST", "/v4/taoke/history", GoodsApi::historyAdd);
        on("GET", "/v4/taoke/jingxuan", GoodsApi::jingxuan);
        on("GET", "/v4/taoke/haohuo", GoodsApi::haohuo);
        on("GET", "/v4/taoke/market", GoodsApi::market);
        on("GET", "/v4/taoke/fodder", GoodsApi::fodder);
        on("GET", "/v4/taoke/jingxuan/shares", r -> shared(seed.jingxuan, r.get("id", "")));
        on("GET", "/v4/taoke/marketShare", r -> shared(seed.market, r.get("market_id", "")));
        on("GET", "/v4/taoke/fodderShare", r -> shared(seed.fodder, r.get("fodder_id", "")));
        on("GET", "/v4/taoke/broadcastm", GoodsApi::barrage);
        on("GET", "/index.php", GoodsApi::crazyBuy);
        on("GET", "/api/dtkDetail", GoodsApi::crazyBuyDetail);
        on("GET", "/h5/mtop.taobao.detail.getdetail/6.0", GoodsApi::shopDetail);
        StubServer.on("GET", "/h5/oauth/taobao", GoodsApi::authorise);
        StubServer.on("GET", "/h5/*", GoodsApi::page);
        StubServer.on("GET", "/templates/pages/desc", GoodsApi::detailImages);
        StubServer.on("GET", "/shop/shop_index.htm", GoodsApi::shop);
    }

    /** Registers a route whose JSON gets this server's absolute URLs for "/img/..." and "{server}". */
    static void on(String method, String path, Route route) {
        StubServer.on(method, path, r -> {
            Object out;
            synchronized (GoodsApi.class) {
                out = route.handle(r);
            }
            if (out instanceof String || out instanceof byte[]) {
                return out;
            }
            String b = base();
            return StubServer.GSON.toJson(out).replace("{server}", b).replace("\"/img/", "\"" + b + "/img/");
        });
    }

    static void load() {
        seed = StubServer.seed("seed.json", Seed.class);
        started = LocalDateTime.now();
        goods.clear();
        for (Goods g : seed.goods) {
            goods.put(g.item_id, g);
        }
        authorised.clear();
        authorised.addAll(seed.authorised);
        favourites.clear();
        history.clear();
        searches.clear();
        events.clear();
        tokens.clear();
        nextFav = 1;
    }

    // ---------------------------------------------------------------- goods lists

    /** COUPON_TAB: filters by "search" (field:value;...), type, q, min/max_price; sorts; pages. */
    static Object couponList(Req r) {
        return ok(StubServer.page(rows(listed(r), user(r)), r));
    }

    static List<Goods> listed(Req r) {
        List<Goods> list = filter(r.get("search", ""), r.get("q", ""));
        if (r.get("type") != null) {
            list.removeIf(g -> g.type != r.getInt("type", g.type));
        }
        if (r.get("max_price") != null) {
            list.removeIf(g -> finalPrice(g).doubleValue() > Double.parseDouble(r.get("max_price")));
        }
        if (r.get("min_price") != null) {
            list.removeIf(g -> finalPrice(g).doubleValue() < Double.parseDouble(r.get("min_price")));
        }
        sort(list, r.get("orderBy", "id"), r.get("sortedBy", "desc"));
        return list;
    }

    /** SEARCH: q in title, shop or category; type; is_coupon; sort 2 sales, 4/5 price, 6 rate. */
    static Object search(Req r) {
        String q = r.get("q", "").trim();
        if (!q.isEmpty()) {
            searches.merge(q, 1, Integer::sum);
        }
        List<Goods> list = filter("", q);
        list.removeIf(g -> g.type != r.getInt("type", g.type));
        if ("true".equals(r.get("is_coupon"))) {
            list.removeIf(g -> g.coupon_price == 0);
        }
        switch (r.getInt("sort", 0)) {
            case 2:
                sort(list, "volume", "desc");
                break;
            case 3:
                sort(list, "coupon_price", "desc");
                break;
            case 4:
                sort(list, "final_price", "asc");
                break;
            case 5:
                sort(list, "final_price", "desc");
                break;
            case 6:
                sort(list, "commission_rate", "desc");
                break;
            default:
                // Best match first: the keyword in the title, then sales.
                list.sort(Comparator.comparing((Goods g) -> !g.title.contains(q))
                        .thenComparing(g -> -g.volume));
        }
        return ok(StubServer.page(rows(list, user(r)), r));
    }

    /** Hot words: the seeded words by weight plus what users searched, most first. */
    static Object hotWords(Req r) {
        Map<String, Integer> score = new LinkedHashMap<>();
        for (Word w : seed.hot_words) {
            score.put(w.keyword, w.weight);
        }
        searches.forEach((k, n) -> score.merge(k, n * 10, Integer::sum));
        List<Map.Entry<String, Integer>> words = new ArrayList<>(score.entrySet());
        words.sort((a, b) -> b.getValue() - a.getValue());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, Integer> e : words.subList(0, Math.min(10, words.size()))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("keyword", e.getKey());
            m.put("hot", e.getValue());
            out.add(m);
        }
        return ok(out);
    }

    /** GRAB_IT_TAB: the goods of one flash-sale slot (search=hour_type:N), best sellers first. */
    static Object grabIt(Req r) {
        List<Goods> list = filter(r.get("search", ""), "");
        list.removeIf(g -> g.hour_type == 0 || g.coupon_price == 0);
        sort(list, "sales_2h", "desc");
        return ok(StubServer.page(rows(list, user(r)), r));
    }

    /** GOLD_COIN: goods whose price after coupon is at most 30, cheapest first. */
    static Object goldCoin(Req r) {
        List<Goods> list = filter("", "");
        list.removeIf(g -> finalPrice(g).doubleValue() > 30 || g.coupon_price == 0);
        sort(list, "final_price", "asc");
        return ok(StubServer.page(rows(list, user(r)), r));
    }

    /**
     * GUESS / HOME_GUESS: goods like itemid (same platform and category first, then the
     * categories the user browsed, then best sellers), itemid itself left out.
     */
    static Object guess(Req r) {
        Map<String, Object> u = user(r);
        Goods like = goods.get(r.get("itemid", ""));
        Set<Integer> seen = new HashSet<>();
        if (u != null) {
            for (Fav f : history) {
                if (f.user == uid(u) && goods.containsKey(f.item_id)) {
                    seen.add(goods.get(f.item_id).cat);
                }
            }
        }
        List<Goods> list = filter("", "");
        list.removeIf(g -> g.coupon_price == 0 || (like != null && g == like));
        list.sort(Comparator.comparing((Goods g) -> like == null || g.cat != like.cat)
                .thenComparing(g -> like == null || g.type != like.type)
                .thenComparing(g -> !seen.contains(g.cat))
                .thenComparing(g -> -g.volume));
        return ok(rows(list.subList(0, Math.min(10, list.size())), u));
    }

    // ---------------------------------------------------------------- categories, home

    /** CAT_TAB: top categories (search=parent_id:0) of one platform (type), by sort. */
    static Object categories(Req r) {
        Map<String, String> f = pairs(r.get("search", ""));
        String type = f.containsKey("type") ? f.get("type") : r.get("type");
        String status = f.containsKey("status") ? f.get("status") : r.get("status");
        int parent = Integer.parseInt(f.getOrDefault("parent_id", "0"));
        List<Category> all = new ArrayList<>();
        for (Category c : seed.categories) {
            all.add(c);
            all.addAll(c.children);
        }
        List<Category> list = new ArrayList<>();
        for (Category c : all) {
            Category top = c.parent_id == 0 ? c : topOf(c);
            if (c.parent_id == parent && (type == null || String.valueOf(top.type).equals(type))
                    && (status == null || String.valueOf(c.status).equals(status))) {
                list.add(c);
            }
        }
        Comparator<Category> by = Comparator.comparing(c -> "id".equals(r.get("orderBy")) ? c.id : c.sort);
        list.sort("asc".equals(r.get("sortedBy")) ? by : by.reversed());
        return ok(whole(list));
    }

    static Category topOf(Category child) {
        for (Category c : seed.categories) {
            if (c.id == child.parent_id) {
                return c;
            }
        }
        return child;
    }

    /** HOME_DIY: data.home = banner, entrance grid and sections, each section's goods live. */
    static Object diy(Req r) {
        Map<String, Object> u = user(r);
        List<Map<String, Object>> sections = new ArrayList<>();
        for (Section s : seed.diy.goods) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("theme", s.theme);
            m.put("type", s.type);
            m.put("title", s.title);
            m.put("data", s.data);
            List<Goods> list = new ArrayList<>();
            if (s.query != null) {
                list = filter(s.query.search, "");
                list.removeIf(g -> g.coupon_price == 0);
                sort(list, s.query.orderBy, s.query.sortedBy);
                list = list.subList(0, Math.min(s.query.limit, list.size()));
            }
            m.put("list", rows(list, u));
            sections.add(m);
        }
        Map<String, Object> home = new LinkedHashMap<>();
        home.put("banner", one("data", seed.diy.banner));
        home.put("entrance", one("data", seed.diy.entrance));
        home.put("goods", sections);
        return ok(one("home", home));
    }

    /** BANNER: the banners of one tag (search=tag:home;status:1), highest sort first. */
    static Object banners(Req r) {
        String tag = pairs(r.get("search", "")).get("tag");
        List<Map<String, Object>> list = new ArrayList<>();
        List<Banner> banners = new ArrayList<>(seed.banners);
        banners.sort((a, b) -> b.sort - a.sort);
        for (Banner b : banners) {
            if (tag == null || tag.equals(b.tag)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("tag", b.tag);
                m.put("img", b.img);
                m.put("thumb", b.img);
                m.put("url", b.url);
                m.put("color", b.color);
                list.add(m);
            }
        }
        return ok(StubServer.page(list, r));
    }

    // ---------------------------------------------------------------- detail, tokens, share

    /**
     * COUPON_DETAIL: the goods named by itemid (an item id, or a text holding a share token or a
     * goods title); 4001 when there is none or it has no coupon. Records the view in history.
     */
    static Object detail(Req r) {
        Map<String, Object> u = user(r);
        Goods g = find(r.get("itemid", ""));
        if (g == null || g.coupon_price == 0) {
            return StubServer.fail(4001, "该商品暂无优惠券");
        }
        if (u != null) {
            history.removeIf(f -> f.user == uid(u) && f.item_id.equals(g.item_id));
            history.add(0, fav(uid(u), g.item_id));
        }
        Map<String, Object> m = row(g, u);
        m.put("images", g.images);
        m.put("images_images", g.images);
        m.put("desc", g.title);
        LocalDateTime from = started.minusDays(g.days_ago);
        m.put("start_time", from.format(DAY));
        m.put("end_time", from.plusDays(30).format(DAY));
        m.put("coupon_start_time", from.format(DAY));
        m.put("coupon_end_time", from.plusDays(30).format(DAY));
        m.put("coupon_url", base() + "/h5/coupon/" + g.item_id);
        Map<String, Object> link = new LinkedHashMap<>();
        link.put("url", base() + "/h5/jd/" + g.item_id);
        link.put("mobile_url", base() + "/h5/pdd/" + g.item_id);
        m.put("coupon_link", link);
        m.put("isBindPhone", u != null && !String.valueOf(u.get("phone")).isEmpty());
        m.put("isBindInviter", u != null && (u.get("inviter_id") != null || num(u.get("is_default")) == 1));
        m.put("isOauth", u != null && (g.type != 1 || authorised.contains(uid(u))));
        m.put("oauthUrl", oauthUrl(r));
        m.put("share", shareOf(g, u));
        return ok(m);
    }

    /** KOULING: the share token of itemid for the user, "$CODE$". */
    static Object kouling(Req r) {
        Map<String, Object> u = user(r);
        Goods g = goods.get(r.get("itemid", ""));
        if (u == null) {
            return StubServer.fail(4002, "请先登录");
        }
        if (g == null) {
            return StubServer.fail(4001, "商品不存在");
        }
        return ok(token(g, u));
    }

    /** TB_TOKEN_SWAP: the goods behind a pasted text (keywords) gets the user's own token. */
    static Object swapToken(Req r) {
        Map<String, Object> u = user(r);
        if (u == null) {
            return StubServer.fail(4002, "请先登录");
        }
        Goods g = find(r.get("keywords", ""));
        return g == null ? StubServer.fail(4001, "未识别到商品") : ok(token(g, u));
    }

    /**
     * GOODS_SHARE: login, phone, inviter and (Taobao) authorisation checks, then the share text,
     * link and poster of item_id; each call counts one share.
     */
    static Object share(Req r) {
        Map<String, Object> refused = UserApi.check(r, true, true);
        if (refused != null) {
            return refused;
        }
        Map<String, Object> u = user(r);
        Goods g = goods.get(r.get("item_id", ""));
        if (g == null) {
            return StubServer.fail(4001, "商品不存在");
        }
        if (g.type == 1 && !authorised.contains(uid(u))) {
            Map<String, Object> m = StubServer.fail(4005, "请先完成淘宝授权");
            m.put("data", oauthUrl(r));
            return m;
        }
        g.shares++;
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("nickname", u.get("nickname"));
        event.put("headimgurl", u.get("headimgurl"));
        event.put("commission", money(commission(g, u)));
        event.put("at", LocalDateTime.now());
        events.add(0, event);
        Map<String, Object> s = shareOf(g, u);
        Map<String, Object> m = new LinkedHashMap<>(s);
        m.putAll(row(g, u));
        String pic = r.get("pic_url", g.images.get(0));
        m.put("pic_url", "/img/poster-" + g.item_id + "-" + Math.abs(pic.hashCode() % 1000) + ".png");
        m.put("shares", g.shares);
        m.put("share", s);
        return ok(m);
    }

    /** CIRCLE_COPY_COMMENT: the circle comment of item_id and the user's token. */
    static Object copyComment(Req r) {
        Map<String, Object> u = user(r);
        if (u == null) {
            return StubServer.fail(4002, "请先登录");
        }
        Goods g = goods.get(r.get("item_id", ""));
        if (g == null) {
            return StubServer.fail(4001, "商品不存在");
        }
        String comment = g.title;
        for (Material m : seed.jingxuan) {
            if (g.item_id.equals(m.itemid)) {
                comment = m.comment2;
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("comment", comment);
        m.put("tkl", token(g, u));
        return ok(m);
    }

    static Map<String, Object> shareOf(Goods g, Map<String, Object> u) {
        String tkl = token(g, u);
        String platform = g.type == 1 ? "手机淘宝" : g.type == 2 ? "京东" : "拼多多";
        String url = base() + "/h5/goods?item_id=" + g.item_id
                + (u == null ? "" : "&code=" + u.get("invite_code"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("kouling", tkl);
        m.put("url", url);
        m.put("content", String.format("【%s】\n原价 ¥%s\n券后 ¥%s\n复制这条信息 %s 打开%s领券下单",
                g.title, g.price, money(finalPrice(g)), tkl, platform));
        m.put("comment", String.format("领%d元券，券后仅需%s元，下单链接：%s", g.coupon_price, money(finalPrice(g)), url));
        return m;
    }

    /** The user's share token of a goods; the same goods and user always give the same one. */
    static String token(Goods g, Map<String, Object> u) {
        String code = Integer.toString(Math.abs((g.item_id + ":" + (u == null ? 0 : uid(u))).hashCode()) % 60466176, 36)
                .toUpperCase();
        code = ("Y" + code + "00000").substring(0, 7);
        tokens.put(code, g.item_id);
        return "$" + code + "$";
    }

    /** The goods named by a text: an item id, a share token in it, or a title it holds. */
    static Goods find(String text) {
        text = text.trim();
        if (goods.containsKey(text)) {
            return goods.get(text);
        }
        Matcher t = TOKEN_IN_TEXT.matcher(text);
        while (t.find()) {
            if (tokens.containsKey(t.group(1))) {
                return goods.get(tokens.get(t.group(1)));
            }
        }
        for (Goods g : goods.values()) {
            if (text.length() > 1 && (text.contains(g.item_id) || text.contains(g.title) || g.title.equals(text))) {
                return g;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- favourites, history

    /** COLLECTION_TAB / GET_BROWSE_HISTORY GET: a page of the user's records in list, newest first. */
    static Object favList(Req r, List<Fav> list) {
        Map<String, Object> u = user(r);
        if (u == null) {
            return StubServer.fail(4002, "请先登录");
        }
        return ok(StubServer.page(favRows(list, uid(u)), r));
    }

    /** COLLECTION_TAB POST: collects item_id (once per user) and answers the record id. */
    static Object favouriteAdd(Req r) {
        Map<String, Object> u = user(r);
        if (u == null) {
            return StubServer.fail(4002, "请先登录");
        }
        Goods g = goods.get(r.get("item_id", ""));
        if (g == null) {
            return StubServer.fail(4001, "商品不存在");
        }
        Fav f = null;
        for (Fav x : favourites) {
            if (x.user == uid(u) && x.item_id.equals(g.item_id)) {
                f = x;
            }
        }
        if (f == null) {
            f = fav(uid(u), g.item_id);
            favourites.add(0, f);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", f.id);
        m.put("item_id", f.item_id);
        m.put("created_at", f.at.format(TIME));
        return ok(m);
    }

    /** COLLECTION_TAB/{id} DELETE: removes the user's record. */
    static Object favouriteDelete(Req r) {
        Map<String, Object> u = user(r);
        if (u == null) {
            return StubServer.fail(4002, "请先登录");
        }
        int id = parseInt(r.tail, -1);
        boolean gone = favourites.removeIf(f -> f.id == id && f.user == uid(u));
        return gone ? ok(one("id", id)) : StubServer.fail(4001, "收藏不存在");
    }

    /** ADD_HISTORY: records that the user looked at item_id. */
    static Object historyAdd(Req r) {
        Map<String, Object> u = user(r);
        if (u == null) {
            return StubServer.fail(4002, "请先登录");
        }
        Goods g = goods.get(r.get("item_id", r.get("itemid", "")));
        if (g == null) {
            return StubServer.fail(4001, "商品不存在");
        }
        history.removeIf(f -> f.user == uid(u) && f.item_id.equals(g.item_id));
        Fav f = fav(uid(u), g.item_id);
        history.add(0, f);
        return ok(one("id", f.id));
    }

    static Fav fav(int user, String item) {
        Fav f = new Fav();
        f.id = nextFav++;
        f.user = user;
        f.item_id = item;
        f.at = LocalDateTime.now();
        return f;
    }

    static List<Map<String, Object>> favRows(List<Fav> list, int user) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Fav f : list) {
            Goods g = goods.get(f.item_id);
            if (f.user == user && g != null) {
                Map<String, Object> m = row(g, null);
                m.put("id", f.id);
                m.put("created_at", f.at.format(TIME));
                out.add(m);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- circle

    /** JING_XUAN: one-goods materials (search=type:N), newest first, with live prices. */
    static Object jingxuan(Req r) {
        Map<String, Object> u = user(r);
        String type = pairs(r.get("search", "")).get("type");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Material mt : newest(seed.jingxuan)) {
            Goods g = goods.get(mt.itemid);
            if (g == null || (type != null && !type.equals(String.valueOf(g.type)))) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", mt.id);
            m.put("itemid", g.item_id);
            m.put("type", g.type);
            m.put("title", g.title);
            m.put("content", mt.content);
            m.put("comment1", mt.comment1.replace("$TKL$", token(g, u)));
            m.put("comment2", mt.comment2);
            m.put("commission_rate", g.commission_rate);
            m.put("final_price", money(finalPrice(g)));
            m.put("pic_url", StubServer.GSON.toJson(g.images));
            m.put("shares", mt.shares);
            m.put("show_at", started.minusHours(mt.hours_ago).format(TIME));
            list.add(m);
        }
        return ok(StubServer.page(list, r));
    }

    /** GOOD_GOODSTAB: several-goods materials with each goods' picture and price. */
    static Object haohuo(Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Material mt : newest(seed.haohuo)) {
            List<Map<String, Object>> items = new ArrayList<>();
            BigDecimal rate = BigDecimal.ZERO;
            for (String id : mt.items) {
                Goods g = goods.get(id);
                if (g != null) {
                    Map<String, Object> i = new LinkedHashMap<>();
                    i.put("itemid", g.item_id);
                    i.put("pic_url", g.images.get(0));
                    i.put("final_price", money(finalPrice(g)));
                    i.put("type", String.valueOf(g.type));
                    items.add(i);
                    rate = rate.max(new BigDecimal(g.commission_rate));
                }
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", mt.id);
            m.put("itemid", mt.items.get(0));
            m.put("title", mt.title);
            m.put("text", mt.text);
            m.put("app_hot_image", mt.app_hot_image);
            m.put("commission_rate", rate.toPlainString());
            m.put("shares", mt.shares);
            m.put("start_time", started.minusHours(mt.hours_ago).format(TIME));
            m.put("items", items);
            list.add(m);
        }
        return ok(StubServer.page(list, r));
    }

    /** MARKET: marketing texts with pictures, newest first. */
    static Object market(Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Material mt : newest(seed.market)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", String.valueOf(mt.id));
            m.put("content", mt.content);
            m.put("images", mt.images);
            m.put("shares", mt.shares);
            m.put("created_at", started.minusDays(mt.days_ago).format(TIME));
            list.add(m);
        }
        return ok(StubServer.page(list, r));
    }

    /** FODDER: new-user materials (text, comment, pictures), paged by page and limit. */
    static Object fodder(Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Material mt : seed.fodder) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", String.valueOf(mt.id));
            m.put("content", mt.content);
            m.put("comment", mt.comment);
            m.put("images", mt.images);
            m.put("shares", mt.shares);
            list.add(m);
        }
        return ok(StubServer.page(list, r));
    }

    /** JXSHARES / MARKETSHARES / FODDERSHARES: one more share of a material (by id or item id). */
    static Object shared(List<Material> list, String id) {
        for (Material m : list) {
            if (String.valueOf(m.id).equals(id) || id.equals(m.itemid)) {
                m.shares++;
                return ok(one("shares", m.shares));
            }
        }
        return StubServer.fail(4001, "素材不存在");
    }

    static List<Material> newest(List<Material> list) {
        List<Material> out = new ArrayList<>(list);
        out.sort(Comparator.comparing(m -> m.hours_ago + 24 * m.days_ago));
        return out;
    }

    /** BROADCASTM: the latest shares made here, then the seeded lines, with their age. */
    static Object barrage(Req r) {
        LocalDateTime now = LocalDateTime.now();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> e : events) {
            Map<String, Object> m = new LinkedHashMap<>(e);
            m.put("time", ago(java.time.Duration.between((LocalDateTime) m.remove("at"), now).toMinutes()));
            list.add(m);
        }
        long since = java.time.Duration.between(started, now).toMinutes();
        for (Barrage b : seed.barrage) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("nickname", b.nickname);
            m.put("headimgurl", b.headimgurl);
            m.put("commission", b.commission);
            m.put("time", ago(b.minutes_ago + since));
            list.add(m);
        }
        return ok(new ArrayList<>(list.subList(0, Math.min(20, list.size()))));
    }

    static String ago(long minutes) {
        return minutes < 1 ? "刚刚" : minutes < 60 ? minutes + "分钟前" : minutes / 60 + "小时前";
    }

    // ---------------------------------------------------------------- third-party stand-ins

    /**
     * Flash-sale feed (status/msg envelope): r=realtime/wapajax, cid "a" (last two hours), "b"
     * (whole day) or a category; the Taobao goods with a coupon.
     */
    static Object crazyBuy(Req r) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (!"realtime/wapajax".equals(r.get("r"))) {
            m.put("status", 0);
            m.put("msg", "未知接口");
            return m;
        }
        String cid = r.get("cid", "a");
        List<Goods> list = filter("type:1", "");
        list.removeIf(g -> g.coupon_price == 0 || (!"a".equals(cid) && !"b".equals(cid) && !cid.equals(String.valueOf(g.cat))));
        sort(list, "b".equals(cid) ? "volume" : "sales_2h", "desc");
        List<Map<String, Object>> data = new ArrayList<>();
        for (Goods g : list) {
            Map<String, Object> i = new LinkedHashMap<>();
            // A deal whose coupons are all taken has expired: the feed keeps it without an id.
            i.put("id", g.coupon_remain == 0 ? "" : "dtk" + g.id);
            i.put("goodsid", g.item_id);
            i.put("pic", g.images.get(0));
            i.put("d_title", g.short_title);
            i.put("title", g.title);
            i.put("yuanjia", g.price);
            i.put("jiage", money(finalPrice(g)));
            i.put("quan_jine", g.coupon_price);
            i.put("sales_num", String.valueOf("b".equals(cid) ? g.volume : g.sales_2h));
            data.add(i);
        }
        m.put("status", 1);
        m.put("msg", "success");
        m.put("data", data);
        return m;
    }

    /** Flash-sale detail: itemID ("dtk<n>") to the goods behind it. */
    static Object crazyBuyDetail(Req r) {
        Goods g = null;
        for (Goods x : goods.values()) {
            if (("dtk" + x.id).equals(r.get("itemID"))) {
                g = x;
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", g == null ? -1 : 0);
        m.put("msg", g == null ? "商品不存在" : "成功");
        if (g == null) {
            m.put("data", null);
            return m;
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", "dtk" + g.id);
        d.put("goodsId", g.item_id);
        d.put("mainPic", g.images.get(0));
        d.put("title", g.title);
        d.put("dtitle", g.short_title);
        d.put("originalPrice", g.price);
        d.put("actualPrice", money(finalPrice(g)));
        d.put("couponPrice", g.coupon_price);
        d.put("monthSales", g.volume);
        d.put("shopName", g.nick);
        m.put("data", d);
        return m;
    }

    /** Taobao shop detail: data={"itemNumId":"..."} gives the seller's name, icons and ratings. */
    static Object shopDetail(Req r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("api", "mtop.taobao.detail.getdetail");
        m.put("v", "6.0");
        Goods g = null;
        try {
            JsonObject q = new JsonParser().parse(r.get("data", "{}")).getAsJsonObject();
            g = goods.get(q.get("itemNumId").getAsString());
        } catch (Exception ignored) {
            // no or bad data: not found below
        }
        if (g == null) {
            m.put("ret", Arrays.asList("FAIL_SYS_ITEM_NOT_FOUND::宝贝不存在"));
            m.put("data", new LinkedHashMap<>());
            return m;
        }
        String noScheme = base().replaceFirst("^https?:", "");
        Map<String, Object> seller = new LinkedHashMap<>();
        seller.put("sellerId", g.seller_id);
        seller.put("shopName", g.nick);
        seller.put("shopIcon", noScheme + "/img/shop-" + g.seller_id + ".png");
        seller.put("creditLevelIcon", noScheme + "/img/credit-" + (g.shop_type == 2 ? "tmall" : "taobao") + ".png");
        List<Map<String, Object>> evaluates = new ArrayList<>();
        String[] titles = {"宝贝描述", "卖家服务", "物流服务"};
        for (int i = 0; i < titles.length; i++) {
            // Scores follow the goods' sales: 4.6 up to 4.9.
            BigDecimal score = BigDecimal.valueOf(46 + Math.min(3, (g.volume / 10000 + i) % 4), 1);
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("title", titles[i]);
            e.put("score", score.toPlainString());
            e.put("levelText", score.compareTo(BigDecimal.valueOf(48, 1)) >= 0 ? "高" : "平");
            evaluates.add(e);
        }
        seller.put("evaluates", evaluates);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("itemId", g.item_id);
        item.put("title", g.title);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("seller", seller);
        data.put("item", item);
        m.put("ret", Arrays.asList("SUCCESS::调用成功"));
        m.put("data", data);
        return m;
    }

    /** The Taobao authorisation page: opening it with a user's token authorises that user. */
    static synchronized Object authorise(Req r) {
        Map<String, Object> u = user(r);
        if (u == null) {
            return html("淘宝授权", "<p>授权失败：请先登录</p>");
        }
        authorised.add(uid(u));
        return html("淘宝授权", "<p>授权成功</p><p>" + esc(String.valueOf(u.get("nickname"))) + " 已完成淘宝授权，请返回App。</p>");
    }

    /** H5 pages: a goods page for goods links, else COUPON_TAB's goods for the page's query (9块9, categories, flash sale). */
    static synchronized Object page(Req r) {
        String item = r.get("item_id", r.tail.contains("/") ? r.tail.substring(r.tail.indexOf('/') + 1) : "");
        Goods g = goods.get(item);
        return g != null ? html(g.title, goodsHtml(Arrays.asList(g))) : html("云购购", goodsHtml(listed(r)));
    }

    /** Taobao's item description (宝贝详情): the item's images. */
    static synchronized Object detailImages(Req r) {
        Goods g = goods.get(r.get("id", ""));
        if (g == null) {
            return html("宝贝详情", "<p>宝贝不存在</p>");
        }
        StringBuilder s = new StringBuilder();
        for (String img : g.images) {
            s.append("<img src=\"").append(base()).append(img).append("\" width=\"100%\">");
        }
        return html(g.title, s.toString());
    }

    /** Taobao's shop page (user_id = the seller): the seller's goods. */
    static synchronized Object shop(Req r) {
        List<Goods> list = filter("", "");
        list.removeIf(g -> !g.seller_id.equals(r.get("user_id", "")));
        return html(list.isEmpty() ? "店铺不存在" : list.get(0).nick, goodsHtml(list));
    }

    /** Each goods with its picture, title and prices, linked to its goods page. */
    static String goodsHtml(List<Goods> list) {
        StringBuilder s = new StringBuilder(list.isEmpty() ? "<p>暂无商品</p>" : "");
        for (Goods g : list) {
            s.append(String.format("<a href=\"%s/h5/goods?item_id=%s\"><img src=\"%s\" width=\"200\"><h3>%s</h3></a><p>%s 原价 ¥%s，领%d元券，券后 ¥%s</p>",
                    base(), g.item_id, base() + g.images.get(0), esc(g.title), esc(g.nick), g.price, g.coupon_price, money(finalPrice(g))));
        }
        return s.toString();
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
                + body + "</body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- helpers

    /** Goods matching "field:value;..." and every word of q (in title, shop or category name). */
    static List<Goods> filter(String search, String q) {
        Map<String, String> f = pairs(search);
        List<Goods> out = new ArrayList<>();
        for (Goods g : goods.values()) {
            boolean hit = true;
            for (Map.Entry<String, String> e : f.entrySet()) {
                Object v = field(g, e.getKey());
                hit &= v == null || String.valueOf(v).equals(e.getValue());
            }
            String text = g.title + " " + g.short_title + " " + g.nick + " " + categoryText(g);
            for (String w : q.trim().split("\\s+")) {
                hit &= text.contains(w);
            }
            if (hit) {
                out.add(g);
            }
        }
        return out;
    }

    /** The name of the goods' (top) category. */
    static String categoryText(Goods g) {
        for (Category c : seed.categories) {
            if (c.taobao == g.cat && c.type == g.type) {
                return c.name;
            }
        }
        return "";
    }

    /**
     * A goods field the app filters or sorts by; null for a field goods do not have, or that is no
     * search field (shop_type: a category tab's pages all send shop_type:1, and all show the one
     * list).
     */
    static Object field(Goods g, String name) {
        switch (name) {
            case "id":
                return g.id;
            case "item_id":
            case "itemid":
                return g.item_id;
            case "type":
                return g.type;
            case "cat":
                return g.cat;
            case "tag":
                return g.tag;
            case "hour_type":
                return g.hour_type;
            case "volume":
            case "sales":
                return g.volume;
            case "sales_2h":
                return g.sales_2h;
            case "price":
                return new BigDecimal(g.price);
            case "final_price":
                return finalPrice(g);
            case "coupon_price":
                return g.coupon_price;
            case "commission_rate":
                return new BigDecimal(g.commission_rate);
            case "created_at":
                return -g.days_ago;
            default:
                return null;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static void sort(List<Goods> list, String orderBy, String sortedBy) {
        Comparator<Goods> by = Comparator.comparing(g -> {
            Object v = field(g, orderBy == null ? "id" : orderBy);
            return v instanceof Comparable ? (Comparable) v : (Comparable) g.id;
        });
        list.sort("asc".equalsIgnoreCase(sortedBy) ? by : by.reversed());
    }

    /** "a:1;b:2" as a map; pairs without ':' are left out. */
    static Map<String, String> pairs(String search) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String p : search.split(";")) {
            int i = p.indexOf(':');
            if (i > 0) {
                m.put(p.substring(0, i).trim(), p.substring(i + 1).trim());
            }
        }
        return m;
    }

    static List<Map<String, Object>> rows(List<Goods> list, Map<String, Object> u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Goods g : list) {
            out.add(row(g, u));
        }
        return out;
    }

    /** One goods as the app's lists read it (under each name a caller uses). */
    static Map<String, Object> row(Goods g, Map<String, Object> u) {
        String finalPrice = money(finalPrice(g));
        String commission = money(commission(g, u));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(g.id));
        m.put("item_id", g.item_id);
        m.put("itemid", g.item_id);
        m.put("type", g.type);
        m.put("type_id", String.valueOf(g.type));
        m.put("shop_type", g.shop_type);
        m.put("cat", g.cat);
        m.put("tag", g.tag);
        m.put("title", g.title);
        m.put("short_title", g.short_title);
        m.put("pic_url", g.images.get(0));
        m.put("img", g.images.get(0));
        m.put("thumb", g.images.get(0));
        m.put("price", g.price);
        m.put("final_price", finalPrice);
        m.put("selling_price", finalPrice);
        m.put("coupon_price", g.coupon_price);
        m.put("coupon", String.valueOf(g.coupon_price));
        m.put("commission_rate", g.commission_rate);
        m.put("commission", commission);
        m.put("finalCommission", commission);
        m.put("volume", String.valueOf(g.volume));
        m.put("sales", String.valueOf(g.volume));
        m.put("nick", g.nick);
        m.put("shop_title", g.nick);
        m.put("seller_id", g.seller_id);
        m.put("is_activity", g.coupon_remain == 0 ? 2 : 1);
        m.put("coupon_remain", g.coupon_remain);
        m.put("shares", g.shares);
        m.put("created_at", started.minusDays(g.days_ago).format(TIME));
        return m;
    }

    static BigDecimal finalPrice(Goods g) {
        return new BigDecimal(g.price).subtract(BigDecimal.valueOf(g.coupon_price)).max(new BigDecimal("0.01"));
    }

    /** The user's estimated commission: price x goods rate x (1 - system deduct) x level rate. */
    static BigDecimal commission(Goods g, Map<String, Object> u) {
        double deduct = 0;
        double rate = 0;
        try {
            deduct = UserApi.seed.settings.systemDeduct;
            rate = UserApi.seed.levels.get(0).commission_rate;
            for (UserApi.Level l : UserApi.seed.levels) {
                if (u != null && l.id == num(u.get("level"))) {
                    rate = l.commission_rate;
                }
            }
        } catch (RuntimeException e) {
            // no user seed: the whole goods commission
            rate = 100;
        }
        return finalPrice(g).multiply(new BigDecimal(g.commission_rate)).multiply(BigDecimal.valueOf(rate))
                .multiply(BigDecimal.valueOf(100 - deduct)).divide(BigDecimal.valueOf(1000000), 2, RoundingMode.HALF_UP);
    }

    /** A list with the paged shape the app reads, all on one page. */
    static Map<String, Object> whole(List<?> list) {
        Map<String, Object> pagination = new LinkedHashMap<>();
        pagination.put("total", list.size());
        pagination.put("count", list.size());
        pagination.put("per_page", Math.max(1, list.size()));
        pagination.put("current_page", 1);
        pagination.put("total_pages", 1);
        pagination.put("links", new ArrayList<>());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("data", list);
        m.put("meta", one("pagination", pagination));
        m.put("current_page", 1);
        m.put("last_page", 1);
        m.put("total", list.size());
        return m;
    }

    static Map<String, Object> one(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }

    static String oauthUrl(Req r) {
        return base() + "/h5/oauth/taobao?token=" + r.token;
    }

    static Map<String, Object> user(Req r) {
        return r.token.isEmpty() ? null : UserApi.userByToken(r.token);
    }

    static int uid(Map<String, Object> u) {
        return num(u.get("id"));
    }

    static int num(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : parseInt(String.valueOf(o), 0);
    }

    static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String base() {
        return System.getProperty("yungougou.server", "http://127.0.0.1:8090");
    }
}
