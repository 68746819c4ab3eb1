package com.torverix.yungougou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.zxing.BinaryBitmap;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.torverix.yungougou.bean.SharedImageBean;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.dialogs.DialogRelationAuth;
import com.torverix.yungougou.ui.BindInvitActivity;
import com.torverix.yungougou.ui.C_CNXHActivity;
import com.torverix.yungougou.ui.GoodsDetailActivity;
import com.torverix.yungougou.ui.GoodsSharedActivity;
import com.torverix.yungougou.ui.GoodsWebViewActivity;
import com.torverix.yungougou.ui.LoginActivity;
import com.torverix.yungougou.utils.DetailBean;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J4 goods page and J5 goods share, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest extends AppTest {

    /** A reply of the server stand-in, read directly (the expectations come from it). */
    static JSONObject server(String pathAndQuery) throws Exception {
        try (InputStream in = new URL(System.getProperty("yungougou.server") + pathAndQuery).openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    static JSONObject detail(String itemId, String token) throws Exception {
        return server("/v4/taoke/coupon/detail?itemid=" + itemId + "&token=" + token).getJSONObject("data");
    }

    /** Opens the goods page the way the lists do and waits for its detail. */
    static GoodsDetailActivity open(String itemId, int type) throws Exception {
        DetailBean bean = new DetailBean();
        bean.setItemId(itemId);
        bean.setType(type);
        bean.setNonTb(type != 1);
        Context app = RuntimeEnvironment.getApplication();
        GoodsDetailActivity a = Robolectric.buildActivity(GoodsDetailActivity.class,
            GoodsDetailActivity.newIntent(app, bean)).setup().get();
        waitFor(() -> text(a, R.id.tv_goods_title).length() > 0 || ShadowDialog.getLatestDialog() != null);
        return a;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Intent next() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void goodsPageShowsEachItemAndItsShop() throws Exception {
        for (String id : new String[] {"600100000001", "600100000012"}) {
            JSONObject d = detail(id, "");
            GoodsDetailActivity a = open(id, 1);
            assertTrue(text(a, R.id.tv_goods_title).endsWith(d.getString("title")));
            assertEquals("￥" + d.getString("final_price"), text(a, R.id.tv_price));
            assertEquals("￥" + d.getString("price"), text(a, R.id.tv_sourcePrice));
            assertEquals(d.getInt("coupon_price") + "元优惠券", text(a, R.id.tv_coupon_price));
            assertEquals("使用期限:" + d.getString("start_time") + "--" + d.getString("end_time"), text(a, R.id.tv_time));
            waitFor(() -> text(a, R.id.shop_name).equals(d.getString("nick")));
            // 宝贝详情 shows the item's images, 进店逛逛 the seller's goods
            String desc = LinksTest.html(shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
            assertTrue(desc.contains(d.getJSONArray("images").getString(0)) && desc.contains(d.getJSONArray("images").getString(2)));
            a.findViewById(R.id.jump_into_shop).performClick();
            assertTrue(LinksTest.html(next().getStringExtra("auth_url")).contains(d.getString("title")));
            // the recommendations open their own goods page
            RecyclerView rv = a.findViewById(R.id.recycler_view);
            waitFor(() -> rv.getAdapter().getItemCount() > 0);
            rv.measure(0, 0);
            rv.layout(0, 0, 1080, 600);
            rv.getChildAt(0).performClick();
            Intent i = next();
            assertEquals(GoodsDetailActivity.class.getName(), i.getComponent().getClassName());
            String other = ((DetailBean) i.getSerializableExtra("bean")).getItemId();
            assertTrue(!other.equals(id) && !other.isEmpty());
        }
        // the older intent, with only the "id" and "type" extras, opens the same page
        String title = detail("600100000001", "").getString("title");
        GoodsDetailActivity old = Robolectric.buildActivity(GoodsDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
            GoodsDetailActivity.class).putExtra("id", "600100000001").putExtra("type", "1")).setup().get();
        waitFor(() -> text(old, R.id.tv_goods_title).endsWith(title));
    }

    @Test
    public void collectThenUncollectChangesTheFavourites() throws Exception {
        loginAs("seed-token-zhaoliu", "13800000004", "2");
        String id = "600100000009";
        GoodsDetailActivity a = open(id, 1);
        ImageView icon = a.findViewById(R.id.iv_collection);
        icon.performClick();
        waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.mipmap.detail_collect_pressed);
        assertTrue(favourites("seed-token-zhaoliu").contains("\"" + id + "\""));
        icon.performClick();
        waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.mipmap.detail_collect_normal);
        assertTrue(!favourites("seed-token-zhaoliu").contains("\"" + id + "\""));
    }

    static String favourites(String token) throws Exception {
        JSONArray rows = server("/v4/taoke/favourite?per_page=100&token=" + token).getJSONObject("data").getJSONArray("data");
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) {
            ids.append('"').append(rows.getJSONObject(i).getString("item_id")).append('"');
        }
        return ids.toString();
    }

    @Test
    public void getCouponRunsTheChecksInOrderThenOpensTheShop() throws Exception {
        // logged out: to login
        GoodsDetailActivity a = open("600100000002", 1);
        a.findViewById(R.id.tv_coupon_btn).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        // no inviter (and binding the phone skipped): bind one, which needs no phone
        loginAs("seed-token-nophone", "", "");
        a = open("600100000002", 1);
        a.findViewById(R.id.tv_coupon_btn).performClick();
        BindInvitActivity bind = Robolectric.buildActivity(BindInvitActivity.class, next()).setup().get();
        ((TextView) bind.findViewById(R.id.et_invite_code)).setText("ZHANG3");
        bind.findViewById(R.id.tv_bind_submit).performClick();
        waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        // Taobao not authorised: the relation dialog, whose cancel still opens the coupon
        loginAs("seed-token-lisi", "13800000002", "2");
        a = open("600100000002", 1);
        a.findViewById(R.id.tv_coupon_btn).performClick();
        DialogRelationAuth auth = (DialogRelationAuth) ShadowDialog.getLatestDialog();
        assertTrue(auth.isShowing());
        // authorised: the trade stand-in (no shop app here) is asked for the coupon
        loginAs("seed-token-zhangsan", "13800000001", "1");
        a = open("600100000002", 1);
        a.findViewById(R.id.tv_coupon_btn).performClick();
        assertEquals("唤端失败，失败模式为none", ShadowToast.getTextOfLatestToast());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        // PDD without its app: the coupon page in the app's web view
        a = open("300300000002", 3);
        a.findViewById(R.id.tv_coupon_btn).performClick();
        Intent web = next();
        assertEquals(GoodsWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(detail("300300000002", "").getJSONObject("coupon_link").getString("mobile_url"), web.getStringExtra("auth_url"));
    }

    @Test
    public void itemWithoutCouponOffersSimilarGoods() throws Exception {
        loginAs("seed-token-zhangsan", "13800000001", "1");
        GoodsDetailActivity a = open("600100000006", 1);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // without a detail, coupon, share and save banner do nothing
        for (int id : new int[] {R.id.ll_coupon, R.id.tv_coupon_btn, R.id.tv_share_btn, R.id.tv_save_banner}) {
            a.findViewById(id).performClick();
        }
        assertNull(next());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent i = next();
        assertEquals(C_CNXHActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("600100000006", i.getStringExtra("item_id"));
        C_CNXHActivity similar = Robolectric.buildActivity(C_CNXHActivity.class, i).setup().get();
        EasyRecyclerView list = similar.findViewById(R.id.easyRecyclerView);
        waitFor(() -> ((RecyclerArrayAdapter<?>) list.getAdapter()).getCount() > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareWritesAPosterWhoseQrIsTheShareUrl() throws Exception {
        loginAs("seed-token-zhangsan", "13800000001", "1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String id = "600100000004";
        GoodsDetailActivity a = open(id, 1);
        a.findViewById(R.id.tv_share_btn).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent i = next();
        assertEquals(GoodsSharedActivity.class.getName(), i.getComponent().getClassName());
        GoodsSharedActivity s = Robolectric.buildActivity(GoodsSharedActivity.class, i).setup().get();
        JSONObject share = detail(id, "seed-token-zhangsan").getJSONObject("share");
        // copy text: the comment
        s.findViewById(R.id.ll_goodsdetail_copy_text).performClick();
        ClipboardManager cm = (ClipboardManager) s.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(share.getString("comment"), cm.getPrimaryClip().getItemAt(0).getText().toString());
        // share to WeChat: the poster is written first
        File dir = new File(UrlBean.INSTANCE.getTEMP_DIR());
        s.findViewById(R.id.ll_goodsdetail_share_wechat).performClick();
        waitFor(() -> dir.listFiles() != null && dir.listFiles().length > 0);
        File poster = dir.listFiles()[0];
        waitFor(() -> {
            try {
                return ImageIO.read(poster) != null;
            } catch (java.io.IOException stillWriting) {
                return false;
            }
        });
        assertEquals(share.getString("url"), qr(ImageIO.read(poster)));
        // the third image ticked, then the poster unticked: the third image stays chosen
        List<List<SharedImageBean>> told = new ArrayList<>();
        s.getAdapter().setOnClickListener(told::add);
        RecyclerView pics = s.findViewById(R.id.rv_goods_img);
        pics.measure(0, 0);
        pics.layout(0, 0, 1080, 400);
        pics.getChildAt(2).findViewById(R.id.iv_check).performClick();
        pics.getChildAt(0).findViewById(R.id.iv_check).performClick();
        assertEquals(Arrays.asList(s.getImages().get(2)), told.get(1));
        // saving only an image that cannot be downloaded says it failed
        i.putStringArrayListExtra("array", new ArrayList<>(Arrays.asList(i.getStringArrayListExtra("array").get(0),
            System.getProperty("yungougou.server") + "/gone/missing.png")));
        GoodsSharedActivity s2 = Robolectric.buildActivity(GoodsSharedActivity.class, i).setup().get();
        RecyclerView rv = s2.findViewById(R.id.rv_goods_img);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 600);
        rv.getChildAt(1).findViewById(R.id.iv_check).performClick();
        rv.getChildAt(0).findViewById(R.id.iv_check).performClick();
        ShadowToast.reset();
        s2.findViewById(R.id.ll_share_save_pic).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveBannerPutsTheServersPosterInTheGallery() throws Exception {
        loginAs("seed-token-zhangsan", "13800000001", "1");
        GoodsDetailActivity a = open("600100000004", 1);
        // the gallery has no provider here: its first new image's bytes are caught instead
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        shadowOf(a.getContentResolver()).registerOutputStream(
            Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), saved);
        a.findViewById(R.id.tv_save_banner).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
        assertNotNull(ImageIO.read(new ByteArrayInputStream(saved.toByteArray())));
    }

    static String qr(BufferedImage img) throws Exception {
        int w = img.getWidth(), h = img.getHeight();
        int[] px = img.getRGB(0, 0, w, h, null, 0, w);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))),
            Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
    }
}
