package com.torverix.yungougou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import com.torverix.yungougou.dialogs.DialogUpdate;
import com.torverix.yungougou.fragment.CircleFragment;
import com.torverix.yungougou.fragment.FragmentCrazyBuy;
import com.torverix.yungougou.fragment.FragmentMainHome;
import com.torverix.yungougou.fragment.FragmentNoLogin;
import com.torverix.yungougou.fragment.FragmentWebView;
import com.torverix.yungougou.fragment.fragmentMineh;
import com.torverix.yungougou.view.HomeImageDialog;
import com.torverix.yungougou.ui.GoodsWebViewActivity;
import com.torverix.yungougou.ui.LoginActivity;
import com.torverix.yungougou.ui.MainActivity;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** J1: the app starts on the home tab, the five tabs switch, and the update check offers newer versions. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    private MainActivity start() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the home tab posts its event once it has data: the welcome image hides
        waitFor(() -> a.findViewById(R.id.iv_welcome_img).getVisibility() == View.GONE);
        // the start's own request for the manifest's permissions (first start only)
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return a;
    }

    private static Fragment shown(MainActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    private static Intent click(MainActivity a, int tab) {
        a.findViewById(tab).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertShows(MainActivity a, int tab, Class<?> page) {
        Intent started = click(a, tab);
        assertEquals(null, started);
        Fragment f = shown(a);
        assertEquals(page, f == null ? null : f.getClass());
    }

    @Test
    public void loggedOutTabsAskForLogin() throws Exception {
        MainActivity a = start();
        assertTrue(shown(a) instanceof FragmentMainHome);
        assertEquals(View.VISIBLE, a.findViewById(R.id.navi_member).getVisibility());
        assertShows(a, R.id.tab02, FragmentCrazyBuy.class);
        assertEquals(LoginActivity.class.getName(), click(a, R.id.tab03).getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), click(a, R.id.tab04).getComponent().getClassName());
        assertShows(a, R.id.tab05, FragmentNoLogin.class);
        assertShows(a, R.id.tab01, FragmentMainHome.class);
        // the installed version is the stand-in's newest: no update dialog; the home ad shows and opens its page
        HomeImageDialog ad = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof DialogUpdate);
            ad = d instanceof HomeImageDialog ? (HomeImageDialog) d : ad;
        }
        ad.findViewById(R.id.iv_home_image).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GoodsWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(LinksTest.html(page.getStringExtra("auth_url")).contains("券后 ¥"));
    }

    @Test
    public void loggedInTabsShowTheirPages() throws Exception {
        loginAs("seed-token-lisi", "13800000002", "2");
        // the user allowed storage when asked (the circle page asks again while the start's request is open)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity a = start();
        assertShows(a, R.id.tab03, FragmentWebView.class);
        assertShows(a, R.id.tab05, fragmentMineh.class);
        assertShows(a, R.id.tab02, FragmentCrazyBuy.class);
        // the circle page's barrage replays for ever: from here frames must not move the clock
        ShadowChoreographer.setPaused(true);
        assertShows(a, R.id.tab04, CircleFragment.class);
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        // an older build is installed than the stand-in's version record
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
            .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 0;
        MainActivity a = start();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogUpdate);
        DialogUpdate d = (DialogUpdate) ShadowDialog.getLatestDialog();
        assertFalse(((TextView) d.findViewById(R.id.tv_update_title)).getText().toString().isEmpty());
        d.findViewById(R.id.tv_update_confirm).performClick();
        File apk = new File(a.getFilesDir(), "update.apk");
        waitFor(() -> !d.isShowing());
        assertTrue(apk.length() > 0);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
