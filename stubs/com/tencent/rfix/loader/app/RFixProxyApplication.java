// Stand-in for the RFix hot-fix loader's proxy application: it loads no patch and hands every application call on to the app's real application class.
package com.tencent.rfix.loader.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Bundle;

import java.lang.reflect.Method;

public class RFixProxyApplication extends Application {
    private final String applicationClassName;
    private Application realApplication;

    /**
     * loaderClassName is ignored because no patch loader runs here; the library's proxy uses it to
     * load patches before the real application starts.
     */
    public RFixProxyApplication(String applicationClassName, String loaderClassName) {
        this.applicationClassName = applicationClassName;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            realApplication = (Application) Class.forName(applicationClassName).newInstance();
            Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attach.setAccessible(true);
            attach.invoke(realApplication, base);
        } catch (Exception e) {
            throw new IllegalStateException("cannot start " + applicationClassName, e);
        }
        // The framework reports activities to this object only; pass them on to the real
        // application's own registered callbacks.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                dispatch("dispatchActivityCreated", activity, savedInstanceState);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                dispatch("dispatchActivityStarted", activity, null);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                dispatch("dispatchActivityResumed", activity, null);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                dispatch("dispatchActivityPaused", activity, null);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                dispatch("dispatchActivityStopped", activity, null);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                dispatch("dispatchActivitySaveInstanceState", activity, outState);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                dispatch("dispatchActivityDestroyed", activity, null);
            }
        });
    }

    private void dispatch(String name, Activity activity, Bundle state) {
        try {
            boolean withState = "dispatchActivityCreated".equals(name) || "dispatchActivitySaveInstanceState".equals(name);
            Method method = withState
                    ? Application.class.getDeclaredMethod(name, Activity.class, Bundle.class)
                    : Application.class.getDeclaredMethod(name, Activity.class);
            method.setAccessible(true);
            if (withState) {
                method.invoke(realApplication, activity, state);
            } else {
                method.invoke(realApplication, activity);
            }
        } catch (Exception ignored) {
            // A platform without these dispatchers only loses the real application's activity callbacks.
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        realApplication.onCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        realApplication.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        realApplication.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        realApplication.onTrimMemory(level);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        realApplication.onTerminate();
    }
}
