package com.torverix.yungougou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.landatix.baicai.dialogs.EditTokenDialog;
import com.torverix.yungougou.adapter.MyFansAdapter;
import com.torverix.yungougou.adapter.PosterAdapter;
import com.torverix.yungougou.bean.InvitePosterBean;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.dialogs.InvitationShareDialog;
import com.torverix.yungougou.fragment.FragmentNoLogin;
import com.torverix.yungougou.fragment.fragmentMineh;
import com.torverix.yungougou.utils.CacheData;
import com.torverix.yungougou.ui.IncomesActivityh;
import com.torverix.yungougou.ui.LoginActivity;
import com.torverix.yungougou.ui.MainActivity;
import com.torverix.yungougou.ui.MyFansActivity;
import com.torverix.yungougou.ui.MyFansItemActivity;
import com.torverix.yungougou.ui.WithdrawalActivityh;
import com.torverix.yungougou.views.InvitationView;
import com.torverix.yungougou.views.SubmitOrderView;
import com.torverix.yungougou.views.TeamViewh;
import com.torverix.yungougou.views.orderViewh;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J12 mine tab, J14 team and fans, J15 invitation posters: logged in, on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MineTest extends AppTest {

    /** The stand-in's reply to a GET of path, as the given user. */
    static JSONObject reply(String path, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("yungougou.server") + "/v4/" + path).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    static JSONObject api(String path, String token) throws Exception {
        return reply(path, token).getJSONObject("data");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static Intent next() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The list inside an EasyRecyclerView. */
    static RecyclerView recycler(View easy) {
        android.view.ViewGroup swipe = (android.view.ViewGroup) ((android.view.ViewGroup) easy).getChildAt(0);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) swipe.getChildAt(i);
            }
        }
        throw new AssertionError("no list");
    }

    static <T extends Activity> T open(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }


    @Test
    public void mineTabShowsTheStandInFiguresAndOpensEachEntry() throws Exception {
        loginAs("seed-token-zhangsan", "13800000001", "1");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
        try {
            // as the app starts, then its mine tab
            c.setup().get().findViewById(R.id.tab05).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View v = fragmentMineh.oldInstance().getView();
            assertTrue(v.isShown());
            JSONObject data = api("user/statistics", "seed-token-zhangsan");
            JSONObject user = data.getJSONObject("user").getJSONObject("data");
            JSONObject chart = data.getJSONObject("chart");
            TextView nickname = v.findViewById(R.id.tv_nickname);
            waitFor(() -> nickname.getText().toString().equals(user.getString("nickname")));
            waitFor(() -> text(v, R.id.textView97).equals(chart.getString("today")));
            assertEquals(user.getString("invite_code"), text(v, R.id.textView24));
            assertEquals(user.getString("credit1"), text(v, R.id.textView27));
            assertEquals(user.getJSONObject("level").getString("name"), text(v, R.id.textView22));
            assertFalse(CacheData.getLoadCache(RuntimeEnvironment.getApplication()).getBoolean("yun_ying_shang", true)); // a 超级会员
            assertEquals(chart.getString("yesterday"), text(v, R.id.textView98));
            assertEquals(chart.getString("month"), text(v, R.id.textView99));
            assertEquals(chart.getString("lastMonthCommission"), text(v, R.id.textView100));
            // people count, one digit a box, ones place first
            String count = String.valueOf(reply("system/people", "").getInt("data"));
            int[] digits = {R.id.tv_sma2, R.id.tv_sma1, R.id.tv_handle, R.id.tv_gewan};
            waitFor(() -> text(v, digits[0]).equals(count.substring(count.length() - 1)));
            for (int i = 0; i < count.length(); i++) {
                assertEquals(String.valueOf(count.charAt(count.length() - 1 - i)), text(v, digits[i]));
            }
            // copy the invite code
            v.findViewById(R.id.textView25).performClick();
            ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals(user.getString("invite_code"), cm.getPrimaryClip().getItemAt(0).getText().toString());
            // each entry opens its screen
            Object[][] entries = {{R.id.frameLayout, IncomesActivityh.class}, {R.id.ll_indent_me, orderViewh.class},
                {R.id.ll05, orderViewh.class}, {R.id.ll_my_team, TeamViewh.class}, {R.id.share_me, InvitationView.class},
                {R.id.ll_findOrder, SubmitOrderView.class}, {R.id.textView30, WithdrawalActivityh.class}};
            next();
            for (Object[] e : entries) {
                v.findViewById((Integer) e[0]).performClick();
                assertEquals(((Class<?>) e[1]).getName(), next().getComponent().getClassName());
            }
            for (int id : new int[]{R.id.tv_settings, R.id.tv_msg, R.id.rl_novice, R.id.rl2, R.id.rl3, R.id.rl4, R.id.qiandao_ll, R.id.lx_ll}) {
                v.findViewById(id).performClick();
                assertTrue(next() != null);
            }
            // a custom invite code: refused when empty or taken, else set (then the seed code again)
            v.findViewById(R.id.rl_custom_token).performClick();
            EditTokenDialog d = (EditTokenDialog) ShadowDialog.getLatestDialog();
            EditText input = d.findViewById(R.id.et_input);
            for (String[] refused : new String[][]{{"", "邀请码不能为空"}, {"YUNGOU", "该邀请码已被占用"}}) {
                input.setText(refused[0]);
                d.findViewById(R.id.btn_update).performClick();
                waitFor(() -> refused[1].equals(ShadowToast.getTextOfLatestToast()));
                assertTrue(d.isShowing());
            }
            for (String code : new String[]{"ZHANGSAN3", "ZHANG3"}) {
                if (!d.isShowing()) {
                    v.findViewById(R.id.rl_custom_token).performClick();
                }
                input.setText(code);
                d.findViewById(R.id.btn_update).performClick();
                waitFor(() -> !d.isShowing());
                assertEquals(code, api("user/statistics", "seed-token-zhangsan").getJSONObject("user").getJSONObject("data").getString("invite_code"));
            }
            // logged out, the mine tab leads to the login screen
            CacheData.getLoadCache(RuntimeEnvironment.getApplication()).edit().remove("token").commit();
            c.pause().resume();
            View noLogin = FragmentNoLogin.Companion.oldInstance().getView();
            assertTrue(noLogin.isShown());
            noLogin.findViewById(R.id.imageView9).performClick();
            assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        } finally {
            c.pause().stop().destroy();
        }
    }

    @Test
    public void teamCountsThenFansSearchAndAFansOwnFans() throws Exception {
        loginAs("seed-token-zhangsan", "13800000001", "1");
        TeamViewh team = open(TeamViewh.class, TeamViewh.Companion.newIntent(RuntimeEnvironment.getApplication()));
        JSONObject t = api("user/group", "seed-token-zhangsan");
        waitFor(() -> text(team, R.id.textView117).equals(t.getJSONObject("inviter").getString("nickname")));
        assertEquals("(邀请码：" + t.getJSONObject("inviter").getString("invite_code") + ")", text(team, R.id.textView118));
        int[] ids = {R.id.textView107, R.id.textView108, R.id.textView109, R.id.textView110, R.id.textView113};
        String[] keys = {"groupSum", "member", "inviterToday", "groupToday", "inviterMonth"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(t.getInt(keys[i]) + "人", text(team, ids[i]));
        }
        team.findViewById(R.id.frameLayout1).performClick();
        MyFansActivity fans = open(MyFansActivity.class, next());
        RecyclerView list = recycler(fans.findViewById(R.id.recyclerView));
        MyFansAdapter adapter = (MyFansAdapter) list.getAdapter();
        JSONArray direct = api("user/friends?level=1", "seed-token-zhangsan").getJSONArray("data");
        waitFor(() -> adapter.getCount() == direct.length() && direct.length() > 1);
        assertEquals("团队人数: " + direct.length(), text(fans, R.id.tv_fans_num));
        // search by phone finds that fan only
        EditText phone = fans.findViewById(R.id.et_phone);
        phone.setText("13800000004");
        phone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        phone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> adapter.getCount() == 1);
        assertEquals("赵六", adapter.getItem(0).getNickname());
        // the search's next page keeps its phone: its fans only, and its count
        int found = api("user/friends?level=1&phone=138000000", "seed-token-zhangsan").getJSONObject("meta").getInt("total");
        phone.setText("138000000");
        phone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> {
            list.measure(0, 0); // laid out, the footer asks for more
            list.layout(0, 0, 1080, 1920);
            return adapter.getCount() > 1 && adapter.getItemCount() == adapter.getCount();
        });
        assertEquals(found, adapter.getCount());
        assertEquals("团队人数: " + found, text(fans, R.id.tv_fans_num));
        // a fan's own fans
        phone.setText("13800000002");
        phone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> adapter.getCount() == 1 && "李四".equals(adapter.getItem(0).getNickname()));
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        MyFansItemActivity item = open(MyFansItemActivity.class, next());
        assertEquals("李四", text(item, R.id.tv_title));
        MyFansAdapter itemAdapter = (MyFansAdapter) recycler(item.findViewById(R.id.recyclerView)).getAdapter();
        JSONArray ofLisi = api("user/friends?level=1&inviter_id=3", "seed-token-zhangsan").getJSONArray("data");
        waitFor(() -> itemAdapter.getCount() == ofLisi.length() && ofLisi.length() > 0);
        assertEquals(ofLisi.getJSONObject(0).getString("nickname"), itemAdapter.getItem(0).getNickname());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savedPosterCarriesTheInviteCodeAndAQrOfTheInviteUrl() throws Exception {
        loginAs("seed-token-zhangsan", "13800000001", "1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the invite code as the mine tab leaves it
        CacheData.getLoadCache(RuntimeEnvironment.getApplication()).edit().putString("Invite_code", "ZHANG3").commit();
        InvitationView inv = open(InvitationView.class, new Intent(RuntimeEnvironment.getApplication(), InvitationView.class));
        assertEquals("ZHANG3", text(inv, R.id.tv_copy_1));
        JSONObject tpl = api("taoke/qrcode/template", "seed-token-zhangsan");
        PosterAdapter posters = (PosterAdapter) ((RecyclerView) inv.findViewById(R.id.rlvPosterView)).getAdapter();
        waitFor(() -> posters.getCount() == tpl.getJSONArray("template").length());
        // a tap picks a poster and reports it; picking the first again reports that one
        List<PosterAdapter.SimpleItem> told = new ArrayList<>();
        posters.setMOnClickListener(told::add);
        RecyclerView rv = inv.findViewById(R.id.rlvPosterView);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 600);
        rv.getChildAt(1).performClick();
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 600);
        rv.getChildAt(0).performClick();
        assertEquals(Arrays.asList(posters.getItem(1), posters.getItem(0)), told);
        assertTrue(posters.getItem(0).getChecked() && !posters.getItem(1).getChecked());
        // a template picture that fails to load is left out, the others still come
        inv.getPresenter().execute(java.util.Arrays.asList(
            new InvitePosterBean(System.getProperty("yungougou.server") + "/gone/invite.png", "ZHANG3", tpl.getString("url")),
            new InvitePosterBean(tpl.getJSONArray("template").getString(0), "ZHANG3", tpl.getString("url"))));
        waitFor(() -> posters.getCount() == tpl.getJSONArray("template").length() + 1);
        inv.findViewById(R.id.copy_url).performClick();
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ZHANG3", cm.getPrimaryClip().getItemAt(0).getText().toString());
        // share, then save the chosen poster
        inv.findViewById(R.id.share).performClick();
        InvitationShareDialog d = (InvitationShareDialog) ShadowDialog.getLatestDialog();
        File dir = new File(UrlBean.INSTANCE.getTEMP_DIR());
        d.findViewById(R.id.tv_share_save).performClick();
        waitFor(() -> !d.isShowing());
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(saved[0]);
        int w = img.getWidth(), h = img.getHeight();
        String qr = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
            new RGBLuminanceSource(w, h, img.getRGB(0, 0, w, h, null, 0, w))))).getText();
        assertEquals(tpl.getString("url"), qr);
        assertTrue(qr.contains("ZHANG3"));
    }
}
