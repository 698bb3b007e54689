/*
 * Follows the app's activities through the application's lifecycle callbacks once register has
 * been called. Created activities go into a list of weak references, and destroyed or collected
 * ones are pruned from it. The top activity is whichever was last created or resumed; when it is
 * destroyed, the last live entry takes its place. startedCount rises on each start and falls on
 * each stop, and every callback then passes its Lifecycle.Event to the listeners in the order they
 * were added.
 */
package app.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.lifecycle.Lifecycle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the app's activities once registered with the application: how many are alive, which
 * one is on top, and whether one is in the foreground. Listeners hear each lifecycle event of
 * each activity.
 */
public class ActivityLifecycleHub implements Application.ActivityLifecycleCallbacks {

    /** The activity that the app's pages live in; flush brings it to the front. */
    private static final String MAIN_ACTIVITY = "cn.zenrevik.kwmusiccar.ui.MainActivity";
    /**
     * getInstance and current both return this one instance.
     */
    private static final ActivityLifecycleHub INSTANCE = new ActivityLifecycleHub();

    public interface ActivityLifecycleListener {
        void onActivityLifecycleEvent(Activity activity, Lifecycle.Event event);
    }

    /**
     * Weak references keep the hub from holding destroyed activities in memory; the list is read
     * and changed only in synchronized methods.
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();
    /**
     * A copy-on-write list lets dispatch iterate while a listener adds another listener, without a
     * ConcurrentModificationException.
     */
    private final List<ActivityLifecycleListener> listeners = new CopyOnWriteArrayList<>();
    private Application application;
    private WeakReference<Activity> topActivity;
    private int startedCount;

    public static ActivityLifecycleHub getInstance() {
        return INSTANCE;
    }

    public static ActivityLifecycleHub current() {
        return INSTANCE;
    }

    /**
     * Only the first application is kept, so a second call cannot register the callbacks twice and
     * double every event.
     */
    public void register(Application app) {
        if (application != null) {
            return;
        }
        application = app;
        app.registerActivityLifecycleCallbacks(this);
    }

    public void addListener(ActivityLifecycleListener listener) {
        // Null and already-added listeners are ignored, so each listener hears an event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public Activity getTopActivity() {
        return topActivity == null ? null : topActivity.get();
    }

    public Activity currentActivity() {
        return getTopActivity();
    }

    /**
     * Only references whose activity is still reachable are counted; for example, three entries
     * with one cleared give 2.
     */
    public synchronized int getActivityCount() {
        int count = 0;
        for (WeakReference<Activity> ref : activities) {
            if (ref.get() != null) {
                count++;
            }
        }
        return count;
    }

    /** True while at least one of the app's activities is started. */
    public boolean isForeground() {
        return startedCount > 0;
    }

    /** Width and height in pixels, density dpi and density of the top activity's screen. */
    public List<String> getDisplayInfo() {
        Activity activity = getTopActivity();
        // The application's resources are used when there is no live top activity, and an empty
        // list is returned before register.
        Context context = activity != null ? activity : application;
        if (context == null) {
            return new ArrayList<>();
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, a 1920 by 720 screen at 240 dpi gives "1920x720", "240" and "1.5".
        return Arrays.asList(dm.widthPixels + "x" + dm.heightPixels, String.valueOf(dm.densityDpi),
                String.valueOf(dm.density));
    }

    /** Brings the main activity back to the front, from wherever the app is. */
    public void flush() {
        if (application == null) {
            return;
        }
        // NEW_TASK is needed to start an activity from the application context, and
        // REORDER_TO_FRONT brings a running instance forward.
        Intent intent = new Intent().setClassName(application, MAIN_ACTIVITY)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        application.startActivity(intent);
    }

    private void dispatch(Activity activity, Lifecycle.Event event) {
        for (ActivityLifecycleListener listener : listeners) {
            listener.onActivityLifecycleEvent(activity, event);
        }
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(new WeakReference<>(activity));
        // A new activity becomes top as soon as it is created, before it resumes.
        topActivity = new WeakReference<>(activity);
        dispatch(activity, Lifecycle.Event.ON_CREATE);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        dispatch(activity, Lifecycle.Event.ON_START);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = new WeakReference<>(activity);
        dispatch(activity, Lifecycle.Event.ON_RESUME);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        dispatch(activity, Lifecycle.Event.ON_PAUSE);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The clamp keeps the count at zero when a stop arrives without a counted start.
        startedCount = Math.max(0, startedCount - 1);
        dispatch(activity, Lifecycle.Event.ON_STOP);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        // Walking backwards lets entries be removed without skipping the next one; cleared
        // references are dropped as well.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (a == null || a == activity) {
                activities.remove(i);
            }
        }
        // The survivor chosen is the last live entry, which is the most recently created activity
        // left, or null if none remain.
        if (getTopActivity() == activity) {
            Activity last = null;
            for (WeakReference<Activity> ref : activities) {
                if (ref.get() != null) {
                    last = ref.get();
                }
            }
            topActivity = last == null ? null : new WeakReference<>(last);
        }
        // Listeners are told only after the list and top activity are updated, so getTopActivity
        // no longer returns the destroyed activity.
        dispatch(activity, Lifecycle.Event.ON_DESTROY);
    }
}
