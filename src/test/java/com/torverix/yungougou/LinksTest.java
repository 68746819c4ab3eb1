package com.torverix.yungougou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.models.EventBusModel;
import com.torverix.yungougou.photo.PhotoPreviewActivity;
import com.torverix.yungougou.photo.intent.PhotoPreviewIntent;
import com.torverix.yungougou.ui.AuthStartActivity;
import com.torverix.yungougou.ui.GoodsDetailActivity;
import com.torverix.yungougou.ui.GoodsWebViewActivity;
import com.torverix.yungougou.ui.GrabItTabActivity;
import com.torverix.yungougou.ui.HotSalesActivity;
import com.torverix.yungougou.ui.PDDActivity;
import com.torverix.yungougou.ui.SearchActivity;
import com.torverix.yungougou.ui.TKApplication;
import com.torverix.yungougou.ui.TaobaoActivity;
import com.torverix.yungougou.utils.AccountUtil;
import com.torverix.yungougou.utils.CacheData;
import com.torverix.yungougou.utils.DetailBean;
import com.torverix.yungougou.utils.RouterController;
import com.torverix.yungougou.views.JDView;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.Predicate;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J20: the home blocks' links (RouterController) open their screens, which show the stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest extends AppTest {

    /** What a browser gets for url (it sends no "#..." fragment). */
    static String html(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    static JSONObject server(String pathAndQuery) throws Exception {
        return new JSONObject(html(System.getProperty("yungougou.server") + pathAndQuery));
    }

    /** The page of a "landatix://webview?url=..." link, fetched. */
    static String page(String link) throws Exception {
        return html(link.substring(link.indexOf('=') + 1));
    }

    /** A page lists exactly the stand-in's goods that match, each with its price after coupon. */
    static void lists(String page, Predicate<JSONObject> match) throws Exception {
        JSONArray all = rows("/v4/taoke/coupon?per_page=100");
        int n = 0;
        for (int i = 0; i < all.length(); i++) {
            JSONObject g = all.getJSONObject(i);
            n += match.test(g) ? 1 : 0;
            assertEquals(g.getString("title"), match.test(g), page.contains(g.getString("title")) && page.contains("券后 ¥" + g.getString("final_price")));
        }
        assertTrue(n > 0);
    }

    static JSONArray rows(String pathAndQuery) throws Exception {
        return server(pathAndQuery).getJSONObject("data").getJSONArray("data");
    }

    /** The home's DIY links: entrances by name, section "more" links by section title. */
    static String link(String block, String name) throws Exception {
        JSONObject home = server("/v4/taoke/diy").getJSONObject("data").getJSONObject("home");
        JSONArray list = block.equals("entrance") ? home.getJSONObject("entrance").getJSONArray("data") : home.getJSONArray("goods");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            if (name.equals(o.optString("name", o.optString("title")))) {
                return block.equals("entrance") ? o.getString("url") : o.getJSONArray("data").getJSONObject(0).getString("url");
            }
        }
        throw new AssertionError(name);
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the looper with the clock moving, so layouts and frames happen too. */
    static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static int count(Activity a, int list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) a.findViewById(list)).getAdapter();
        return adapter instanceof RecyclerArrayAdapter ? ((RecyclerArrayAdapter<?>) adapter).getCount() : adapter.getItemCount();
    }

    static List<String> tabs(Activity a, int id) {
        TabLayout t = a.findViewById(id);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < t.getTabCount(); i++) {
            out.add(String.valueOf(t.getTabAt(i).getText()));
        }
        return out;
    }

    static List<String> names(int type) throws Exception {
        JSONArray cats = rows("/v4/taoke/category?search=parent_id:0&status=1&type=" + type + "&orderBy=sort&sortedBy=desc&searchJoin=and");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < cats.length(); i++) {
            out.add(cats.getJSONObject(i).getString("name"));
        }
        return out;
    }

    @Test
    public void sectionAndEntranceLinksOpenTheChannels() throws Exception {
        loginAs("seed-token-zhaoliu", "13800000004", "2");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // a section's "more" routes from the application context (FragmentChildHome:238)
        RouterController.INSTANCE.go(TKApplication.getContext(), link("goods", "今日爆款"), "今日爆款");
        HotSalesActivity hot = open(HotSalesActivity.class, started());
        int hotRows = rows("/v4/taoke/coupon?search=type:1;tag:2&orderBy=volume&sortedBy=desc&page=1").length();
        waitFor(() -> count(hot, R.id.rv_hot) == hotRows);
        assertEquals("今日爆款", ((TextView) hot.findViewById(R.id.tv_hot_title)).getText().toString());

        RouterController.INSTANCE.go(TKApplication.getContext(), link("goods", "京东好物"), "京东好物");
        JDView jd = open(JDView.class, started());
        int jdRows = rows("/v4/taoke/coupon?search=type:2&page=1").length();
        waitFor(() -> count(jd, R.id.rv_jd) == jdRows && tabs(jd, R.id.tl_jd).size() > 1);
        List<String> jdTabs = names(2);
        jdTabs.add(0, "全部");
        assertEquals(jdTabs, tabs(jd, R.id.tl_jd));

        // the entrance grid routes from its activity
        RouterController.INSTANCE.goGoodsWebView(home, link("entrance", "淘宝"), "淘宝");
        TaobaoActivity tb = open(TaobaoActivity.class, started());
        int tbRows = rows("/v4/taoke/coupon?search=type:1;tag:2&orderBy=id&sortedBy=desc&page=1").length();
        waitFor(() -> {
            frames();
            RecyclerView list = tb.findViewById(R.id.item_list);
            return list != null && ((RecyclerArrayAdapter<?>) list.getAdapter()).getCount() == tbRows;
        });
        assertEquals(names(1), tabs(tb, R.id.tl_taobao));

        // the flash-sale rows' 分享赚: the item's commission (rate 20 of 100), less the system's 10%, at the user's 50%
        CacheData.getLoadCache(home).edit().putString("systemDeduct", "10").putString("commissionRate", "50").commit();
        assertEquals("9.00", AccountUtil.INSTANCE.getCommission(home, "100", "20"));
        RouterController.INSTANCE.goGoodsWebView(home, link("entrance", "限时快抢"), "限时快抢");
        GrabItTabActivity grab = open(GrabItTabActivity.class, started());
        frames();
        ((RecyclerView) grab.findViewById(R.id.rv_grab_time)).findViewHolderForAdapterPosition(0).itemView.performClick();
        int grabRows = rows("/v4/taoke/kuaiqiang?search=hour_type:1").length();
        assertTrue(grabRows > 0);
        waitFor(() -> count(grab, R.id.rv_grab_list) == grabRows);
        // logged out, the rows show no share estimate; logged in again, they do
        RecyclerView grabList = grab.findViewById(R.id.rv_grab_list);
        for (String token : new String[] {"", "seed-token-zhaoliu"}) {
            CircleTest.useToken(token);
            ((RecyclerView) grab.findViewById(R.id.rv_grab_time)).findViewHolderForAdapterPosition(0).itemView.performClick();
            int shown = token.isEmpty() ? View.GONE : View.VISIBLE;
            waitFor(() -> {
                frames();
                return grabList.getChildCount() > 0 && grabList.getChildAt(0).findViewById(R.id.textView151).getVisibility() == shown;
            });
        }
    }

    @Test
    public void pddChannelTabsAndSearch() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        RouterController.INSTANCE.goGoodsWebView(home, link("entrance", "拼多多"), "拼多多");
        PDDActivity pdd = open(PDDActivity.class, started());
        int all = rows("/v4/taoke/coupon?search=type:3&type=3&page=1").length();
        waitFor(() -> count(pdd, R.id.recyclerView) == all && tabs(pdd, R.id.tabLayout).size() > 1);
        List<String> expected = names(3);
        expected.add(0, "全部");
        assertEquals(expected, tabs(pdd, R.id.tabLayout));

        // a category tab lists that category's goods
        String cat = expected.get(1);
        int inCat = rows("/v4/taoke/coupon?search=type:3&type=3&page=1&q=" + URLEncoder.encode(cat, "UTF-8")).length();
        assertTrue(inCat > 0 && inCat < all);
        ((TabLayout) pdd.findViewById(R.id.tabLayout)).getTabAt(1).select();
        waitFor(() -> count(pdd, R.id.recyclerView) == inCat);
        // back on 全部 all goods again, and pulling down there reloads them and ends
        ((TabLayout) pdd.findViewById(R.id.tabLayout)).getTabAt(0).select();
        waitFor(() -> count(pdd, R.id.recyclerView) == all);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) ((ViewGroup) pdd.findViewById(R.id.refreshLayout)).getChildAt(0);
        swipe.setRefreshing(true);
        HomeTest.pullToRefresh(pdd.findViewById(R.id.refreshLayout));
        waitFor(() -> !swipe.isRefreshing() && count(pdd, R.id.recyclerView) == all);

        pdd.findViewById(R.id.title_search).performClick();
        Intent search = started();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("3", search.getStringExtra("type"));
    }

    @Test
    public void webLinkOpensThePageWithTokenAndItsItemLinks() throws Exception {
        loginAs("seed-token-zhaoliu", "13800000004", "2");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        String url = link("entrance", "9块9包邮");
        RouterController.INSTANCE.goGoodsWebView(home, url, "9块9包邮");
        GoodsWebViewActivity page = open(GoodsWebViewActivity.class, started());
        assertEquals("9块9包邮", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
        WebView web = page.findViewById(R.id.webview_goods);
        // the stand-in's H5 host is the shop's: the page gets the user's token, after its own query
        assertEquals(url.substring(url.indexOf('=') + 1) + "&token=seed-token-zhaoliu", shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // so does the same link routed untitled or titled
        RouterController.INSTANCE.go(home, url);
        RouterController.INSTANCE.go(home, url, "9块9包邮");
        for (int i = 0; i < 2; i++) {
            assertEquals(shadowOf(web).getLastLoadedUrl(), started().getStringExtra("auth_url"));
        }
        // it lists the goods at or under 9.9, 美妆 (Taobao category code 3) its goods; 新手教程 (and the mine tab's) shows the tutorial
        lists(html(shadowOf(web).getLastLoadedUrl()), g -> g.optDouble("final_price") <= 9.9);
        lists(page(link("entrance", "美妆")), g -> g.optInt("type") == 1 && g.optInt("cat") == 3);
        String tutorial = rows("/v4/cms/article?search=type:3").getJSONObject(0).getString("content");
        assertTrue(page(link("entrance", "新手教程")).contains(tutorial) && html(UrlBean.INSTANCE.getNEW_USER_TUTRIAL()).contains(tutorial));
        assertTrue(page(link("entrance", "常见问题")).contains("常见问题"));
        // the brand entrances (SUPER_IN) are goods pages
        JSONArray brands = rows("/v4/taoke/entrance/category");
        for (int i = 0; i < brands.length(); i++) {
            JSONArray e = brands.getJSONObject(i).getJSONArray("entrance");
            for (int j = 0; j < e.length(); j++) {
                assertTrue(html(e.getJSONObject(j).getString("url")).contains("券后 ¥"));
            }
        }
        // the flash-sale banner, picture block and hall tile open the flash-sale page of the Taobao goods
        JSONObject diy = server("/v4/taoke/diy").getJSONObject("data").getJSONObject("home");
        RouterController.INSTANCE.go(home, diy.getJSONObject("banner").getJSONArray("data").getJSONObject(2).getString("url") + "?token=t", "无标题");
        RouterController.INSTANCE.go(home, link("goods", "限时快抢") + "?token=t");
        RouterController.INSTANCE.go(home, diy.getJSONArray("goods").getJSONObject(5).getJSONArray("data").getJSONObject(3).getString("url"));
        for (int i = 0; i < 3; i++) {
            Intent sale = started();
            assertEquals(GoodsWebViewActivity.class.getName(), sale.getComponent().getClassName());
            lists(html(sale.getStringExtra("auth_url")), g -> g.optInt("type") == 1);
        }

        // a goods link in the page opens the goods page instead
        String item = rows("/v4/taoke/coupon?search=type:1&page=1").getJSONObject(0).getString("item_id");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://item.taobao.com/item.htm?id=" + item));
        Intent goods = started();
        assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(item, ((DetailBean) goods.getSerializableExtra("bean")).getItemId());
    }

    public static class AuthEvents {
        final List<EventBusModel> seen = new ArrayList<>();

        @Subscribe
        public void on(EventBusModel m) {
            seen.add(m);
        }
    }

    @Test
    public void authPageReportsBackAndPreviewShowsPhotos() throws Exception {
        // the server answers a share of an unauthorised user with the auth page (4005)
        String item = rows("/v4/taoke/coupon?search=type:1&page=1").getJSONObject(0).getString("item_id");
        JSONObject refused = server("/v4/taoke/qrcode/share?item_id=" + item + "&token=seed-token-zhaoliu");
        assertEquals(4005, refused.getInt("code"));
        AuthEvents events = new AuthEvents();
        EventBus.getDefault().register(events);
        try {
            ActivityController<AuthStartActivity> auth = Robolectric.buildActivity(AuthStartActivity.class,
                AuthStartActivity.newIntent(RuntimeEnvironment.getApplication(), refused.getString("data"))).setup();
            assertEquals(refused.getString("data"), shadowOf((WebView) auth.get().findViewById(R.id.webview_auth)).getLastLoadedUrl());
            auth.get().findViewById(R.id.iv_auth_back).performClick();
            assertTrue(auth.get().isFinishing());
            auth.pause().stop().destroy();
        } finally {
            EventBus.getDefault().unregister(events);
        }
        assertEquals(1, events.seen.size());
        assertEquals("state_auth", events.seen.get(0).getObj());
        assertEquals(Integer.valueOf(1), events.seen.get(0).getWhat());

        // the goods' images, previewed from the second one
        JSONArray goods = rows("/v4/taoke/coupon?search=type:3&page=1");
        ArrayList<String> photos = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            photos.add(goods.getJSONObject(i).getString("pic_url"));
        }
        PhotoPreviewIntent intent = new PhotoPreviewIntent(RuntimeEnvironment.getApplication());
        intent.setCurrentItem(1);
        intent.setPhotoPaths(photos);
        intent.putExtra("is_clear", 0);
        PhotoPreviewActivity preview = open(PhotoPreviewActivity.class, intent);
        ViewPager pager = preview.findViewById(R.id.photo_preview_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", ((TextView) preview.findViewById(R.id.photo_preview_index)).getText().toString());
    }
}
