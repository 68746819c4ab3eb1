package com.torverix.yungougou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.torverix.yungougou.ui.EarlyPunchActivity;
import com.torverix.yungougou.ui.GoodsWebViewActivity;
import com.torverix.yungougou.view.EarlyFalseDialog;
import com.torverix.yungougou.view.EarlySuccessDialog;
import com.torverix.yungougou.view.ShareDialog;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The early-rise challenge: join with a stake, then punch in on that morning. The stand-in's
 * punch window is its own rule; its clock is set through the System property "stubserver.now".
 */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest extends AppTest {

    @Test
    public void joinWithStakeThenPunchInChangesSignInfo() throws Exception {
        loginAs("seed-token-wangwu", "13800000003", "3");
        EarlyPunchActivity a = open();
        int joined = Integer.parseInt(text(a, R.id.iv_punch_bg_5));

        a.findViewById(R.id.tv_daka).performClick();
        Dialog stake = ShadowDialog.getLatestDialog();
        assertTrue(stake instanceof ShareDialog);
        stake.findViewById(R.id.ll_bt3).performClick();
        stake.findViewById(R.id.tv_button_early).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("余额不足"));

        a.findViewById(R.id.tv_daka).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_button_early).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("参与成功"));
        Matcher day = Pattern.compile("\\d{4}-\\d{2}-\\d{2}").matcher(ShadowToast.getTextOfLatestToast());
        assertTrue(day.find());
        EarlyPunchActivity after = open();
        assertEquals(String.valueOf(joined + 1), text(after, R.id.iv_punch_bg_5));
        assertEquals("已经参与", text(after, R.id.tv_daka));

        System.setProperty("stubserver.now", day.group() + "T06:00");
        try {
            EarlyPunchActivity morning = open();
            int success = Integer.parseInt(text(morning, R.id.textView1));
            morning.findViewById(R.id.tv_daka).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof EarlySuccessDialog);
            assertEquals(String.valueOf(success + 1), text(open(), R.id.textView1));

            morning.findViewById(R.id.tv_daka).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof EarlyFalseDialog);
        } finally {
            System.clearProperty("stubserver.now");
        }
    }

    @Test
    public void rulesAndDetailOpenAsWebPages() throws Exception {
        loginAs("seed-token-wangwu", "13800000003", "3");
        EarlyPunchActivity a = open();
        a.findViewById(R.id.iv_punch_bg_7).performClick();
        Intent rules = shadowOf(a).getNextStartedActivity();
        assertEquals(GoodsWebViewActivity.class.getName(), rules.getComponent().getClassName());
        a.findViewById(R.id.tv_cat).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(GoodsWebViewActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getExtras().toString().contains("seed-token-wangwu"));
        assertTrue(LinksTest.html(rules.getStringExtra("auth_url")).contains("早起挑战"));
        assertTrue(LinksTest.html(detail.getStringExtra("auth_url")).contains("早起挑战"));
    }

    /** Opens the screen the way the mine page does and waits for SIGN_INFO. */
    private static EarlyPunchActivity open() throws Exception {
        EarlyPunchActivity a = Robolectric.buildActivity(EarlyPunchActivity.class,
            EarlyPunchActivity.Companion.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        waitFor(() -> a.findViewById(R.id.user_collection).getVisibility() == View.VISIBLE);
        return a;
    }

    private static String text(EarlyPunchActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
