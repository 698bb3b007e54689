package cn.zenrevik.kwmusiccar.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.basicmode.ui.BasicModeMusicPlayHelper;

import cn.zenrevik.kwmusiccar.ui.WelcomeActivity;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import pref.PreferenceConfig;
import prefs.PreferenceStore;
import server.StandInServer;

/** Basic mode: 不同意 on the consent opens it; it lists the billboard, searches and plays a song. */
@RunWith(RobolectricTestRunner.class)
public class BasicModeTest {

    /** A fresh app "process": cached settings and the start flag would outlive a test. */
    @Before
    @After
    public void freshProcess() {
        // Default config replaces any settings cached in memory by an earlier test.
        PreferenceStore.setConfig(PreferenceConfig.getDefault());
        WelcomeActivity.initFinished = false;
    }

    /**
     * Polls up to 100 × 100 ms (about 10 s) until the adapter has items and rows exist as child
     * views; on timeout it returns silently and the caller's assertion reports it. Each pass idles
     * the main looper to deliver results, then measures and lays out at 1000×1000 so the list
     * creates its rows.
     */
    private static void waitFor(RecyclerView list) throws InterruptedException {
        for (int i = 0; i < 100 && (list.getAdapter().getItemCount() == 0 || list.getChildCount() == 0); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(1000, 1000);
            list.layout(0, 0, 1000, 1000);
        }
    }

    private static String title(RecyclerView list, int row) {
        // row indexes the laid-out child views, not adapter positions.
        return ((TextView) list.getChildAt(row).findViewById(R.id.item_list_music_song_name)).getText().toString();
    }

    @Test
    public void disagreeingOpensBasicModeWhichListsSearchesAndPlays() throws Exception {
        StandInServer.start();
        // Every media source reports a 1000 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the click's work so the started activity is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BasicModeActivity.class.getName(), next.getComponent().getClassName());
        // Built from the recorded intent so the activity gets the launch's extras.
        BasicModeActivity basic = Robolectric.buildActivity(BasicModeActivity.class, next).setup().get();

        RecyclerView billboard = basic.findViewById(R.id.music_list);
        waitFor(billboard);
        assertEquals("平凡之路", title(billboard, 0));
        billboard.getChildAt(0).performClick();
        View playing = billboard.getChildAt(0).findViewById(R.id.playing_lottie);
        // Polls up to 50 × 100 ms until the helper reports paused; the asserts then expect the
        // row's playing animation visible and an audio-focus request recorded.
        for (int i = 0; i < 50 && !BasicModeMusicPlayHelper.INSTANCE.getPaused(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(BasicModeMusicPlayHelper.INSTANCE.getPaused());
        assertEquals(View.VISIBLE, playing.getVisibility());
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        assertNotNull(shadowOf(audio).getLastAudioFocusRequest());

        ((EditText) basic.findViewById(R.id.search_title_edit)).setText("晴天");
        // Only the text change drives the search; no submit action is sent.
        RecyclerView search = basic.findViewById(R.id.basic_search_widget);
        waitFor(search);
        assertEquals("晴天", title(search, 0));
    }
}
