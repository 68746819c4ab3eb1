package com.torverix.yungougou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.torverix.yungougou.ui.ExplainDetailActivity;
import com.torverix.yungougou.ui.GoodsDetailActivity;
import com.torverix.yungougou.ui.MainActivity;
import com.torverix.yungougou.ui.MessageActivity;
import com.torverix.yungougou.ui.MyCollectionActivity;
import com.torverix.yungougou.ui.ServiceActivity;
import com.torverix.yungougou.ui.SettingActivity;
import com.torverix.yungougou.ui.WithdrawalActivityh;
import com.torverix.yungougou.utils.CacheData;
import com.torverix.yungougou.utils.DetailBean;
import com.torverix.yungougou.views.WithdrawalDetailActivityh;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Mine tab's account screens: withdrawal and its log, settings (cache, log out), messages, service, favourites. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void withdrawalWithSmsCodeLowersBalanceAndShowsInLog() throws Exception {
        loginAs("seed-token-zhaoliu", "13800000004", "2");
        WithdrawalActivityh a = Robolectric.buildActivity(WithdrawalActivityh.class,
            WithdrawalActivityh.Companion.newIntent(app)).setup().get();
        TextView balance = a.findViewById(R.id.textView52);
        EditText amount = a.findViewById(R.id.editText3);
        waitFor(() -> !"0.00".equals(balance.getText().toString()) && amount.getHint() != null);
        assertEquals("最小提现金额10元", amount.getHint().toString());
        assertEquals("13800000004", ((TextView) a.findViewById(R.id.ed_phone)).getText().toString());
        double before = Double.parseDouble(balance.getText().toString());

        TextView sendCode = a.findViewById(R.id.textView82);
        sendCode.performClick();
        waitFor(() -> "验证码已发送".equals(toast()));
        assertFalse(sendCode.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("60秒后重试", sendCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒后重试", sendCode.getText().toString());

        ((EditText) a.findViewById(R.id.editText)).setText("赵六");
        amount.setText("5");
        a.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "最小提现金额10元".equals(toast()));
        amount.setText("10");
        a.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "提现申请已提交，等待审核".equals(toast()));

        WithdrawalActivityh again = Robolectric.buildActivity(WithdrawalActivityh.class,
            WithdrawalActivityh.Companion.newIntent(app)).setup().get();
        TextView balance2 = again.findViewById(R.id.textView52);
        waitFor(() -> !"0.00".equals(balance2.getText().toString()));
        assertEquals(String.format("%.2f", before - 10), balance2.getText().toString());

        again.findViewById(R.id.iv_title_right).performClick();
        Intent log = shadowOf(again).getNextStartedActivity();
        assertEquals(WithdrawalDetailActivityh.class.getName(), log.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(WithdrawalDetailActivityh.class, log).setup().get();
        View row = firstRow(detail.findViewById(R.id.recyclerView));
        assertEquals("10.00", ((TextView) row.findViewById(R.id.textView87)).getText().toString());
        assertEquals("审核中", ((TextView) row.findViewById(R.id.textView88)).getText().toString());

        again.findViewById(R.id.ExplainDetail_LinearLayout).performClick();
        Intent explain = shadowOf(again).getNextStartedActivity();
        assertEquals(ExplainDetailActivity.class.getName(), explain.getComponent().getClassName());
        Robolectric.buildActivity(ExplainDetailActivity.class, explain).setup();
    }

    @Test
    public void withdrawalFormRefusesBlankNameAndShortPhone() throws Exception {
        // without the user's figures (a refused login) and with a lone "." as amount, a submit is checked like any (it crashed)
        loginAs("no-such-token", "13800000003", "3");
        WithdrawalActivityh gone = Robolectric.buildActivity(WithdrawalActivityh.class,
            WithdrawalActivityh.Companion.newIntent(app)).setup().get();
        waitFor(() -> shadowOf(app).getNextStartedActivity() != null);
        ((EditText) gone.findViewById(R.id.editText3)).setText(".");
        gone.findViewById(R.id.btn_submit).performClick();
        assertEquals("真实姓名不能为空!", ShadowToast.getTextOfLatestToast());
        loginAs("seed-token-wangwu", "13800000003", "3");
        WithdrawalActivityh a = Robolectric.buildActivity(WithdrawalActivityh.class,
            WithdrawalActivityh.Companion.newIntent(app)).setup().get();
        EditText amount = a.findViewById(R.id.editText3);
        waitFor(() -> amount.getHint() != null && !"0.00".equals(((TextView) a.findViewById(R.id.textView52)).getText().toString()));
        EditText name = a.findViewById(R.id.editText);
        EditText phone = a.findViewById(R.id.ed_phone);
        amount.setText("10");
        name.setText(" ");
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("真实姓名不能为空!", toast());
        name.setText("王五");
        phone.setText("1380000");
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("手机号码格式错误!", toast());
    }

    @Test
    public void settingsShowAndClearCacheThenLogOut() throws Exception {
        String token = new JSONObject(call("POST", "/v4/auth/login", "phone=13800000003&password=123456"))
            .getJSONObject("data").getString("access_token");
        loginAs(token, "13800000003", "3");
        File junk = new File(app.getCacheDir(), "junk.bin");
        java.nio.file.Files.write(junk.toPath(), new byte[3 * 1024 * 1024]);
        // Glide's image cache, which Glide clears on its own thread while the settings clear it too
        File images = new File(app.getCacheDir(), "image_manager_disk_cache");
        images.mkdirs();
        for (int i = 0; i < 1000; i++) {
            java.nio.file.Files.write(new File(images, i + ".0").toPath(), new byte[8]);
        }
        com.bumptech.glide.Glide.get(app);
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class, SettingActivity.newIntent(app)).setup().get();
        TextView size = a.findViewById(R.id.tv_cache_size);
        assertEquals("3.0M", size.getText().toString());
        a.findViewById(R.id.rl_cache).performClick();
        assertEquals("Clear Finish", toast());
        assertEquals("0.0M", size.getText().toString());
        assertFalse(junk.exists());

        a.findViewById(R.id.tv_out_app).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_commom_confirm).performClick();
        waitFor(() -> "".equals(CacheData.getToken(a)));
        assertFalse(CacheData.isLogin(a));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(4002, new JSONObject(call("GET", "/v4/user?token=" + token, null)).getInt("code"));
    }

    @Test
    public void messagesListTheStandInsNotifications() throws Exception {
        loginAs("seed-token-wangwu", "13800000003", "3");
        Activity a = Robolectric.buildActivity(MessageActivity.class, MessageActivity.newIntent(app)).setup().get();
        RecyclerView list = a.findViewById(R.id.rv_msg);
        firstRow(list);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_item_msg_title)).getText()).append('|');
        }
        assertTrue(titles.toString(), titles.toString().endsWith("提现时间调整|欢迎使用云购购|"));
    }

    @Test
    public void serviceShowsPassedWechatOrFetchesItFromTheServer() throws Exception {
        loginAs("seed-token-wangwu", "13800000003", "3");
        Activity passed = Robolectric.buildActivity(ServiceActivity.class,
            ServiceActivity.newIntent(app, "kf_passed", "http://127.0.0.1/img/qr.png")).setup().get();
        assertEquals("客服微信: kf_passed", ((TextView) passed.findViewById(R.id.tv_service_wechat)).getText().toString());
        passed.findViewById(R.id.tv_service_copy).performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("kf_passed", clip.getPrimaryClip().getItemAt(0).getText().toString());

        Activity home = Robolectric.buildActivity(ServiceActivity.class, new Intent(app, ServiceActivity.class)).setup().get();
        TextView wechat = home.findViewById(R.id.tv_service_wechat);
        waitFor(() -> wechat.getText().toString().startsWith("客服微信: "));
        assertEquals("客服微信: yungougou_kf", wechat.getText().toString());
    }

    @Test
    public void favouritesListTheUsersGoodsAndOpenTheGoodsPage() throws Exception {
        loginAs("seed-token-wangwu", "13800000003", "3");
        call("POST", "/v4/taoke/favourite", "token=seed-token-wangwu&item_id=600100000002");
        Activity a = Robolectric.buildActivity(MyCollectionActivity.class, MyCollectionActivity.newIntent(app)).setup().get();
        View row = firstRow(a.findViewById(R.id.rv_collect));
        assertEquals("纯棉短袖T恤女宽松百搭白色上衣ins潮", ((TextView) row.findViewById(R.id.textView134)).getText().toString());
        row.performClick();
        Intent goods = shadowOf(a).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("600100000002", ((DetailBean) goods.getSerializableExtra("bean")).getItemId());
    }

    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the first row of the list in view, laying it out the way a frame does. */
    private static View firstRow(View view) throws Exception {
        RecyclerView list = recycler(view);
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 5000);
            return list.getChildCount() > 0;
        });
        return list.getChildAt(0);
    }

    private static RecyclerView recycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        } else if (!(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            RecyclerView found = recycler(group.getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A request to the server stand-in, as a test's own set-up or check. */
    static String call(String method, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("yungougou.server") + path).openConnection();
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
