/*
 * Handles the notification's button broadcasts. Previous, play toggle and next go to
 * PlayController after the play source is marked as touchscreen, and exit closes the app through
 * KwApp.
 */
package cn.zenrevik.mod.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.KwCarPlay.KwCarPlay;
import cn.zenrevik.unkeep.base.bean.PlayFrom;

import account.PlayerManager;

import app.activity.PlayController;

import logging.Logger;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // This runs for every broadcast before the action is examined, including exit and
        // unrecognised actions.
        PlayerManager.initForNotification();
        // An action that matches no case has no effect beyond the initialisation above.
        switch (action) {
            // Previous, play and next first pass TOUCHSCREEN to KwCarPlay.setPlayFrom. Exit does not.
            case "kuwo.musichd_car.pre":
                KwCarPlay.setPlayFrom(PlayFrom.TOUCHSCREEN);
                // Previous and next also pass the touchscreen code to PlayController, but
                // togglePlay takes no source.
                PlayController.getInstance().playPre(PlayFrom.TOUCHSCREEN.getCode());
                break;
            case "kuwo.musichd_car.playing":
                KwCarPlay.setPlayFrom(PlayFrom.TOUCHSCREEN);
                PlayController.getInstance().togglePlay();
                break;
            case "kuwo.musichd_car.next":
                KwCarPlay.setPlayFrom(PlayFrom.TOUCHSCREEN);
                PlayController.getInstance().playNext(PlayFrom.TOUCHSCREEN.getCode());
                break;

            case "kuwo.musichd_car.exitapp":
                Logger.log("NotificationReceiver", " m:onReceive action:exitApp");
                KwApp.getInstance().exitApp();
                break;
        }
    }

}
