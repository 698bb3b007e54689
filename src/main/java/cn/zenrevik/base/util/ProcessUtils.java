/*
 * Finds the current process name and caches it in a static field. It tries four sources in order:
 * Application.getProcessName on API 28 and later, /proc/<pid>/cmdline, reflection through the
 * application's loaded APK to its activity thread, and finally ActivityManager's running processes
 * matched by pid. Each attempt writes to the cache, so an empty result is overwritten by the next
 * source. A non-empty cached name is returned on later calls without querying again.
 * isCurrentProcess and isMainProcess compare the resolved name with a given name or with the
 * context's package name.
 */
package cn.zenrevik.base.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.zenrevik.application.App;

import logging.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class ProcessUtils {

    /**
     * A null or empty value means the name is unresolved, so getProcessName runs all sources
     * again.
     */
    private static String processName;

    public static String getProcessName() {
        if (!TextUtils.isEmpty(processName)) {
            Logger.info("ProcessUtils", "processName " + processName);
            return processName;
        }

        processName = getProcessNameFromApplication();
        if (!TextUtils.isEmpty(processName))
            return processName;

        processName = getProcessNameFromProc();
        if (!TextUtils.isEmpty(processName))
            return processName;

        processName = getProcessNameFromReflection();
        if (!TextUtils.isEmpty(processName))
            return processName;

        // Last resort. It returns "" rather than null when nothing matches, and TextUtils.isEmpty
        // treats both the same way.
        processName = getProcessNameByPid(App.getApplication(), android.os.Process.myPid());
        if (!TextUtils.isEmpty(processName))
            return processName;

        Logger.info("ProcessUtils", "getCurrentProcessName null !!!!");
        return null;
    }

    /**
     * Returns "" when the context is null, when ActivityManager reports no process list, or when
     * no entry has this pid.
     */
    public static String getProcessNameByPid(Context context, int pId) {
        if (context != null) {
            ActivityManager activityManager = (ActivityManager) context.
                    getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.
                    getRunningAppProcesses();
            if (processInfos == null)
                return "";

            for (ActivityManager.RunningAppProcessInfo rapi : processInfos) {
                if (rapi.pid == pId)
                    return rapi.processName;
            }
        }

        return "";
    }

    private static String getProcessNameFromApplication() {
        // Before Android P, this returns null so the caller moves on to /proc.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            return Application.getProcessName();

        return null;
    }

    private static String getProcessNameFromProc() {
        BufferedReader cmdlineReader = null;
        try {
            // cmdline holds NUL-separated arguments. trim removes characters up to U+0020, which
            // includes trailing NULs. Any error is printed and null is returned, and the finally
            // block closes the reader on both paths.
            cmdlineReader = new BufferedReader(new FileReader("/proc/" + android.os.Process.myPid() + "/cmdline"));
            String line = cmdlineReader.readLine();
            if (!TextUtils.isEmpty(line))
                line = line.trim();

            return line;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            if (cmdlineReader != null) {
                try {
                    cmdlineReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    private static String getProcessNameFromReflection() {
        // 1)  try to get at ActivityThread object via reflection.
        String processName = null;
        try {
            Application app = App.getApplication();

            // getField finds only public fields, searching superclasses too. getDeclaredField and
            // getDeclaredMethod look only at the exact runtime class. Any failure is swallowed and
            // leaves processName null.
            Field loadedApkField = app.getClass().getField("mLoadedApk");
            loadedApkField.setAccessible(true);
            Object loadedApk = loadedApkField.get(app);

            Field activityThreadField = loadedApk.getClass().
                    getDeclaredField("mActivityThread");
            activityThreadField.setAccessible(true);
            Object activityThread = activityThreadField.get(loadedApk);

            Method getProcessName = activityThread.getClass().
                    getDeclaredMethod("getProcessName");
            processName = (String) getProcessName.invoke(activityThread);
        } catch (Exception e) {
        }

        return processName;
    }

    public static boolean isCurrentProcess(Context context, String processName) {
        // False when no source could resolve a name.
        String currentProcess = getProcessName();

        return currentProcess != null && currentProcess.equals(processName);
    }


    public static boolean isMainProcess(Context context) {
        // Fills the shared cache if it is empty, then compares it with the context's package name.
        // A null context or an unresolved name gives false.
        if (TextUtils.isEmpty(processName))
            processName = getProcessName();

        String mainProcessName = null;
        if (context != null)
            mainProcessName = context.getPackageName();

        return processName != null && processName.equals(mainProcessName);
    }

    public static void logProcessName() {
        String processName = getProcessName();
        Logger.info("AbsPlayProxy", "process " + processName);
    }
}
