package com.torverix.yungougou;

import static org.junit.Assert.assertTrue;

import android.os.Looper;
import java.util.concurrent.Callable;
import com.torverix.yungougou.fragment.CircleFragment;
import com.torverix.yungougou.fragment.FragmentCrazyBuy;
import com.torverix.yungougou.fragment.FragmentMainHome;
import com.torverix.yungougou.fragment.FragmentNoLogin;
import com.torverix.yungougou.fragment.FragmentWebView;
import com.torverix.yungougou.fragment.fragmentMineh;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.utils.CacheData;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import stubserver.StubServer;

/** Base of the app's tests: the server stand-in runs (once per JVM) and the app points at it. */
public abstract class AppTest {
    @Before
    public void startServer() throws Exception {
        if (System.getProperty("yungougou.server") == null) {
            StubServer.start(0);
        }
    }

    /** MainActivity's tab fragments are process singletons (oldInstance()): each test's MainActivity gets new ones. */
    @After
    public void forgetTabFragments() throws Exception {
        for (Class<?> c : new Class<?>[] {FragmentMainHome.class, FragmentCrazyBuy.class, FragmentWebView.class,
                CircleFragment.class, fragmentMineh.class, FragmentNoLogin.class}) {
            Field f = c.getDeclaredField("sHome");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Logged in as a seed user of the server stand-in (stubs/stubserver/user-seed.json, e.g.
     *  "seed-token-zhangsan", "13800000001", inviter "1"), with the preferences LoginPhoneActivity leaves. */
    public static void loginAs(String token, String phone, String inviter) {
        CacheData.getLoadCache(RuntimeEnvironment.getApplication()).edit().putString("token", token)
            .putString("phone", phone).putInt("bind_phone", 1).putString("inviter", inviter)
            .putInt("bind_inviter", 1).commit();
    }

    /** A test step that may throw. */
    public interface Step {
        void run() throws Exception;
    }

    /** Runs step with UrlBean's field (its setter is private) pointed at url, then puts the field back. */
    public static void withUrl(String field, String url, Step step) throws Exception {
        Field f = UrlBean.class.getDeclaredField(field);
        f.setAccessible(true);
        Object was = f.get(null);
        f.set(null, url);
        try {
            step.run();
        } finally {
            f.set(null, was);
        }
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out waiting", condition.call());
    }
}
