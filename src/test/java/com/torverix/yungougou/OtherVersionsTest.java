package com.torverix.yungougou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.torverix.yungougou.fragment.FragmentCircle;
import com.torverix.yungougou.fragment.FragmentMine;
import com.torverix.yungougou.ui.BrowseHistoryActivity;
import com.torverix.yungougou.ui.CouponActivity;
import com.torverix.yungougou.ui.CrazyBuyActivity;
import com.torverix.yungougou.ui.EarlyShowWebViewActivity;
import com.torverix.yungougou.ui.GoodsDetailActivity;
import com.torverix.yungougou.ui.GoodsWebViewActivity;
import com.torverix.yungougou.ui.IncomesActivity;
import com.torverix.yungougou.ui.MyInvitationActivity;
import com.torverix.yungougou.ui.MyInvitationActivityh;
import com.torverix.yungougou.ui.SettingActivity;
import com.torverix.yungougou.ui.SuperCatActivity;
import com.torverix.yungougou.ui.WithdrawalActivity;
import com.torverix.yungougou.utils.DetailBean;
import com.torverix.yungougou.views.GoldCoinView;
import com.torverix.yungougou.views.GrowthValueView;
import com.torverix.yungougou.views.TeamViewh;
import com.torverix.yungougou.views.WithdrawalDetailActivity;
import com.torverix.yungougou.views.orderViewh;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J23: the screens of other versions open and show what the server stand-in returns. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionsTest extends AppTest {

    private static <T extends Activity> T open(Class<T> c, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A reply of the stand-in, as the app would get it. */
    private static JSONObject call(String method, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("yungougou.server") + path).openConnection();
        c.setRequestMethod(method);
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int n; (n = in.read()) >= 0; ) {
                out.write(n);
            }
            return new JSONObject(out.toString("UTF-8"));
        }
    }

    /** The list inside an EasyRecyclerView (or the view itself), laid out so its rows exist. */
    private static RecyclerView rows(View v) {
        while (!(v instanceof RecyclerView)) {
            ViewGroup g = (ViewGroup) v;
            v = g.getChildAt(g.getChildCount() - 1);
        }
        v.measure(0, 0);
        v.layout(0, 0, 1080, 1920);
        return (RecyclerView) v;
    }

    /** The fragment's view, hosted in an activity. */
    private static View host(Fragment f) {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f.getView();
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void incomesShowTheChosenPeriod() throws Exception {
        loginAs("seed-token-zhangsan", "13800000001", "1");
        IncomesActivity a = open(IncomesActivity.class);
        ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(3).select();
        String money = call("GET", "/v4/taoke/chart/order?token=seed-token-zhangsan&date_type=month")
            .getJSONObject("data").getJSONObject("order").getString("money");
        waitFor(() -> text(a, R.id.textView90).equals(money) && "month".equals(a.mType));
        assertTrue(text(a.mContent.requireView(), R.id.total_money_tv).startsWith("收益（元）"));
    }

    @Test
    public void withdrawalShowsBalanceAndCountsDown() throws Exception {
        loginAs("seed-token-zhangsan", "13800000001", "1");
        WithdrawalActivity a = open(WithdrawalActivity.class);
        JSONObject me = call("GET", "/v4/user?token=seed-token-zhangsan").getJSONObject("data").getJSONObject("data");
        waitFor(() -> text(a, R.id.textView52).equals(me.getString("credit1")));
        assertEquals(me.getString("realname"), text(a, R.id.editText));
        assertEquals("可提现金额" + me.getString("credit1"), text(a, R.id.textView81));
        // the code's countdown ticks each second (it stopped after one tick)
        ((EditText) a.findViewById(R.id.ed_phone)).setText("139000" + (Math.floorMod(System.nanoTime(), 90000L) + 10000));
        a.findViewById(R.id.textView82).performClick();
        waitFor(() -> text(a, R.id.textView82).equals("59秒后重试"));
        a.findViewById(R.id.iv_title_right).performClick();
        assertEquals(WithdrawalDetailActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void withdrawalLogListsTheRequests() throws Exception {
        loginAs("seed-token-zhangsan", "13800000001", "1");
        int n = call("GET", "/v4/user/withdrawLog?token=seed-token-zhangsan").getJSONObject("data").getJSONArray("data").length();
        WithdrawalDetailActivity a = open(WithdrawalDetailActivity.class);
        EasyRecyclerView list = a.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == n
            && a.findViewById(n == 0 ? R.id.ll_nodata_h : R.id.recyclerView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void crazyBuyListsTheRankingAndOpensTheGoods() throws Exception {
        JSONArray top = call("GET", "/index.php?r=realtime/wapajax&cid=a").getJSONArray("data");
        CrazyBuyActivity a = open(CrazyBuyActivity.class);
        EasyRecyclerView list = a.findViewById(2131296895);
        waitFor(() -> list.getAdapter().getItemCount() == top.length());
        RecyclerView rv = rows(list);
        int k = top.getJSONObject(0).getString("id").isEmpty() ? 1 : 0; // an expired deal has no id
        assertEquals(top.getJSONObject(k).getString("d_title"), text(rv.getChildAt(k), R.id.textView134));
        rv.getChildAt(k).performClick();
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = next()) != null);
        assertEquals(GoodsDetailActivity.class.getName(), i[0].getComponent().getClassName());
        assertEquals(top.getJSONObject(k).getString("goodsid"), ((DetailBean) i[0].getSerializableExtra("bean")).getItemId());
    }

    @Test
    public void superCatShowsTheCategories() throws Exception {
        JSONArray cats = call("GET", "/v4/taoke/category").getJSONObject("data").getJSONArray("data");
        SuperCatActivity a = open(SuperCatActivity.class);
        waitFor(() -> a.getRv_left() != null && a.getRv_left().getAdapter().getItemCount() == cats.length());
        assertEquals(cats.getJSONObject(0).getString("name"), text(rows(a.getRv_left()).getChildAt(0), R.id.tv_cat_left_name));
        assertEquals(1, a.getRv_right().getAdapter().getItemCount());
    }

    private void invitationShowsEachTemplate(Class<? extends Activity> c) throws Exception {
        loginAs("seed-token-lisi", "13800000002", "2");
        int n = call("GET", "/v4/taoke/qrcode/template?token=seed-token-lisi").getJSONObject("data").getJSONArray("template").length();
        Activity a = open(c, "invit", "LISI88");
        ViewPager pager = a.findViewById(R.id.viewPager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == n);
        assertEquals("LISI88", text(pager.getChildAt(0), R.id.textView38));
    }

    @Test
    public void invitationShowsEachTemplate() throws Exception {
        invitationShowsEachTemplate(MyInvitationActivity.class);
        invitationShowsEachTemplate(MyInvitationActivityh.class);
    }

    @Test
    public void browseHistoryShowsTheLastViewedGoods() throws Exception {
        loginAs("seed-token-wangwu", "13800000003", "3");
        call("POST", "/v4/taoke/history?token=seed-token-wangwu&item_id=600100000002");
        JSONObject page = call("GET", "/v4/taoke/history?token=seed-token-wangwu&page=1").getJSONObject("data");
        BrowseHistoryActivity a = open(BrowseHistoryActivity.class);
        RecyclerView list = a.findViewById(R.id.browse_recyclerView);
        // one page of history (fewer rows than a page) showed nothing before
        waitFor(() -> list.getAdapter().getItemCount() == page.getJSONArray("data").length());
        assertEquals(page.getJSONArray("data").getJSONObject(0).getString("title"), text(rows(list).getChildAt(0), R.id.tv_goods_name));
    }

    @Test
    public void couponShowsThreeTabsOfCoupons() {
        CouponActivity a = open(CouponActivity.class);
        assertEquals(3, ((TabLayout) a.findViewById(R.id.tb_tabLayout)).getTabCount());
        RecyclerView list = rows(a.findViewById(R.id.coupon_recyclerView));
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("标题0", text(list.getChildAt(0), R.id.tv_coupon_title));
    }

    @Test
    public void goldCoinListsCheapGoods() throws Exception {
        JSONObject page = call("GET", "/v4/taoke/goldcoin?page=1").getJSONObject("data");
        GoldCoinView a = open(GoldCoinView.class);
        waitFor(() -> a.mAdapter.getCount() == page.getJSONArray("data").length());
        assertEquals(page.getJSONArray("data").getJSONObject(0).getString("title"), a.mAdapter.getItem(0).getTitle());
    }

    @Test
    public void growthValueOpens() {
        GrowthValueView g = open(GrowthValueView.class);
        assertNotNull(g.getPresenter());
        assertEquals("成长值", first(g));
    }

    @Test
    public void earlyShowOpens() {
        assertEquals("早起打卡挑战", first(open(EarlyShowWebViewActivity.class)));
    }

    @Test
    public void circleShowsItsThreePages() {
        View v = host(new FragmentCircle());
        ViewPager pager = v.findViewById(R.id.circle_viewPager);
        assertEquals(3, ((TabLayout) v.findViewById(R.id.circle_tabLayout)).getTabCount());
        pager.setCurrentItem(2);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void mineShowsTheUsersFiguresAndOpensThisVersionsScreens() throws Exception {
        loginAs("seed-token-zhangsan", "13800000001", "1");
        JSONObject data = MineTest.api("user/statistics", "seed-token-zhangsan");
        JSONObject user = data.getJSONObject("user").getJSONObject("data");
        View v = host(new FragmentMine());
        waitFor(() -> text(v, R.id.textView27).equals(user.getString("credit1"))
            && text(v, R.id.textView97).equals(data.getJSONObject("chart").getString("today")));
        assertEquals(user.getString("nickname"), text(v, R.id.tv_nickname));
        v.findViewById(R.id.tv_settings).performClick();
        Intent settings = next();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(user.getString("hashid"), settings.getStringExtra("invit"));
        Object[][] opens = {{R.id.ll01, orderViewh.class}, {R.id.ll_my_team, TeamViewh.class}, {R.id.rl5, GoodsWebViewActivity.class}};
        for (Object[] o : opens) {
            v.findViewById((Integer) o[0]).performClick();
            assertEquals(((Class<?>) o[1]).getName(), next().getComponent().getClassName());
        }
    }

    private static String first(Activity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        return ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
    }
}
