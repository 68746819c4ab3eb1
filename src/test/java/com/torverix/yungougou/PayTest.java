package com.torverix.yungougou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.torverix.yungougou.ui.PayActivity;
import com.torverix.yungougou.ui.TKApplication;
import com.torverix.yungougou.wxapi.WXPayEntryActivity;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** J22: choosing a membership period orders it (WECHAT_PAY) and hands it to WeChat; billing is not rebuilt, so it ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends AppTest {

    static String level(String token) throws Exception {
        try (InputStream in = new URL(System.getProperty("yungougou.server") + "/v4/user?token=" + token).openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("data").getJSONObject("data").get("level").toString();
        }
    }

    @Test
    public void payAttemptEndsUnpaid() throws Exception {
        loginAs("seed-token-lisi", "13800000002", "2");
        String before = level("seed-token-lisi");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("id", "2")
            .putExtra("month", "19.90").putExtra("quarter", "49.90").putExtra("year", "168.00").putExtra("forever", "398.00");
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        pay.findViewById(R.id.tv_pay).performClick();
        assertEquals("请选择你的充值金额", ShadowToast.getTextOfLatestToast());

        // WeChat is not installed here: this api takes the request in its place
        List<BaseReq> sent = new ArrayList<>();
        IWXAPI wechat = TKApplication.api;
        TKApplication.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class}, (p, m, args) -> {
            if (m.getName().equals("sendReq")) {
                sent.add((BaseReq) args[0]);
            }
            return m.getReturnType() == boolean.class ? Boolean.FALSE : m.getReturnType() == int.class ? 0 : null;
        });
        try {
            pay.findViewById(R.id.rl_month).performClick();
            pay.findViewById(R.id.tv_pay).performClick();
            waitFor(() -> !sent.isEmpty());
        } finally {
            TKApplication.api = wechat;
        }
        PayReq req = (PayReq) sent.get(0);
        assertTrue(req.prepayId.startsWith("wx"));
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals(32, req.sign.length());

        // WeChat reports the payment as failed to its entry screen, which tells the pay screen
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = -1;
        resp.prepayId = req.prepayId;
        entry.onResp(resp);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(entry.isFinishing());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        assertEquals(before, level("seed-token-lisi"));
    }
}
