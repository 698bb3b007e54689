// Stand-in for the FireEye crash SDK's crash handler: it catches uncaught crashes and records them into the app's own log; nothing is stored elsewhere or uploaded.
package com.tme.fireeye.crash.crashmodule;

import android.content.Context;
import android.util.Log;

import com.tme.fireeye.crash.comm.FireEyeStrategy;
import com.tme.fireeye.crash.comm.db.DbManager;
import com.tme.fireeye.crash.comm.strategy.StrategyManager;
import com.tme.fireeye.crash.comm.upload.UploadManager;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

public class CrashHandlerHelper {
    private static final String TAG = "FireEyeCrash";

    /**
     * Installs itself in front of the current default handler, which still runs afterwards.
     */
    public CrashHandlerHelper(int type, Context context, UploadManager uploadManager, DbManager dbManager,
                              StrategyManager strategyManager, FireEyeStrategy.CrashHandleCallback callback,
                              RqdCrashListener listener) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            CrashDetailBean crash = new CrashDetailBean();
            crash.exceptionMsg = String.valueOf(error);
            crash.exceptionStack = Log.getStackTraceString(error);
            crash.sysLog = "thread: " + thread.getName();
            handleCrashBean(crash, 1);
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        });
    }

    public boolean handleCrashBean(CrashDetailBean crash, int isSync) {
        if (crash == null) {
            return false;
        }
        saveCrash(crash);
        // A list the upload step may shrink: subclasses filter it in place.
        List<CrashDetailBean> crashList = new ArrayList<>();
        crashList.add(crash);
        doUploadCrash(crashList, 0L, isSync == 0, isSync != 0, true);
        return true;
    }

    public void saveCrash(CrashDetailBean crash) {
        if (crash != null) {
            Logger.error(TAG, "crash: " + crash.exceptionMsg + "\n" + crash.exceptionStack);
        }
    }

    public void doUploadCrash(List<CrashDetailBean> crashList, long uin, boolean async, boolean sync, boolean complete) {
        if (crashList != null) {
            for (CrashDetailBean crash : crashList) {
                Logger.error(TAG, "report: " + crash.exceptionMsg + " (" + crash.sysLog + ")");
            }
        }
    }
}
