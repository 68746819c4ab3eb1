package com.torverix.yungougou;

import static org.junit.Assert.assertTrue;

import android.os.Looper;
import java.util.concurrent.Callable;
import org.junit.Before;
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
