package com.torverix.yungougou.network;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PostermanTest {
    /** A download that cannot connect reports onFailed and writes no file. */
    @Test
    public void downloadFromClosedPortFails() throws Exception {
        File target = new File(System.getProperty("java.io.tmpdir"), "posterman-test.apk");
        target.delete();
        final String[] failed = new String[1];
        final boolean[] succeeded = new boolean[1];
        Posterman.BeginDownload("http://127.0.0.1:1/app.apk", target.getPath(), new PostermanDownloadListener() {
            @Override public void onSucceed() { succeeded[0] = true; }
            @Override public void onFailed(String errorMessage) { failed[0] = String.valueOf(errorMessage); }
            @Override public void onProgress(int progress) { }
        });
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10);
        while (failed[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(failed[0]);
        assertFalse(succeeded[0]);
        assertFalse(target.exists());
    }
}
