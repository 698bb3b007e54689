package cn.zenrevik.base.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.skin.SkinManager;

/**
 * While the skin follows the clock, the clock's changes (each minute, a new time or time zone)
 * re-check day and night, so the skin switches at 6:00 and 18:00.
 */
public final class WidgetUpdater {

    private static BroadcastReceiver receiver;

    private WidgetUpdater() {
    }

    public static synchronized void register(Context context) {
        if (context == null || receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                SkinManager.getInstance().autoSwitchDeepMode();
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        context.getApplicationContext().registerReceiver(receiver, filter);
    }

    public static synchronized void unregister(Context context) {
        if (context == null || receiver == null) {
            return;
        }
        try {
            context.getApplicationContext().unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered with this context
        }
        receiver = null;
    }
}
