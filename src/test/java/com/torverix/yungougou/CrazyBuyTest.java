package com.torverix.yungougou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.torverix.yungougou.ui.GoodsDetailActivity;
import com.torverix.yungougou.ui.LoginActivity;
import com.torverix.yungougou.ui.MainActivity;
import com.torverix.yungougou.utils.DetailBean;
import com.torverix.yungougou.views.InvitationView;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J7 and J8: the flash-sale and VIP tabs of MainActivity against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class CrazyBuyTest extends AppTest {

    /** The tab lists the feed of the chosen category (rank, title, prices) and a tap opens the goods page. */
    @Test
    public void tabListsFeedPerCategoryAndOpensGoodsPage() throws Exception {
        JSONArray now = feed("a");
        JSONArray women = feed("1");
        assertTrue(now.length() >= 3 && women.length() >= 2);
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        drainStarted(a);
        a.findViewById(R.id.tab02).performClick();
        CircleTest.settle(() -> count(a) == now.length() && rows(a).size() >= 3);
        List<View> rows = rows(a);
        for (int i = 0; i < 3; i++) {
            JSONObject item = now.getJSONObject(i);
            assertEquals(item.getString("d_title"), text(rows.get(i), R.id.textView134));
            assertEquals("¥" + item.getString("jiage"), text(rows.get(i), R.id.NowPrice_tv));
            assertEquals("天猫价：  ¥" + item.getString("yuanjia"), text(rows.get(i), R.id.ShopPrice_tv));
            assertEquals("近两天疯抢 " + item.getString("sales_num") + " 件", text(rows.get(i), R.id.BuyNm_tv));
        }
        assertEquals("NO.2", text(rows.get(1), R.id.CrazyBuyTop_iv));
        // The feed's first deal has no coupons left, so it comes without an id: tapping it says so.
        assertEquals("", now.getJSONObject(0).getString("id"));
        rows.get(0).performClick();
        assertEquals("产品已过期", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        TabLayout tabs = a.findViewById(R.id.TabLayout);
        tabs.getTabAt(2).select();
        CircleTest.settle(() -> count(a) == women.length()
            && text(rows(a).get(0), R.id.textView134).equals(women.getJSONObject(0).getString("d_title")));

        rows(a).get(1).performClick();
        CircleTest.settle(() -> peekStarted(a) != null);
        Intent goods = shadowOf(a).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        DetailBean bean = (DetailBean) goods.getSerializableExtra("bean");
        assertEquals(women.getJSONObject(1).getString("goodsid"), bean.getItemId());
        assertEquals(1, bean.getType());
        c.pause().stop().destroy();
    }

    /** J8: the VIP tab needs a login, loads the VIP centre with the user's token, and its invite link opens the posters. */
    @Test
    public void vipTabLoadsCentreWithTokenAndInviteLinkOpensInvitation() throws Exception {
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        drainStarted(a);
        a.findViewById(R.id.tab03).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        loginAs("seed-token-lisi", "13800000002", "2");
        a.findViewById(R.id.tab03).performClick();
        CircleTest.settle(() -> a.findViewById(R.id.webView) != null && shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl() != null);
        WebView web = a.findViewById(R.id.webView);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(System.getProperty("yungougou.server") + "/h5/#/pages/jiaUpgrade/index?token=seed-token-lisi", url);
        // the H5 host's root serves the page that draws the VIP centre (or the FAQ) by its hash
        String vip = LinksTest.html(url);
        assertTrue(vip.contains("VIP中心") && vip.contains("landatix://invite") && vip.contains("常见问题"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(web, System.getProperty("yungougou.server") + "/h5/#/pages/ques/index"));
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(web, "landatix://invite?from=vip"));
        assertEquals(InvitationView.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // the tab's reload comes a second later: leaving the app before then is no crash
        a.findViewById(R.id.tab03).performClick();
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Forgets what the start itself opened (the permission request). */
    static void drainStarted(MainActivity a) {
        while (shadowOf(a).getNextStartedActivity() != null) {
            continue;
        }
    }

    static Intent peekStarted(MainActivity a) {
        return shadowOf(a).peekNextStartedActivity();
    }

    static int count(MainActivity a) {
        EasyRecyclerView list = a.findViewById(R.id.recyclerView);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    static List<View> rows(MainActivity a) {
        RecyclerView list = find(a.findViewById(R.id.recyclerView), RecyclerView.class);
        List<View> out = new ArrayList<>();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            out.add(list.getChildAt(i));
        }
        return out;
    }

    static <T> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), cls);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static JSONArray feed(String cid) throws Exception {
        URL url = new URL(System.getProperty("yungougou.server") + "/index.php?r=realtime/wapajax&cid=" + cid);
        try (InputStream in = url.openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next()).getJSONArray("data");
        }
    }
}
