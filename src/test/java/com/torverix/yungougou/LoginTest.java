package com.torverix.yungougou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.fragment.fragmentMineh;
import com.torverix.yungougou.network.IReceivedListener;
import com.torverix.yungougou.ui.BindInvitActivity;
import com.torverix.yungougou.ui.ForgetPasswordActivity;
import com.torverix.yungougou.ui.LoginActivity;
import com.torverix.yungougou.ui.LoginPhoneActivity;
import com.torverix.yungougou.ui.MainActivity;
import com.torverix.yungougou.ui.PartnerFaqActivity;
import com.torverix.yungougou.ui.RegisterActivity;
import com.torverix.yungougou.utils.CacheData;
import com.torverix.yungougou.wxapi.Constants;
import com.torverix.yungougou.wxapi.WXEntryActivity;
import com.valravel.soft.tbkcommon.network.HttpRequest;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J10 log in (WeChat, phone, forgotten password, agreement) and J11 bind (phone, inviter, Router's codes). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

    private static SharedPreferences prefs() {
        return CacheData.getLoadCache(RuntimeEnvironment.getApplication());
    }

    private static Intent waitStarted() throws Exception {
        Intent[] got = new Intent[1];
        waitFor(() -> (got[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return got[0];
    }

    private static <T extends Activity> T open(Intent started, Class<T> type) {
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The auth answer as WeChat hands it to the app: SendAuth.Resp's bundle with the SDK's checksum. */
    private static Intent wechatAuth(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = "wechat_sdk_demo_test";
        Bundle b = new Bundle();
        resp.toBundle(b);
        String content = "weixin://sendresp?appid=" + Constants.APP_ID;
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(b)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", Build.SDK_INT).putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", a.a(content, Build.SDK_INT, "com.tencent.mm"));
    }

    /** Runs action and returns what the stand-in prints until it has printed until. */
    private static String printed(Runnable action, Pattern until) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                seen.write(b);
                out.write(b);
            }
        }, true, "UTF-8"));
        try {
            action.run();
            waitFor(() -> until.matcher(seen.toString("UTF-8")).find());
        } finally {
            System.setOut(out);
        }
        return seen.toString("UTF-8");
    }

    /** Clicks "send code" and reads the code the stand-in's SMS gateway prints for phone. */
    private static String sendCode(Activity a, String phone) throws Exception {
        Pattern sms = Pattern.compile("\\[sms\\] to " + phone + ": 验证码 (\\d{6})");
        String seen = printed(() -> {
            type(a, R.id.et_phone, phone);
            click(a, R.id.tv_send_code);
        }, sms);
        waitToast("发送成功");
        Matcher m = sms.matcher(seen);
        m.find();
        return m.group(1);
    }

    @Test
    public void newWechatUserBindsPhoneAndInviterAndIsLoggedIn() throws Exception {
        LoginActivity login = open(LoginActivity.newIntent(RuntimeEnvironment.getApplication()), LoginActivity.class);
        click(login, R.id.iv_xieyi);
        click(login, R.id.tv_login);
        assertEquals("请先同意用户协议!", ShadowToast.getTextOfLatestToast());
        click(login, R.id.iv_xieyi);
        click(login, R.id.tv_login);
        // no WeChat app on this host: the SDK finds none, so WeChat's answer comes as it would after the request
        assertEquals("你还没有安装微信，请安装合适版本的微信", ShadowToast.getTextOfLatestToast());
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, wechatAuth("c" + System.nanoTime())).setup().get();
        assertTrue(wx.isFinishing());
        Intent started = waitStarted();
        assertEquals(1, started.getIntExtra("flag", 0));
        RegisterActivity reg = open(started, RegisterActivity.class);
        assertTrue(login.isFinishing() && !prefs().getString("token", "").isEmpty());
        assertFalse(prefs().getString("wx_name", "").isEmpty());
        assertEquals(0, prefs().getInt("bind_phone", -1));

        type(reg, R.id.et_phone, "12345678901");
        click(reg, R.id.tv_send_code);
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000L);
        String code = sendCode(reg, phone);
        TextView countdown = reg.findViewById(R.id.tv_send_code);
        waitFor(() -> countdown.getText().toString().equals("59秒后重新获取"));
        type(reg, R.id.et_password, "secret88");
        type(reg, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        click(reg, R.id.tv_login);
        waitToast("验证码错误");
        type(reg, R.id.et_code, code);
        String sent = printed(() -> click(reg, R.id.tv_login), Pattern.compile("/v4/user/bind/mobile\\S* \\{"));
        // the password goes in the request's body, not in its address (it was in a GET query)
        assertTrue(sent, sent.contains("[stub] POST /v4/user/bind/mobile {"));
        BindInvitActivity bind = open(waitStarted(), BindInvitActivity.class);
        assertTrue(reg.isFinishing());
        assertEquals(phone, prefs().getString("phone", ""));

        type(bind, R.id.et_invite_code, "ZHANG3");
        click(bind, R.id.tv_bind_query);
        waitFor(() -> bind.findViewById(R.id.ll_bind_inviter).getVisibility() == View.VISIBLE);
        assertFalse(((TextView) bind.findViewById(R.id.tv_bind_inviter_name)).getText().toString().isEmpty());
        click(bind, R.id.tv_bind_submit);
        waitToast("绑定成功");
        assertTrue(bind.isFinishing());
        assertEquals(1, prefs().getInt("bind_inviter", 0));
        assertEquals("2", prefs().getString("inviter", ""));

        // back on the home screen the mine tab is the logged-in page
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tab05);
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            shown = f.isAdded() && !f.isHidden() ? f : shown;
        }
        assertTrue(shown instanceof fragmentMineh);
    }

    @Test
    public void moreSheetAndAgreementOpenTheirScreens() throws Exception {
        LoginActivity login = open(LoginActivity.newIntent(RuntimeEnvironment.getApplication()), LoginActivity.class);
        click(login, R.id.ll_more);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_login_phone).performClick();
        assertEquals(LoginPhoneActivity.class.getName(), waitStarted().getComponent().getClassName());
        click(login, R.id.ll_more);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_login_password).performClick();
        assertEquals(ForgetPasswordActivity.class.getName(), waitStarted().getComponent().getClassName());
        click(login, R.id.tv_xeyi);
        PartnerFaqActivity faq = open(waitStarted(), PartnerFaqActivity.class);
        TextView content = faq.findViewById(R.id.tv_faq_content);
        waitFor(() -> content.getText().toString().contains("注册即表示您同意本协议"));
        assertEquals("注册协议", ((TextView) faq.findViewById(R.id.tv_faq_title)).getText().toString());
    }

    @Test
    public void phoneLoginRefusesWrongPasswordAndRoutesByBinding() throws Exception {
        LoginPhoneActivity a = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
        type(a, R.id.et_phone, "13800000003");
        type(a, R.id.et_password, "654321");
        click(a, R.id.tv_login);
        waitToast("密码错误");
        type(a, R.id.et_password, "123456");
        click(a, R.id.tv_login);
        assertEquals(MainActivity.class.getName(), waitStarted().getComponent().getClassName());
        assertTrue(a.isFinishing() && !prefs().getString("token", "").isEmpty());
        assertEquals("3", prefs().getString("inviter", ""));

        LoginPhoneActivity b = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
        type(b, R.id.et_phone, "13800000006");
        type(b, R.id.et_password, "123456");
        click(b, R.id.tv_login);
        Intent started = waitStarted();
        assertEquals(BindInvitActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("flag", 0));
        assertEquals(0, prefs().getInt("bind_inviter", -1));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        ForgetPasswordActivity a = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        String code = sendCode(a, "13800000004");
        type(a, R.id.et_code, code);
        type(a, R.id.et_password, "123456");
        click(a, R.id.tv_login);
        waitToast("密码已重置，请登录");
        assertTrue(a.isFinishing());
    }

    @Test
    public void serverCodesLeadToLoginAndBindScreens() throws Exception {
        Robolectric.buildActivity(PartnerFaqActivity.class).setup();
        String[][] cases = {{"no-such-token", LoginActivity.class.getName()},
            {"seed-token-nophone", RegisterActivity.class.getName()},
            {"seed-token-noinviter", BindInvitActivity.class.getName()}};
        for (String[] c : cases) {
            prefs().edit().putString("token", c[0]).commit();
            Map<String, String> params = new HashMap<>();
            params.put("item_id", "1");
            HttpRequest.INSTANCE.BeginGet(UrlBean.INSTANCE.getGOODS_SHARE(), params, new IReceivedListener<String>() {
                @Override
                public void onSucceed(String result) {
                }

                @Override
                public void onFailed() {
                }
            });
            Intent started = waitStarted();
            assertEquals(c[1], started.getComponent().getClassName());
            if (c[1].equals(RegisterActivity.class.getName())) {
                // reached from a request (not straight after logging in), "暂不绑定" just closes the screen
                RegisterActivity reg = open(started, RegisterActivity.class);
                click(reg, R.id.tv_no_bind);
                assertTrue(reg.isFinishing() && shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);
            }
        }
    }
}
