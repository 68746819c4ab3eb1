package com.torverix.yungougou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.fragment.CircleFragment;
import com.torverix.yungougou.ui.BindInvitActivity;
import com.torverix.yungougou.ui.LoginActivity;
import com.torverix.yungougou.ui.MainActivity;
import com.torverix.yungougou.ui.RegisterActivity;
import com.torverix.yungougou.utils.CacheData;
import com.torverix.yungougou.view.BarrageView;
import com.torverix.yungougou.view.HaoHuoShareDialogShow;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.time.Duration;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J9: the circle tab of MainActivity (barrage, picked goods, marketing and new-user materials). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h2400dp")
public class CircleTest extends AppTest {
    static final String TOKEN = "seed-token-zhangsan";
    ActivityController<MainActivity> controller;

    @Before
    public void openCircleTab() throws Exception {
        ShadowChoreographer.setPaused(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        loginAs(TOKEN, "13800000001", "1");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The start's clipboard check (2 s in) finds nothing yet: the user opens the tab after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        while (shadowOf(controller.get()).getNextStartedActivity() != null) {
            continue; // the start's own requests (permissions)
        }
        controller.get().findViewById(R.id.tab04).performClick();
        settle(() -> page(0) != null && page(0).getView() != null);
    }

    @After
    public void close() {
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Barrage, picked goods by platform, copying the comment with the user's token, the poster and its share count. */
    @Test
    public void pickedGoodsCopyAndSharePoster() throws Exception {
        JSONObject line = get("/v4/taoke/broadcastm?token=" + TOKEN).getJSONArray("data").getJSONObject(0);
        BarrageView barrage = controller.get().findViewById(R.id.barrageView);
        settle(() -> barrage.getChildCount() > 0);
        String said = ((TextView) barrage.getChildAt(0)).getText().toString();
        assertTrue(said, said.startsWith(line.getString("nickname")) && said.endsWith("获得佣金￥" + line.getString("commission")));

        JSONArray all = picked("");
        JSONArray jd = picked("type:2");
        assertTrue(all.length() >= 4 && jd.length() >= 1 && jd.length() < all.length());
        View view = page(0).getView();
        settle(() -> shows(view, R.id.rcl_circle, all));
        List<View> rows = rows(view, R.id.rcl_circle);
        for (int i = 0; i < 3; i++) {
            assertEquals(all.getJSONObject(i).getString("content"), text(rows.get(i), R.id.tv_content));
            assertEquals("已分享" + all.getJSONObject(i).getInt("shares") + "次", text(rows.get(i), R.id.tv_time));
        }
        // no rates yet, no estimate; once login has left them, the rows shown again carry it
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.commission_value).getVisibility());
        CacheData.getLoadCache(RuntimeEnvironment.getApplication()).edit()
            .putString("systemDeduct", "10").putString("commissionRate", "50").commit();
        List<View> chips = rows(view, R.id.rlv_cat);
        assertEquals("京东", text(chips.get(3), R.id.text1));
        chips.get(3).findViewById(R.id.text1).performClick();
        settle(() -> shows(view, R.id.rcl_circle, jd));
        // a pull to refresh keeps the chosen platform
        boolean[] reloaded = {false};
        ((RecyclerView) view.findViewById(R.id.rcl_circle)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                reloaded[0] = true;
            }
        });
        HomeTest.pullToRefresh(view.findViewById(R.id.srl));
        settle(() -> reloaded[0]);
        settle(() -> shows(view, R.id.rcl_circle, jd));
        rows(view, R.id.rlv_cat).get(0).findViewById(R.id.text1).performClick();
        settle(() -> shows(view, R.id.rcl_circle, all));
        View estimate = rows(view, R.id.rcl_circle).get(0).findViewById(R.id.commission_value);
        float value = (1 - 10 / 100f) * (Float.parseFloat(all.getJSONObject(0).getString("final_price"))
            * Float.parseFloat(all.getJSONObject(0).getString("commission_rate")) / 100f) * 50 / 100f;
        assertEquals(String.format("预计赚： ￥%.2f", value), ((TextView) estimate).getText().toString());
        assertEquals(View.VISIBLE, estimate.getVisibility());

        JSONObject first = all.getJSONObject(0);
        String comment = first.getString("comment1").replace("<br>\n", "");
        assertTrue(comment.matches(".*\\$[A-Z0-9]+\\$.*"));
        rows(view, R.id.rcl_circle).get(0).findViewById(R.id.tv_copy1).performClick();
        settle(() -> comment.equals(clip()));

        long start = System.currentTimeMillis() - 1000;
        View row = rows(view, R.id.rcl_circle).get(0);
        row.findViewById(R.id.tv_share).performClick();
        settle(() -> ShadowDialog.getLatestDialog() instanceof HaoHuoShareDialogShow && ShadowDialog.getLatestDialog().isShowing());
        Bitmap poster = poster(start);
        assertTrue("a saved 750x1072 poster", poster != null);
        int[] px = new int[poster.getWidth() * poster.getHeight()];
        poster.getPixels(px, 0, poster.getWidth(), 0, 0, poster.getWidth(), poster.getHeight());
        String qr = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
            new RGBLuminanceSource(poster.getWidth(), poster.getHeight(), px)))).getText();
        assertTrue(qr, qr.startsWith(System.getProperty("yungougou.server") + "/h5/goods?item_id=" + first.getString("itemid")));

        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_wechat).performClick();
        assertEquals(text(row, R.id.tv_content), clip());
        settle(() -> picked("").getJSONObject(0).getInt("shares") == first.getInt("shares") + 1);
    }

    /** Marketing materials and paged new-user materials: each share sends the images to WeChat and counts. */
    @Test
    public void marketAndNewUserMaterialsShareAndCount() throws Exception {
        JSONArray market = get("/v4/taoke/market?orderBy=created_at&sortedBy=desc").getJSONObject("data").getJSONArray("data");
        ViewPager pager = CircleFragment.Companion.oldInstance().getView().findViewById(R.id.viewPager);
        pager.setCurrentItem(1, false);
        settle(() -> page(1).getView() != null && shows(page(1).getView(), R.id.rcl_circle, market));
        View view = page(1).getView();
        for (int i = 0; i < 3; i++) {
            assertEquals(market.getJSONObject(i).getString("content"), text(rows(view, R.id.rcl_circle).get(i), R.id.tv_content));
        }
        rows(view, R.id.rcl_circle).get(1).findViewById(R.id.tv_share).performClick();
        settle(() -> ShadowDialog.getLatestDialog() instanceof HaoHuoShareDialogShow && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_moments).performClick();
        assertEquals(market.getJSONObject(1).getString("content"), clip());
        int before = market.getJSONObject(1).getInt("shares");
        settle(() -> get("/v4/taoke/market?orderBy=created_at&sortedBy=desc").getJSONObject("data")
            .getJSONArray("data").getJSONObject(1).getInt("shares") == before + 1);
        // saving hands the gallery only images that were stored
        rows(view, R.id.rcl_circle).get(1).findViewById(R.id.tv_share).performClick();
        settle(() -> ShadowDialog.getLatestDialog() instanceof HaoHuoShareDialogShow && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_save).performClick();
        for (Intent scan : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(scan.getAction())) {
                assertTrue(scan.getData().getPath(), new File(scan.getData().getPath()).exists());
            }
        }

        JSONObject fodder = get("/v4/taoke/fodder?page=1&limit=100").getJSONObject("data");
        int total = fodder.getJSONArray("data").length();
        pager.setCurrentItem(2, false);
        settle(() -> page(2).getView() != null && count(page(2).getView(), R.id.recyclerView) == 5
            && rows(page(2).getView(), R.id.recyclerView).size() > 0);
        RecyclerView list = page(2).getView().findViewById(R.id.recyclerView);
        list.scrollToPosition(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View refresh = page(2).getView().findViewById(R.id.refreshLayout);
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 100, 0));
        settle(() -> count(page(2).getView(), R.id.recyclerView) == total);
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Each page comes newest last: page 1 holds ids 5..1, page 2 the sixth.
        JSONArray items = fodder.getJSONArray("data");
        View row = rows(page(2).getView(), R.id.recyclerView).get(0);
        assertEquals(items.getJSONObject(4).getString("content"), text(row, R.id.tv_content));
        row.findViewById(R.id.tv_share).performClick();
        settle(() -> ShadowDialog.getLatestDialog() instanceof HaoHuoShareDialogShow && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_wechat).performClick();
        assertEquals(items.getJSONObject(4).getString("content"), clip());
        int shares = items.getJSONObject(4).getInt("shares");
        settle(() -> get("/v4/taoke/fodder?page=1&limit=100").getJSONObject("data").getJSONArray("data")
            .getJSONObject(4).getInt("shares") == shares + 1);
    }

    /** Copying a comment leads a user without login, phone, inviter or Taobao authorisation where the server says. */
    @Test
    public void copyCommentLeadsWhereTheServerRefuses() throws Exception {
        View view = page(0).getView();
        settle(() -> count(view, R.id.rcl_circle) > 0 && rows(view, R.id.rcl_circle).size() > 0);
        String[][] cases = {
            {"no-such-token", LoginActivity.class.getName()},
            {"seed-token-nophone", RegisterActivity.class.getName()},
            {"seed-token-noinviter", BindInvitActivity.class.getName()}};
        for (String[] c : cases) {
            useToken(c[0]);
            rows(view, R.id.rcl_circle).get(0).findViewById(R.id.tv_copy1).performClick();
            settle(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
            assertEquals(c[0], c[1], shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        }
        useToken("seed-token-wangwu");
        rows(view, R.id.rcl_circle).get(0).findViewById(R.id.tv_copy1).performClick();
        settle(() -> "请先完成淘宝授权".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Answers that land after the user paused or left the tab: no replay while away, no crash. */
    @Test
    public void answersAfterLeavingTheTab() throws Exception {
        CircleFragment circle = CircleFragment.Companion.oldInstance();
        BarrageView barrage = controller.get().findViewById(R.id.barrageView);
        controller.pause();
        int loaded = circle.getItems().size();
        circle.loadData();
        settle(() -> circle.getItems().size() > loaded);
        Thread.sleep(500); // and the tab's own first request
        shadowOf(Looper.getMainLooper()).idle();
        View mark = new View(barrage.getContext());
        barrage.addView(mark); // a replay clears the barrage
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(circle.getItems().size() * 2000L + 100));
        assertEquals(barrage, mark.getParent());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(circle.getItems().size() * 2000L + 100));
        assertEquals(null, mark.getParent());

        // a new-user share still downloading, and a barrage request that fails, when the app is left
        ((ViewPager) circle.getView().findViewById(R.id.viewPager)).setCurrentItem(2, false);
        settle(() -> page(2).getView() != null && rows(page(2).getView(), R.id.recyclerView).size() > 0);
        rows(page(2).getView(), R.id.recyclerView).get(0).findViewById(R.id.tv_share).performClick();
        withUrl("BROADCASTM", "http://127.0.0.1:1/v4/taoke/broadcastm", () -> {
            circle.loadData();
            controller.pause().stop().destroy();
            long end = System.currentTimeMillis() + 3000;
            settle(() -> System.currentTimeMillis() > end);
        });
    }

    /**
     * waitFor with time going by (16 ms a step): the barrage replays every few seconds, so with frames
     * that move the clock (Robolectric's default) the main looper would never be idle.
     */
    static void settle(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(10);
        }
        assertTrue("timed out waiting", condition.call());
    }

    static void useToken(String token) {
        CacheData.getLoadCache(RuntimeEnvironment.getApplication()).edit().putString("token", token).commit();
    }

    Fragment page(int i) {
        CircleFragment circle = CircleFragment.Companion.oldInstance();
        return circle.getView() == null || circle.getFragments().size() <= i ? null : circle.getFragments().get(i);
    }

    /** The list holds the items and shows the first one's text. */
    static boolean shows(View root, int listId, JSONArray items) throws Exception {
        List<View> rows = rows(root, listId);
        return count(root, listId) == items.length() && !rows.isEmpty()
            && text(rows.get(0), R.id.tv_content).equals(items.getJSONObject(0).getString("content"));
    }

    static int count(View root, int listId) {
        RecyclerView list = root.findViewById(listId);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    static List<View> rows(View root, int listId) {
        ViewGroup list = root.findViewById(listId);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(list.getChildAt(i));
        }
        return out;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String clip() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip() == null ? null : String.valueOf(cm.getPrimaryClip().getItemAt(0).getText());
    }

    /** The poster the share saved after start: the 750x1072 PNG in the app's picture folder. */
    static Bitmap poster(long start) throws Exception {
        File[] files = new File(UrlBean.INSTANCE.getTEMP_DIR()).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].lastModified() >= start) {
                try (InputStream in = new FileInputStream(files[i])) {
                    Bitmap b = BitmapFactory.decodeStream(in);
                    if (b != null && b.getWidth() == 750 && b.getHeight() == 1072) {
                        return b;
                    }
                }
            }
        }
        return null;
    }

    static JSONArray picked(String search) throws Exception {
        return get("/v4/taoke/jingxuan?page=1&orderBy=show_at&sortedBy=desc&token=" + TOKEN + "&search=" + search)
            .getJSONObject("data").getJSONArray("data");
    }

    static JSONObject get(String path) throws Exception {
        URL url = new URL(System.getProperty("yungougou.server") + path);
        try (InputStream in = url.openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next());
        }
    }
}
