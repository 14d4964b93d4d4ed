/*
 * Keeps a static reference to the Application object and tracks the most recently resumed Activity
 * through lifecycle callbacks registered in onCreate. getInstance returns null until the framework
 * has run onCreate. currentActivity is replaced on every resume and cleared only when the Activity
 * it holds is destroyed, so a paused or stopped Activity stays referenced until another one
 * resumes or it is destroyed.
 */
package com.ixrazo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 应用入口：保存全局实例，并通过 ActivityLifecycleCallbacks 记录当前处于前台的 Activity。
 */
public class XLCApplication extends Application {

    private static XLCApplication instance;
    private Activity currentActivity;

    public static XLCApplication getInstance() {
        return instance;
    }

    /**
     * 当前处于 resumed 状态的 Activity，没有时为 null
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Identity check: destroying an older Activity after a newer one has resumed must
                // not clear the newer reference.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }
}
