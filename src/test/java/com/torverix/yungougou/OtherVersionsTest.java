package com.torverix.yungougou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.torverix.yungougou.adapter.FriendAdapter;
import com.torverix.yungougou.fragment.FragmentChildCircle;
import com.torverix.yungougou.fragment.FragmentChildFans;
import com.torverix.yungougou.fragment.FragmentCircle;
import com.torverix.yungougou.fragment.FragmentGoodCat;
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
import com.torverix.yungougou.utils.CacheData;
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
import java.util.Arrays;
import java.util.Collections;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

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
        // without the user's figures (a refused login) and with a lone "." as amount, a submit is checked like any (it crashed)
        loginAs("no-such-token", "13800000001", "1");
        WithdrawalActivity gone = open(WithdrawalActivity.class);
        waitFor(() -> next() != null);
        ((EditText) gone.findViewById(R.id.editText3)).setText(".");
        gone.findViewById(R.id.btn_submit).performClick();
        assertEquals("真实姓名不能为空!", ShadowToast.getTextOfLatestToast());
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
        // once the countdown ends a code can be sent again (it crashed on the cancelled timer)
        a.setCounter(0);
        waitFor(() -> text(a, R.id.textView82).equals("获取验证码"));
        ((EditText) a.findViewById(R.id.ed_phone)).setText("13800000001");
        a.findViewById(R.id.textView82).performClick();
        waitFor(() -> text(a, R.id.textView82).equals("59秒后重试"));
        // the SMS code goes to the server, which refuses a wrong one (it was never sent)
        ((EditText) a.findViewById(R.id.editText)).setText(me.getString("realname"));
        ((EditText) a.findViewById(R.id.editText3)).setText("10");
        ((EditText) a.findViewById(R.id.ed_code)).setText("x");
        a.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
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
        EasyRecyclerView list = a.findViewById(R.id.recyclerView);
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

    /** FragmentGoodCat: a platform whose categories fail to parse (one with a name alone) leaves the shown ones. */
    @Test
    public void goodCatKeepsItsCategoriesWhenAnAnswerFailsToParse() throws Exception {
        View v = host(new FragmentGoodCat());
        RecyclerView left = v.findViewById(R.id.rv_left);
        waitFor(() -> rows(left).getChildCount() == 6);
        boolean[] asked = {false};
        StubServer.on("GET", "/test/category", r -> {
            asked[0] = true;
            return StubServer.ok(Collections.singletonMap("data", Collections.singletonList(Collections.singletonMap("name", "百货"))));
        });
        withUrl("CAT_TAB", System.getProperty("yungougou.server") + "/test/category", () -> {
            EventBus.getDefault().post("3");
            waitFor(() -> asked[0]);
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
        });
        rows(left).getChildAt(2).performClick();
        assertEquals(6, left.getAdapter().getItemCount());
    }

    private Activity invitationShowsEachTemplate(Class<? extends Activity> c) throws Exception {
        loginAs("seed-token-lisi", "13800000002", "2");
        int n = call("GET", "/v4/taoke/qrcode/template?token=seed-token-lisi").getJSONObject("data").getJSONArray("template").length();
        Activity a = open(c, "invit", "LISI88");
        ViewPager pager = a.findViewById(R.id.viewPager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == n);
        assertEquals("LISI88", text(pager.getChildAt(0), R.id.textView38));
        return a;
    }

    @Test
    public void invitationShowsEachTemplate() throws Exception {
        for (Class<? extends Activity> c : Arrays.asList(MyInvitationActivity.class, MyInvitationActivityh.class)) {
            Activity a = invitationShowsEachTemplate(c);
            // saving waits for the storage permission (success showed at once), then tells its answer (none came)
            int toasts = ShadowToast.shownToastCount();
            a.findViewById(R.id.tv_share).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_save).performClick();
            assertEquals(toasts, ShadowToast.shownToastCount());
            a.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
            assertEquals("我们需要此权限否则无法为你服务。", ShadowToast.getTextOfLatestToast());
        }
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
        // a refresh shows a newly viewed goods first
        call("POST", "/v4/taoke/history?token=seed-token-wangwu&item_id=600100000003");
        JSONArray now = call("GET", "/v4/taoke/history?token=seed-token-wangwu&page=1").getJSONObject("data").getJSONArray("data");
        View refresh = a.findViewById(R.id.browse_refreshLayout);
        HomeTest.pullToRefresh(refresh);
        waitFor(() -> list.getAdapter().getItemCount() == now.length()
            && text(rows(list).getChildAt(0), R.id.tv_goods_name).equals(now.getJSONObject(0).getString("title")));
        // a load-more past the last page ends: its footer goes away
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 100, 0));
        View footer = ((ViewGroup) refresh).getChildAt(1);
        assertEquals(View.VISIBLE, footer.getVisibility());
        waitFor(() -> footer.getVisibility() == View.GONE);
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
    public void circleShowsItsThreePages() throws Exception {
        FragmentCircle circle = new FragmentCircle();
        View v = host(circle);
        ViewPager pager = v.findViewById(R.id.circle_viewPager);
        assertEquals(3, ((TabLayout) v.findViewById(R.id.circle_tabLayout)).getTabCount());
        pager.setCurrentItem(2);
        assertEquals(2, pager.getCurrentItem());
        // the third page's materials: no estimate while logged out, and after login a refresh shows it
        View[] page = {null};
        waitFor(() -> {
            LinksTest.frames();
            for (Fragment f : circle.getChildFragmentManager().getFragments()) {
                page[0] = f.getArguments().getInt(FragmentChildCircle.BUNDLE_TYPE) == 3 ? f.getView() : page[0];
            }
            return page[0] != null;
        });
        RecyclerView list = page[0].findViewById(R.id.rcl_circle);
        waitFor(() -> rows(list).getChildCount() > 0);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.commission_value).getVisibility());
        loginAs("seed-token-zhangsan", "13800000001", "1");
        CacheData.getLoadCache(RuntimeEnvironment.getApplication()).edit()
            .putString("systemDeduct", "10").putString("commissionRate", "50").commit();
        HomeTest.pullToRefresh(page[0].findViewById(R.id.srl));
        waitFor(() -> rows(list).getChildAt(0).findViewById(R.id.commission_value).getVisibility() == View.VISIBLE);
    }

    @Test
    public void sharedInstancesOfListPagesOpen() {
        assertEquals(20, ((RecyclerView) host(FragmentChildFans.oldInstance()).findViewById(R.id.fans_recyclerView)).getAdapter().getItemCount());
        assertTrue(((RecyclerView) host(FragmentChildCircle.oldInstance()).findViewById(R.id.rcl_circle)).getAdapter() instanceof FriendAdapter);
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
        assertFalse(CacheData.getLoadCache(RuntimeEnvironment.getApplication()).getBoolean("yun_ying_shang", true)); // a 超级会员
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
