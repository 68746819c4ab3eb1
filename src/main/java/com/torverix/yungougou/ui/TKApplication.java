package com.torverix.yungougou.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torverix.yungougou.bean.EventBusBean;
import com.torverix.yungougou.utils.AppManager;
import com.torverix.yungougou.wxapi.Constants;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * The app: holds the application context, the activity in front and the WeChat API, and
 * starts Fresco (the home banner's SimpleDraweeViews). When the app comes back to the front, it
 * posts "JqbDialog" so that MyService checks the clipboard (MainActivity does it on the first start).
 */
public class TKApplication extends Application {

    public static Context context;
    public static Activity activity;
    public static IWXAPI api;
    private int started;
    private boolean inBackground;

    public static Context getContext() {
        return context;
    }

    public static Activity getActivity() {
        return activity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, true);
        api.registerApp(Constants.APP_ID);
        // SoLoader reads the native library folder; a host without one (a JVM) gets an empty one.
        String libDir = getApplicationInfo().nativeLibraryDir;
        if (libDir == null || !new File(libDir).isDirectory()) {
            File dir = new File(getFilesDir(), "lib");
            dir.mkdirs();
            getApplicationInfo().nativeLibraryDir = dir.getAbsolutePath();
        }
        Fresco.initialize(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                activity = a;
                AppManager.getAppManager().addActivity(a);
            }

            @Override
            public void onActivityStarted(Activity a) {
                if (started++ == 0 && inBackground) {
                    EventBusBean bean = new EventBusBean();
                    bean.setView_name("JqbDialog");
                    EventBus.getDefault().post(bean);
                }
            }

            @Override
            public void onActivityResumed(Activity a) {
                activity = a;
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
                inBackground = --started == 0;
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                AppManager.getAppManager().removeActivity(a);
                if (activity == a) {
                    activity = AppManager.getAppManager().currentActivity();
                }
            }
        });
    }
}
