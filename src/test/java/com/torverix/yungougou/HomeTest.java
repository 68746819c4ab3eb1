package com.torverix.yungougou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;
import com.torverix.yungougou.fragment.FragmentChildHomeCatTab;
import com.torverix.yungougou.fragment.FragmentMainHome;
import com.torverix.yungougou.ui.GoodsDetailActivity;
import com.torverix.yungougou.ui.MainActivity;
import com.torverix.yungougou.ui.MessageActivity;
import com.torverix.yungougou.ui.SearchActivity;
import com.torverix.yungougou.ui.ServiceActivity;
import com.torverix.yungougou.ui.SuperCat1Activity;
import com.torverix.yungougou.utils.CacheData;
import com.torverix.yungougou.utils.DetailBean;
import com.torverix.yungougou.views.SearchAfterView;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J2: the home tab (categories, DIY home, hot list, category tabs) and the category browser. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {
    private FragmentMainHome home;
    private ActivityController<MainActivity> controller;

    private View start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentMainHome) {
                home = (FragmentMainHome) f;
            }
        }
        View v = home.getView();
        waitFor(() -> ((TabLayout) v.findViewById(R.id.tabLayout)).getTabCount() > 1);
        return v;
    }

    private static Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String startedName(View clicked) {
        clicked.performClick();
        return started().getComponent().getClassName();
    }

    /** The texts of view id in the rows a list shows, in order. */
    static List<String> shown(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            if (t != null) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    /** The seed goods (1..) whose titles the rows show, in order. */
    static List<Integer> goods(RecyclerView list, int id) {
        List<String> titles = Arrays.asList("法式复古碎花", "纯棉短袖T恤", "高腰A字半身裙", "玻尿酸补水", "哑光丝绒口红",
            "物理防晒霜", "每日坚果", "网红辣条", "婴儿纸尿裤", "儿童益智积木", "真无线蓝牙耳机", "迷你充电宝", "家用抽纸");
        List<Integer> out = new ArrayList<>();
        for (String s : shown(list, id)) {
            for (int i = 0; i < titles.size(); i++) {
                if (s.startsWith(titles.get(i))) {
                    out.add(i + 1);
                }
            }
        }
        return out;
    }

    /** A finished pull-down on a refresh layout of the app. */
    static void pullToRefresh(View refreshLayout) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(((ViewGroup) refreshLayout).getChildAt(0))).onRefresh();
    }

    /** An upward drag on a refresh layout whose content is scrolled to its end. */
    static void dragUp(View refreshLayout, ScrollView content) {
        content.scrollTo(0, Integer.MAX_VALUE);
        long t = SystemClock.uptimeMillis();
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 100, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, 100, 0));
    }

    @Test
    public void homeShowsCategoriesDiyAndHotList() throws Exception {
        View v = start();
        TabLayout tabs = v.findViewById(R.id.tabLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        // the Taobao categories of the stand-in, by their sort
        assertEquals(Arrays.asList("全部", "女装", "美妆", "美食", "母婴", "数码家电", "居家日用"), titles);
        assertEquals(8, ((GridView) v.findViewById(R.id.gv_all_cat)).getCount());

        // DIY home: three banner slides, ten entrances on two pages, six sections
        ViewGroup sections = v.findViewById(R.id.home_diy_first_container);
        waitFor(() -> sections.getChildCount() == 6);
        ViewPager banner = (ViewPager) ((ViewGroup) v.findViewById(R.id.home_banner)).getChildAt(0);
        assertEquals(3, banner.getAdapter().getCount());
        assertEquals(2, ((ViewPager) v.findViewById(R.id.gridNine)).getAdapter().getCount());
        assertEquals("今日爆款", ((TextView) sections.getChildAt(0).findViewById(R.id.title_tv)).getText().toString());
        RecyclerView hot = sections.getChildAt(0).findViewById(R.id.recyclerview);
        waitFor(() -> hot.getAdapter().getItemCount() == 6 && hot.getChildCount() > 1);
        // best sellers of tag 2 with a coupon (the rows in view of the sideways list)
        assertEquals(Arrays.asList(13, 8, 4, 7, 2, 11).subList(0, hot.getChildCount()), goods(hot, R.id.tv_goods_name));
        hot.getChildAt(1).performClick();
        assertEquals("600100000008", ((DetailBean) started().getSerializableExtra("bean")).getItemId());

        // hot list: Taobao goods of tag 2, newest first; one page
        RecyclerView list = v.findViewById(R.id.rlvHotSales);
        waitFor(() -> list.getChildCount() == 7);
        assertEquals(Arrays.asList(13, 11, 8, 7, 4, 2, 1), goods(list, R.id.textView134));
        list.getChildAt(2).performClick();
        Intent detail = started();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("600100000008", ((DetailBean) detail.getSerializableExtra("bean")).getItemId());
        dragUp(v.findViewById(R.id.home_swipetolayout), v.findViewById(R.id.scr_home));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());

        // the entries of the top bar
        assertEquals(ServiceActivity.class.getName(), startedName(v.findViewById(R.id.tv_service)));
        assertEquals(MessageActivity.class.getName(), startedName(v.findViewById(R.id.iv_home_message)));
        assertEquals(MessageActivity.class.getName(), startedName(v.findViewById(R.id.tv_order)));
        v.findViewById(R.id.rl_search).performClick();
        Intent search = started();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("1", search.getStringExtra("type"));

        // a far tab drops the home page's view, the way back builds it again with the same sections
        ViewPager pager = v.findViewById(R.id.viewPager);
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(0, false);
        ViewGroup rebuilt = v.findViewById(R.id.home_diy_first_container);
        waitFor(() -> rebuilt != sections && rebuilt.getChildCount() == 6);
        assertEquals(6, ((RecyclerView) rebuilt.getChildAt(0).findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void hotListOffersNoUpgradeEstimateAtAZeroCommissionRate() throws Exception {
        loginAs("seed-token-lisi", "13800000002", "1");
        CacheData.getLoadCache(RuntimeEnvironment.getApplication()).edit().putString("systemDeduct", "10")
            .putString("commissionRate", "0").putString("nextCommissionRate", "40").commit();
        RecyclerView list = start().findViewById(R.id.rlvHotSales);
        waitFor(() -> list.getChildCount() == 7);
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.textView142).getVisibility());
    }

    @Test
    public void categoryGridOpensItsTabWhoseSortHoldsOnRefresh() throws Exception {
        View v = start();
        GridView grid = v.findViewById(R.id.gv_all_cat);
        ViewPager pager = v.findViewById(R.id.viewPager);
        TabLayout tabs = v.findViewById(R.id.tabLayout);
        // the grid holds 全部 and 猜你喜欢 before the categories, the pager only 全部
        grid.performItemClick(null, 7, 7);
        assertEquals(6, pager.getCurrentItem());
        assertEquals("居家日用", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        grid.performItemClick(null, 1, 1);
        assertEquals(0, pager.getCurrentItem());
        grid.performItemClick(null, 2, 2);
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idle();

        FragmentChildHomeCatTab tab = null;
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof FragmentChildHomeCatTab && f.getArguments().getInt("taobao") == 1) {
                tab = (FragmentChildHomeCatTab) f;
            }
        }
        View t = tab.getView();
        // all four subcategories of 女装; a tap searches for one
        GridView subs = t.findViewById(R.id.gv_home);
        assertEquals(4, subs.getCount());
        subs.performItemClick(null, 3, 3);
        Intent search = started();
        assertEquals(SearchAfterView.class.getName(), search.getComponent().getClassName());
        assertEquals("外套", search.getStringExtra("q"));

        RecyclerView list = t.findViewById(R.id.lv_list);
        waitFor(() -> goods(list, R.id.textView59).equals(Arrays.asList(3, 2, 1)));
        t.findViewById(R.id.ll_tab3).performClick();
        waitFor(() -> goods(list, R.id.textView59).equals(Arrays.asList(2, 1, 3)));
        t.findViewById(R.id.ll_tab2).performClick();
        waitFor(() -> goods(list, R.id.textView59).equals(Arrays.asList(2, 3, 1)));
        t.findViewById(R.id.ll_tab4).performClick();
        waitFor(() -> goods(list, R.id.textView59).equals(Arrays.asList(1, 3, 2)));
        t.findViewById(R.id.ll_tab4).performClick();
        waitFor(() -> goods(list, R.id.textView59).equals(Arrays.asList(2, 3, 1)));
        // a refresh keeps the chosen order (sales)
        t.findViewById(R.id.ll_tab3).performClick();
        waitFor(() -> goods(list, R.id.textView59).equals(Arrays.asList(2, 1, 3)));
        int[] changes = {0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        pullToRefresh(t.findViewById(R.id.refreshLayout));
        waitFor(() -> changes[0] > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Arrays.asList(2, 1, 3), goods(list, R.id.textView59));
        list.getChildAt(0).performClick();
        assertEquals("600100000002", ((DetailBean) started().getSerializableExtra("bean")).getItemId());

        // the app left and opened again: the shared home fragment builds the same grid and tabs
        controller.pause().stop().destroy();
        View again = start();
        GridView grid2 = again.findViewById(R.id.gv_all_cat);
        waitFor(() -> grid2.getCount() > 2);
        assertEquals(8, grid2.getCount());
        assertEquals(7, ((TabLayout) again.findViewById(R.id.tabLayout)).getTabCount());
    }

    @Test
    public void categoryBrowserSwitchesPanesAndSearches() throws Exception {
        View v = start();
        v.findViewById(R.id.iv_up_down_top).performClick();
        Intent intent = started();
        SuperCat1Activity a = Robolectric.buildActivity(SuperCat1Activity.class, intent).setup().get();
        RecyclerView left = a.findViewById(R.id.rv_left);
        RecyclerView right = a.findViewById(R.id.rv_right);
        waitFor(() -> left.getChildCount() == 6 && right.getChildCount() == 1);
        assertEquals(Arrays.asList("女装", "美妆", "美食", "母婴", "数码家电", "居家日用"), shown(left, R.id.tv_cat_left_name));
        GridView children = right.getChildAt(0).findViewById(R.id.gv_cat);
        assertEquals(4, children.getCount());

        left.getChildAt(5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView home = right.getChildAt(0).findViewById(R.id.gv_cat);
        assertEquals(3, home.getCount());
        home.performItemClick(null, 1, 1);
        Intent search = started();
        assertEquals(SearchAfterView.class.getName(), search.getComponent().getClassName());
        assertEquals("纸巾", search.getStringExtra("q"));
        // the platform menu: 京东 shows JD's categories (type 2, as the JD channel reads them)
        a.findViewById(R.id.rl_title).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_pop_jd).performClick();
        waitFor(() -> {
            left.measure(0, 0);
            left.layout(0, 0, 300, 1920);
            return shown(left, R.id.tv_cat_left_name).equals(Arrays.asList("家用电器", "手机数码", "食品生鲜"));
        });
        assertEquals("京东", ((TextView) a.findViewById(R.id.tv_title_name)).getText().toString());
    }
}
