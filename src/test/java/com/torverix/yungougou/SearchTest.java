package com.torverix.yungougou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.dpizarro.autolabel.library.Label;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.torverix.yungougou.ui.GoodsDetailActivity;
import com.torverix.yungougou.ui.SearchActivity;
import com.torverix.yungougou.utils.CacheData;
import com.torverix.yungougou.utils.DetailBean;
import com.torverix.yungougou.views.SearchAfterView;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J3: search words (hot and typed) and the results screen (sort, coupon, platform, layout, pages). */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTest {

    @Before
    public void freshChoices() {
        // the results screen keeps its choices for the process: each test starts as a new process would
        SearchAfterView.Companion.setMSort(0);
        SearchAfterView.Companion.setMOnlyCouponShow(false);
        SearchAfterView.Companion.setMGridNine(false);
    }

    private static Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The list inside an EasyRecyclerView. */
    private static RecyclerView inner(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = inner(((ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    private static int count(RecyclerView list) {
        return ((RecyclerArrayAdapter<?>) list.getAdapter()).getCount();
    }

    /** True when the rows in view (two on this screen) show these seed goods (1..) first, in this order. */
    private static boolean startsWith(RecyclerView list, int title, Integer... goods) {
        return HomeTest.goods(list, title).size() >= goods.length
            && HomeTest.goods(list, title).subList(0, goods.length).equals(Arrays.asList(goods));
    }

    @Test
    public void hotWordsAndTypedWordsSearch() throws Exception {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("type", "1")).setup().get();
        ViewGroup hot = a.findViewById(R.id.label_like);
        waitFor(() -> hot.getChildCount() == 10);
        Label word = (Label) hot.getChildAt(0);
        word.performClick();
        Intent search = started();
        assertEquals(SearchAfterView.class.getName(), search.getComponent().getClassName());
        assertEquals(word.getText(), search.getStringExtra("q"));
        assertEquals("1", search.getStringExtra("type"));

        // no word: asked for one, nothing opens
        a.findViewById(R.id.tv_search_btn).performClick();
        assertNull(started());
        assertEquals("填写搜索内容", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_search)).setText("面膜");
        a.findViewById(R.id.tv_search_btn).performClick();
        search = started();
        assertEquals("面膜", search.getStringExtra("q"));
        assertEquals("1", search.getStringExtra("type"));
    }

    @Test
    public void resultsSortFilterSwitchAndPage() throws Exception {
        SearchAfterView a = Robolectric.buildActivity(SearchAfterView.class,
            SearchAfterView.Companion.newIntent(RuntimeEnvironment.getApplication(), "店").putExtra("type", "1")).setup().get();
        RecyclerView list = inner(a.findViewById(R.id.lv_list));
        // twelve Taobao goods from shops; best sellers first, ten a page
        waitFor(() -> count(list) == 10 && startsWith(list, R.id.textView134, 13, 8));
        list.scrollToPosition(10);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        waitFor(() -> count(list) == 12);
        list.scrollToPosition(0);

        a.findViewById(R.id.ll_tab4).performClick();
        waitFor(() -> startsWith(list, R.id.textView134, 8, 13));
        a.findViewById(R.id.ll_tab4).performClick();
        waitFor(() -> startsWith(list, R.id.textView134, 11, 1));
        a.findViewById(R.id.ll_tab2).performClick();
        waitFor(() -> startsWith(list, R.id.textView134, 8, 5));
        a.findViewById(R.id.ll_tab3).performClick();
        waitFor(() -> startsWith(list, R.id.textView134, 13, 8));

        // grid: the same goods, two a row
        a.findViewById(R.id.iv_tab6).performClick();
        RecyclerView grid = inner(a.findViewById(R.id.hr_list));
        assertEquals(View.GONE, a.findViewById(R.id.lv_list).getVisibility());
        waitFor(() -> startsWith(grid, R.id.textView59, 13, 8));
        assertEquals(Arrays.asList("¥49.90", "¥19.90"), HomeTest.shown(grid, R.id.textView71).subList(0, 2));
        a.findViewById(R.id.iv_tab6).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.lv_list).getVisibility());

        // a typed word searches; only goods with a coupon when switched on; an emptied field keeps the list
        EditText word = a.findViewById(R.id.et_search);
        word.setText("防晒");
        waitFor(() -> count(list) == 1 && startsWith(list, R.id.textView134, 6));
        a.findViewById(R.id.iv_switch).performClick();
        waitFor(() -> count(list) == 0);
        a.findViewById(R.id.iv_switch).performClick();
        waitFor(() -> count(list) == 1);
        word.setText("");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count(list));

        // another platform: JD goods, opened as such
        word.setText("店");
        waitFor(() -> count(list) == 10);
        a.findViewById(R.id.ChoseTJP_tv).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.jingdong_tv).performClick();
        waitFor(() -> count(list) == 5);
        assertEquals("京东", ((TextView) a.findViewById(R.id.ChoseTJP_tv)).getText().toString());
        list.getChildAt(0).performClick();
        Intent detail = started();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        DetailBean bean = (DetailBean) detail.getSerializableExtra("bean");
        assertEquals(2, bean.getType());
        assertTrue(bean.getNonTb() && bean.getItemId().startsWith("1002"));
    }

    @Test
    public void gridOffersNoUpgradeEstimateAtAZeroCommissionRate() throws Exception {
        loginAs("seed-token-lisi", "13800000002", "1");
        CacheData.getLoadCache(RuntimeEnvironment.getApplication()).edit().putString("systemDeduct", "10")
            .putString("commissionRate", "0").putString("nextCommissionRate", "40").commit();
        SearchAfterView a = Robolectric.buildActivity(SearchAfterView.class,
            SearchAfterView.Companion.newIntent(RuntimeEnvironment.getApplication(), "店").putExtra("type", "1")).setup().get();
        RecyclerView list = inner(a.findViewById(R.id.lv_list));
        waitFor(() -> count(list) == 10);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.textView142).getVisibility());
        a.findViewById(R.id.iv_tab6).performClick();
        RecyclerView grid = inner(a.findViewById(R.id.hr_list));
        waitFor(() -> startsWith(grid, R.id.textView59, 13, 8));
        assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.textView63).getVisibility());
    }

    @Test
    public void twoResultScreensPageApartAndTheNextShowsTheChoicesLeft() throws Exception {
        SearchAfterView[] screens = new SearchAfterView[2];
        for (int i = 0; i < 2; i++) {
            screens[i] = Robolectric.buildActivity(SearchAfterView.class,
                SearchAfterView.Companion.newIntent(RuntimeEnvironment.getApplication(), "店").putExtra("type", "1")).setup().get();
            RecyclerView list = inner(screens[i].findViewById(R.id.lv_list));
            waitFor(() -> count(list) == 10);
        }
        // each screen's next page is its own second page
        for (SearchAfterView a : screens) {
            RecyclerView list = inner(a.findViewById(R.id.lv_list));
            list.scrollToPosition(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            waitFor(() -> count(list) == 12);
        }
        // coupon filter on, by price, in a grid: the next screen starts so and shows it
        SearchAfterView b = screens[1];
        b.findViewById(R.id.iv_switch).performClick();
        b.findViewById(R.id.ll_tab4).performClick();
        b.findViewById(R.id.iv_tab6).performClick();
        SearchAfterView c = Robolectric.buildActivity(SearchAfterView.class,
            SearchAfterView.Companion.newIntent(RuntimeEnvironment.getApplication(), "店").putExtra("type", "1")).setup().get();
        assertEquals(R.mipmap.h4_set_button_open, shadowOf(c.findViewById(R.id.iv_switch).getBackground()).getCreatedFromResId());
        assertEquals(ContextCompat.getColor(c, R.color.tab_selected_color), ((TextView) c.findViewById(R.id.tv_tab4)).getCurrentTextColor());
        assertEquals(View.VISIBLE, c.findViewById(R.id.hr_list).getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.lv_list).getVisibility());
        // its price tab then turns to the other order
        c.findViewById(R.id.ll_tab4).performClick();
        assertEquals(5, SearchAfterView.Companion.getMSort());
    }
}
