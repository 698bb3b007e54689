/*
 * play() asks the player's play control whether the pulse should run, replaces any running pulse
 * with a new ObjectAnimator on the icon's scale, and stop() cancels it and restores the icon's
 * size. Both methods share the one animator field, which is null whenever no pulse is running.
 */
package karaokeanim;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;

import account.PlayerManager;
import app.playcontrol.PlayControlImpl;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import logging.Logger;

/**
 * Draws the eye to the karaoke button of the playing page: while the song has an accompaniment
 * and karaoke is off, play() pulses the button a few times.
 */
public class KaraokeAnimHelper {
    private final View karaokeIcon;
    private ObjectAnimator animator;

    public KaraokeAnimHelper(View root, Context context, KaraokeAnimCallback callback) {
        this.karaokeIcon = root.findViewById(R.id.img_karaoke);
    }

    public void play() {
        PlayControlImpl control = PlayerManager.getPlayControl();
        // Nothing runs when the layout has no karaoke icon, when karaoke is already open, or when
        // hasBcms is false for the now playing song.
        if (karaokeIcon == null || control.isKaraokeOpen() || !control.hasBcms(control.getNowPlayingMusic())) {
            return;
        }
        // Cancels an earlier pulse first, so two animators never fight over the icon's scale.
        stop("play");
        animator = ObjectAnimator.ofPropertyValuesHolder(karaokeIcon,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.2f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.2f, 1f));
        animator.setDuration(600);
        // A repeat count of 2 plays the 600 ms pulse three times, about 1.8 s in all.
        animator.setRepeatCount(2);
        animator.start();
    }

    public void stop(String src) {
        Logger.debug("KaraokeAnimHelper", "stop src:" + src);
        if (animator != null) {
            animator.cancel();
            animator = null;
            // cancel() leaves the icon at whatever scale it had reached, so both axes are set back
            // to 1.
            karaokeIcon.setScaleX(1f);
            karaokeIcon.setScaleY(1f);
        }
    }
}
