/*
 * Drives the portrait main screen's vertical player bar through one long test against
 * StandInServer: starting a home song list, next, previous, pause and resume, a guest's favourite
 * tap, the sound-effect page and the now-playing page. It then opens a second MainActivity whose
 * bar must still update its play icon after the first one closes. The helpers tap a control and
 * let the app run, read the status from PlayerStateManager, and fail the test when a wait runs
 * out.
 */
package cn.zenrevik.kwmusiccar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import cn.zenrevik.kwmusiccar.ui.dialog.MobileLoginDialog;
import cn.zenrevik.kwmusiccar.ui.nowplaying.NowPlayingFragment;
import cn.zenrevik.kwmusiccar.ui.soundeffect.SoundEffectFragment;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.PlayerState;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;
import navigation.NavManager;
import server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The main screen's own player bar on a portrait car screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "port")
public class PortraitPlayerTest {

    private MainActivity main;

    @After
    public void leaveApp() {
        AppRun.end(main);
    }

    @Test
    public void playerBarShowsTheSongAndItsControlsWork() {
        StandInServer.start();
        // Every media source reports 180000 ms (three minutes) with no preparation delay, so
        // ShadowMediaPlayer can prepare and play any song.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        main = AppRun.start();
        // The card is the parent of the list's title text, and its own iv_play1 starts that list.
        View card = (View) AppRun.waitForText(main, "清晨的华语歌").getParent();
        card.findViewById(R.id.iv_play1).performClick();
        View bar = main.findViewById(R.id.layout_play_control_vertical);
        TextView song = bar.findViewById(R.id.tv_song_name);
        // The list starts on 晴天; next and previous are then checked by the title the bar shows.
        waitFor(() -> bar.isShown() && "晴天".contentEquals(song.getText()));

        tap(bar, R.id.iv_next);
        waitFor(() -> "夜空中最亮的星".contentEquals(song.getText()));
        tap(bar, R.id.iv_pre);
        waitFor(() -> "晴天".contentEquals(song.getText()));
        tap(bar, R.id.iv_play_pause);
        waitFor(() -> status() == PlayerState.Status.PAUSE);
        tap(bar, R.id.iv_play_pause);
        waitFor(() -> status() == PlayerState.Status.PLAYING);

        assertTrue(bar.findViewById(R.id.tv_do_favorite).isShown());
        tap(bar, R.id.tv_do_favorite);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MobileLoginDialog); // a guest logs in first
        ShadowDialog.getLatestDialog().dismiss();
        tap(bar, R.id.iv_sound_efftct);
        assertTrue(NavManager.isCurrentFragment(SoundEffectFragment.class));
        NavManager.popBackStack();
        AppRun.idle(1);
        bar.performClick();
        AppRun.idle(1);
        assertTrue(NavManager.isCurrentFragment(NowPlayingFragment.class));
        // Opening the now-playing page leaves playback running.
        assertEquals(PlayerState.Status.PLAYING, status());
        View page = NavManager.getCurrentFragment().getView();
        assertTrue(page.findViewById(R.id.lyric_view).getWidth() > 0); // the song's side of the page takes the width
        assertTrue(page.findViewById(R.id.iv_next).getWidth() > 0);

        // A newer main screen's bar keeps loading its icons once the older screen closes.
        ActivityController<MainActivity> newer = Robolectric.buildActivity(MainActivity.class).setup();
        AppRun.end(main);
        main = newer.get();
        View newBar = main.findViewById(R.id.layout_play_control_vertical);
        ImageView button = newBar.findViewById(R.id.iv_play_pause);
        // The icon before the tap; the wait below needs a new, non-null drawable after it, showing
        // the newer bar still gets its icons.
        Drawable icon = button.getDrawable();
        tap(newBar, R.id.iv_play_pause);
        waitFor(() -> status() == PlayerState.Status.PAUSE && button.getDrawable() != null && button.getDrawable() != icon);
        // The newer activity is taken down here, and since main now points at it, leaveApp gets it
        // as well.
        newer.pause().stop().destroy();
    }

    private static PlayerState.Status status() {
        return PlayerStateManager.getInstance().getPlayerState().getStatus();
    }

    /** Taps a control of the bar; a second tap within half a second would be ignored. */
    private static void tap(View bar, int id) {
        bar.findViewById(id).performClick();
        AppRun.idle(1);
    }

    /**
     * A wait that runs out fails the test at the caller's line.
     */
    private static void waitFor(BooleanSupplier condition) {
        assertTrue(AppRun.waitFor(20, condition));
    }
}
