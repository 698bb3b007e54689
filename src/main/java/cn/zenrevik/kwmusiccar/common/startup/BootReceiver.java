package cn.zenrevik.kwmusiccar.common.startup;

import logging.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.zenrevik.kwmusiccar.util.PreferenceUtil;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("BootReceiver", "Boot Completed and action  ");
        // A null intent carries no action, so there is nothing to check.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Logger.info("BootReceiver", "Boot Completed and action:" + action);
        // Only boot completion counts; the match ignores case and a null action is skipped. With
        // boot launch on, playback starts by itself.
        if (action != null && action.equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
            boolean auto = PreferenceUtil.INSTANCE.isBootLaunchEnabled();
            Logger.info("BootReceiver", "Boot Completed auto launcher app  :" + auto);
            if (auto) {
                PlayerStateManager.getInstance().setAutoPlay(true);
            }
        }
    }
}
