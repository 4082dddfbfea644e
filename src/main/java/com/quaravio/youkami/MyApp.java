package com.quaravio.youkami;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the started activities to tell when the app comes back to the foreground from the
 * background, so that the screens can open the app lock.
 */
public class MyApp extends Application implements Application.ActivityLifecycleCallbacks {

    private int startedActivities = 0;
    private boolean wasInBackground = false;
    private boolean returnedForground = false;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
    }

    /**
     * true once after the app came back from the background, false on the first start and on
     * every later call.
     */
    public boolean isReturnedForground() {
        boolean returned = returnedForground;
        returnedForground = false;
        return returned;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities++ == 0 && wasInBackground) {
            returnedForground = true;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedActivities == 0) {
            wasInBackground = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
