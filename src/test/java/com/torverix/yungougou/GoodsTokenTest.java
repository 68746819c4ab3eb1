package com.torverix.yungougou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.torverix.yungougou.bean.ShareBean;
import com.torverix.yungougou.dialogs.ShareDialog;
import com.torverix.yungougou.service.MyService;
import com.torverix.yungougou.ui.ActivityShare;
import com.torverix.yungougou.ui.GoodsDetailActivity;
import com.torverix.yungougou.ui.MainActivity;
import com.torverix.yungougou.utils.DetailBean;
import com.torverix.yungougou.view.TTokenDialog;
import com.torverix.yungougou.view.TTokenSwapErrorDialog;
import java.awt.image.BufferedImage;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** J6 copied token (MainActivity's clipboard check, TTokenDialog, ActivityShare) and J21 MyService. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTokenTest extends AppTest {

    private static <T extends Dialog> T dialog(Class<T> kind) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (kind.isInstance(d) && d.isShowing()) {
                return kind.cast(d);
            }
        }
        return null;
    }

    /** Copies text, starts the app and lets its clipboard check (2 s after the start) run. */
    private static MainActivity startWithClipboard(String text) {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return a;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void copiedTokenOpensTheDialogForItsItem() throws Exception {
        loginAs("seed-token-wangwu", "13800000003", "3");
        JSONObject d = GoodsTest.detail("600100000005", "seed-token-wangwu");
        JSONObject share = d.getJSONObject("share");
        startWithClipboard("【" + d.getString("title") + "】复制这条信息 " + share.getString("kouling") + " 打开手机淘宝");
        waitFor(() -> dialog(TTokenDialog.class) != null);
        TTokenDialog t = dialog(TTokenDialog.class);
        assertEquals(d.getString("title"), ((TextView) t.findViewById(R.id.textView84)).getText().toString());
        assertEquals("￥" + d.getString("final_price"), ((TextView) t.findViewById(R.id.textView145)).getText().toString());
        // goods page of that item
        t.findViewById(R.id.button6).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("600100000005", ((DetailBean) page.getSerializableExtra("bean")).getItemId());
        assertTrue(!t.isShowing());
        // the share page of the same lookup: its QR is the share link, copy takes the text
        ShadowDialog.reset();
        startWithClipboard(share.getString("kouling"));
        waitFor(() -> dialog(TTokenDialog.class) != null);
        dialog(TTokenDialog.class).findViewById(R.id.button9).performClick();
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (i != null && !ActivityShare.class.getName().equals(i.getComponent().getClassName())) {
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(i);
        ShareBean bean = (ShareBean) i.getSerializableExtra("share");
        assertEquals("600100000005", bean.getItemId());
        ActivityShare s = Robolectric.buildActivity(ActivityShare.class, i).setup().get();
        assertEquals(d.getString("title"), ((TextView) s.findViewById(R.id.tv_title)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) s.findViewById(R.id.iv_qcode)).getDrawable()).getBitmap();
        BufferedImage img = new BufferedImage(qr.getWidth(), qr.getHeight(), BufferedImage.TYPE_INT_RGB);
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        img.setRGB(0, 0, qr.getWidth(), qr.getHeight(), px, 0, qr.getWidth());
        assertEquals(share.getString("url"), GoodsTest.qr(img));
        // a second image chosen, then the first one unticked: the second stays beside the main picture
        RecyclerView pics = s.findViewById(R.id.recyclerView);
        pics.measure(0, 0);
        pics.layout(0, 0, 1080, 400);
        pics.getChildAt(1).findViewById(R.id.iv_img).performClick();
        pics.getChildAt(0).findViewById(R.id.iv_img).performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.iv_image_2).getVisibility());
        s.findViewById(R.id.btn_copy).performClick();
        ClipboardManager cm = (ClipboardManager) s.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(share.getString("comment") + "的", cm.getPrimaryClip().getItemAt(0).getText().toString());
        // the second tab's save button saves; with storage refused, saving and the share sheet close
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        s.findViewById(R.id.btn2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View save = s.findViewById(R.id.btnSave);
        save.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        save.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(dialog(ProgressDialog.class));
        s.onRequestPermissionsResult(1, storage, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(dialog(ProgressDialog.class));
        s.findViewById(R.id.btnShare).performClick();
        dialog(ShareDialog.class).findViewById(R.id.tv_share_wechat).performClick();
        s.onRequestPermissionsResult(1, storage, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(dialog(ShareDialog.class));
        // granted, but with no camera folder here the picture cannot be written: the sheet closes too
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        s.findViewById(R.id.btnShare).performClick();
        dialog(ShareDialog.class).findViewById(R.id.tv_share_wechat).performClick();
        assertNull(dialog(ShareDialog.class));
    }

    @Test
    public void unknownCopiedTextShowsTheSwapError() throws Exception {
        startWithClipboard("没有这件商品的一段话");
        waitFor(() -> dialog(TTokenSwapErrorDialog.class) != null);
        TTokenSwapErrorDialog e = dialog(TTokenSwapErrorDialog.class);
        assertEquals("没有这件商品的一段话", ((TextView) e.findViewById(R.id.textView158)).getText().toString());
        assertTrue(dialog(TTokenDialog.class) == null);
    }

    @Test
    public void mainActivityStartsTheForegroundService() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        MyService service = Robolectric.buildService(MyService.class, started).create().startCommand(0, 1).get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertNotNull(n);
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        // its notification brings the app back
        assertEquals(MainActivity.class.getName(),
            shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // goods copied while the app is in the background show their dialog when it comes back
        main.pause().stop();
        JSONObject d = GoodsTest.detail("600100000002", "");
        ClipboardManager cm = (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, d.getString("title")));
        main.restart().resume();
        waitFor(() -> dialog(TTokenDialog.class) != null);
        assertEquals(d.getString("title"), ((TextView) dialog(TTokenDialog.class).findViewById(R.id.textView84)).getText().toString());
    }
}
