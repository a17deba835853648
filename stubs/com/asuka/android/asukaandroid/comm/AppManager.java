// Stand-in for the asuka framework's AppManager: keeps the living screens so they can all be
// closed at once.
package com.asuka.android.asukaandroid.comm;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class AppManager {
    private static final AppManager INSTANCE = new AppManager();

    private final List<Activity> activities = new ArrayList<>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every living screen. */
    public synchronized void finishAllActivity() {
        List<Activity> living = new ArrayList<>(activities);
        activities.clear();
        for (Activity activity : living) {
            activity.finish();
        }
    }
}
