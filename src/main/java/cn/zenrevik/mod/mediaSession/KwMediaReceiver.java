/*
 * Registers one receiver on the application context for the app's media-button action and turns
 * each key named in the broadcast into a PlayController call. Hardware keys pass as they are;
 * software broadcasts must carry a key that KwApp.hasRightKey accepts. Each key except pause first
 * records in KwCarPlay where the command came from, hardware or outside control, and uses that
 * source's code for previous and next.
 */
package cn.zenrevik.mod.mediaSession;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.activity.PlayController;
import cn.zenrevik.base.config.ContinuePlayFrom;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.KwCarPlay.KwCarPlay;
import cn.zenrevik.kwmusiccar.ui.mv.MvFragment;
import cn.zenrevik.unkeep.base.bean.PlayFrom;
import logging.Logger;

/**
 * The music side of the media-button broadcast that KwMediaSessionService sends for session
 * actions and hardware keys: drives the app's play control. While the MV page is on top its own
 * receiver takes the keys.
 */
public class KwMediaReceiver extends BroadcastReceiver {
    static final String ACTION_MEDIA_BUTTON = "cn.zenrevik.kwmusicauto.action.MEDIA_BUTTON";

    /**
     * The single registered instance; register returns early once it is set, so calling it again
     * adds no second receiver.
     */
    private static KwMediaReceiver receiver;

    public static synchronized void register(Context context) {
        if (receiver != null) {
            return;
        }
        receiver = new KwMediaReceiver();
        IntentFilter intentFilter = new IntentFilter(ACTION_MEDIA_BUTTON);
        // Below Android 14 the two-argument call is used; from 14 on, a receiver registered on a
        // context must state whether it is exported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            context.getApplicationContext().registerReceiver(receiver, intentFilter);
        } else {
            // RECEIVER_EXPORTED: software broadcasts come from other apps.
            context.getApplicationContext().registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_MEDIA_BUTTON.equals(intent.getAction()) || MvFragment.isMvOnTop()) {
            return;
        }
        boolean isHardButton = intent.getBooleanExtra("Hardware_MediaButton", false);
        if (!isHardButton && !KwApp.hasRightKey(intent.getStringExtra("kuwo_key"))) {
            return;
        }
        // A missing or unknown EXTRA value matches no branch below and does nothing.
        String key = intent.getStringExtra("EXTRA");
        Logger.info("KwMediaReceiver", "onReceive-key:" + key + " isHardButton:" + isHardButton);
        PlayFrom from = isHardButton ? PlayFrom.FANGCONTROL : PlayFrom.EXTERNALOPERATIONS;
        PlayController controller = PlayController.getInstance();
        if ("MEDIA_PRE".equals(key)) {
            KwCarPlay.setPlayFrom(from);
            controller.playPre(from.getCode());
        } else if ("MEDIA_NEXT".equals(key)) {
            KwCarPlay.setPlayFrom(from);
            controller.playNext(from.getCode());
        } else if ("MEDIA_PLAY".equals(key)) {
            KwCarPlay.setPlayFrom(from);
            controller.continuePlayCurrent(ContinuePlayFrom.KW_PLAY_CONTROLLER_PLAY_PAUSE_MUSIC);
        } else if ("MEDIA_PAUSE".equals(key)) {
            controller.pauseByUser();
        } else if ("MEDIA_PLAY_PAUSE".equals(key)) {
            KwCarPlay.setPlayFrom(from);
            controller.togglePlay();
        }
    }
}
