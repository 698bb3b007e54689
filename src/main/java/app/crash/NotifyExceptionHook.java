/*
 * Intercepts one kind of main-thread message in this process, logs its text and stops it from
 * being processed. install reads the message code from the framework constant
 * ActivityThread$H.SCHEDULE_CRASH by reflection, then takes the current ActivityThread's mH
 * handler and sets that Handler's mCallback field to a HandlerCallback. Handler.dispatchMessage
 * asks mCallback first, and a true return ends dispatch there. install and the callback share
 * crashMsgWhat and processName, both written by install before the callback can run.
 */
package app.crash;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import logging.Logger;

import cn.zenrevik.base.util.ProcessUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotifyExceptionHook {
    /**
     * Stays 0 until loadCrashMsgWhat reads the framework constant successfully.
     */
    private static int crashMsgWhat;
    private static String processName;
    private static boolean installed;

    @SuppressLint({"PrivateApi", "DiscouragedPrivateApi"})
    public static void install() {
        // The flag is set before any reflection runs, so a failed attempt is not retried on a
        // later call.
        if (installed) return;
        installed = true;

        try {
            // loadCrashMsgWhat returns true on failure, so the hook is never installed without a
            // message code to match.
            if (loadCrashMsgWhat()) return;

            Class<?> atClass = Class.forName("android.app.ActivityThread");
            Method currentMethod = atClass.getDeclaredMethod("currentActivityThread");
            currentMethod.setAccessible(true);
            Field mHField = atClass.getDeclaredField("mH");
            mHField.setAccessible(true);

            Handler atHandlerInstance = (Handler) mHField.get(currentMethod.invoke(null));
            Class<?> handlerClass = Class.forName("android.os.Handler");
            Field mCallbackField = handlerClass.getDeclaredField("mCallback");
            mCallbackField.setAccessible(true);
            // This replaces any callback already set on the handler.
            mCallbackField.set(atHandlerInstance, new HandlerCallback());
            processName = ProcessUtils.getProcessName();
            Logger.trace("NotifyExceptionHook", "set Callback success " + processName);
        } catch (Exception e) {
            Logger.error("NotifyExceptionHook", "set Callback Exception", e);
        }


    }

    @SuppressLint("PrivateApi")
    private static boolean loadCrashMsgWhat() {
        try {
            Class<?> mhClass = Class.forName("android.app.ActivityThread$H");
            Field scheduleCrash = mhClass.getDeclaredField("SCHEDULE_CRASH");
            crashMsgWhat = (Integer) scheduleCrash.get(null);
            Logger.trace("NotifyExceptionHook", "getScheduleCrashInt sCrashMsgWhat : " + crashMsgWhat);
        } catch (Exception e) {
            Logger.error("NotifyExceptionHook", "getScheduleCrashInt Exception", e);
            return true;
        }
        return false;
    }

    private static class HandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg == null) return false;

            // The nonzero test stops an unset code from matching ordinary messages whose what is
            // 0.
            if (msg.what == crashMsgWhat && crashMsgWhat != 0) {
                Object errorMsgObj = msg.obj;
                if (errorMsgObj instanceof String) {
                    String errorMsg = (String) errorMsgObj;
                    Logger.trace("NotifyExceptionHook", processName + " handleMessage errorMsg : " + errorMsg);
                }
                // Returning true consumes the message, so the ActivityThread handler never runs
                // its own handling for it. Every other message returns false and is dispatched
                // normally.
                return true;
            }
            return false;
        }
    }
}
