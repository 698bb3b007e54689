/*
 * Plays local songs end to end on a 960×540 landscape screen. openLocalMusic sets up each run: it
 * writes three 64-byte files under /mnt/sdcard, serves their tags through MediaTags, gives
 * ShadowMediaPlayer a 200 s length for each, grants audio permissions, starts MainActivity and
 * opens 本地音乐. playFirstSong builds on that to reach the home player, and the playback tests start
 * from it. The effect tests start the app bare instead, swap an effect fragment into the content
 * view, and then check logs, preferences and the background colour. endProcess hands the activity
 * held in main to AppRun.end after every test.
 */
package cn.zenrevik.kwmusiccar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import account.PlayerManager;
import app.activity.LocalMusicScanner;
import app.skin.SkinManager;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.fragment.LocalHomeFragment;
import cn.zenrevik.kwmusiccar.ui.nowplaying.NowPlayingFragment;
import cn.zenrevik.kwmusiccar.ui.soundeffect.GalaxySoundEffectFragment;
import cn.zenrevik.kwmusiccar.ui.soundeffect.SnakeSoundEffectFragment;
import cn.zenrevik.kwmusiccar.ui.soundeffect.SoundEffectFragment;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.service.PlayProxy;
import navigation.NavManager;
import prefs.PreferenceStore;
import server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Local songs from the start on a landscape head unit: the 本地音乐 scan, playing a song, the home
 * player, now playing, and the head unit's effects. The songs are small files on the storage root
 * (the scan leaves out /tmp, /root and other system folders), tagged in the media store and known to the platform
 * player as 200 s long.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class LocalPlaybackTest {
    /**
     * Paths are relative to the storage root. Two songs share folder 一 and one sits in 二, which is
     * why the scan counts two path lists. MediaTags walks this same array, so its tag rows line up
     * with the files, and each file name without .mp3 becomes the title.
     */
    private static final String[] SONGS = {"Music/一/a.mp3", "Music/一/b.mp3", "Music/二/c.mp3"};

    /**
     * Every test sets this, either through openLocalMusic or through AppRun.start, so endProcess
     * always has an activity to end.
     */
    private MainActivity main;

    @After
    public void endProcess() {
        AppRun.end(main);
    }

    @Test
    public void scanFillsAllFoldersAndArtists() throws IOException {
        View page = openLocalMusic();
        assertEquals(3, PlayerManager.getListManager().getList("local.all").size());
        assertNotNull(AppRun.findText(page, "a"));
        // The two path lists are the folders 一 and 二 of SONGS.
        assertEquals(2, LocalMusicScanner.getInstance().getPathLists().size());
        assertEquals(2, LocalMusicScanner.getInstance().getAllLists().size());
        // Each tab is found by its label, and AppRun.idle runs before its rows are searched so the
        // tab's list has time to fill.
        AppRun.findText(page, "歌手").performClick();
        AppRun.idle(2);
        // 歌手乙 comes only from MediaTags, for song c, so finding it shows that the artist tab reads
        // the media tags.
        assertNotNull(AppRun.findText(page, "歌手乙"));
        AppRun.findText(page, "来源").performClick();
        AppRun.idle(2);
        assertNotNull(AppRun.findText(page, "二"));
    }

    /** A drive plugged in is scanned, and its songs and folder leave the local lists when it is pulled out. */
    @Test
    public void songsOfAPulledOutDriveLeaveTheLocalList() throws IOException {
        openLocalMusic();
        // /mnt/usb lies outside the storage root, so once it is mounted its folder becomes a third
        // path list.
        File drive = new File("/mnt/usb");
        File song = new File(drive, "d.mp3");
        drive.mkdirs();
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[64]);
        }
        main.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(drive)));
        // The rescan is not finished when sendBroadcast returns, so the count is polled until it
        // holds.
        assertTrue(AppRun.waitFor(5, () -> LocalMusicScanner.getInstance().getPathLists().size() == 3));
        // The file goes before the detach broadcast, which names no drive. After the rescan, only
        // the three storage-root songs and their two folders may remain.
        song.delete();
        main.sendBroadcast(new Intent("android.hardware.usb.action.USB_DEVICE_DETACHED"));
        assertTrue(AppRun.waitFor(5, () -> PlayerManager.getListManager().getList("local.all").size() == 3
                && LocalMusicScanner.getInstance().getPathLists().size() == 2));
    }

    /** The platform's media tags of the songs: a and b by 歌手甲, c by 歌手乙. */
    public static class MediaTags extends ContentProvider {
        /**
         * Ignores the selection and order and returns one row per SONGS entry: absolute path,
         * title, artist, an empty string and 200000 ms. MatrixCursor.addRow needs exactly as many
         * values as columns, so the caller must ask for five columns in that order.
         */
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            for (String song : SONGS) {
                String path = new File(Environment.getExternalStorageDirectory(), song).getAbsolutePath();
                // Example: for "Music/二/c.mp3" the cut starts after the last slash and drops the
                // four characters of ".mp3", leaving "c", which is then given 歌手乙.
                String name = song.substring(song.lastIndexOf('/') + 1, song.length() - 4);
                cursor.addRow(new Object[]{path, name, name.equals("c") ? "歌手乙" : "歌手甲", "", 200000L});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded. The other overrides store nothing and
            // return null or 0.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pauseThenResumeResumes() throws IOException {
        View home = playFirstSong();
        View playPause = home.findViewById(R.id.iv_play_pause);
        // The same button toggles. The first click must leave PAUSE and the second must bring back
        // PLAYING, with an idle after each so the status can change.
        playPause.performClick();
        AppRun.idle(1);
        assertEquals(PlayProxy.Status.PAUSE, PlayerManager.getPlayControl().getStatus());
        playPause.performClick();
        AppRun.idle(1);
        assertEquals(PlayProxy.Status.PLAYING, PlayerManager.getPlayControl().getStatus());
    }

    @Test
    public void homePlayerShowsTitleTotalAndPosition() throws IOException {
        View home = playFirstSong();
        AppRun.idle(3);
        assertEquals("a", ((TextView) home.findViewById(R.id.tv_song_name)).getText().toString());
        // 200000 ms is 200 s, which is 3 min 20 s, hence "03:20".
        assertEquals("03:20", ((TextView) home.findViewById(R.id.tv_duration)).getText().toString().trim());
        ProgressBar bar = home.findViewById(R.id.seekbar_play_progress);
        // The bar's maximum is the song length in milliseconds, not in seconds.
        assertEquals(200000, bar.getMax());
        assertTrue(bar.getProgress() > 0);
        // Progress is shown in whole seconds as 00:ss, so 2500 ms reads "00:02". This format only
        // matches while play is under a minute, which holds this early in a 200 s song.
        assertEquals(((TextView) home.findViewById(R.id.tv_progress)).getText().toString(),
                String.format("00:%02d", bar.getProgress() / 1000));
    }

    @Test
    public void nowPlayingTitleFollowsNext() throws IOException {
        View home = playFirstSong();
        // Tapping the cover opens now playing. The next button then moves from a to b, following
        // the order of SONGS.
        home.findViewById(R.id.iv_song_cover).performClick();
        AppRun.idle(2);
        assertTrue(NavManager.isCurrentFragment(NowPlayingFragment.class));
        View page = NavManager.getCurrentFragment().getView();
        assertEquals("a", ((TextView) page.findViewById(R.id.tv_song_name)).getText().toString());
        page.findViewById(R.id.iv_next).performClick();
        AppRun.idle(3);
        assertEquals("b", ((TextView) page.findViewById(R.id.tv_song_name)).getText().toString());
    }

    @Test
    public void nowPlayingQueueButtonOpensTheQueueAndDropsADeletedSong() throws IOException {
        playFirstSong().findViewById(R.id.iv_song_cover).performClick();
        AppRun.idle(2);
        View page = NavManager.getCurrentFragment().getView();
        // The queue button must be visible before it is clicked, and it reveals the playing_list
        // panel.
        View queueButton = page.findViewById(R.id.playlist_swither);
        assertTrue(queueButton.isShown());
        queueButton.performClick();
        AppRun.idle(1);
        assertTrue(page.findViewById(R.id.playing_list).isShown());
        RecyclerView queue = page.findViewById(R.id.rv_playlist);
        // Child 2 is c, the third entry of SONGS, so c becomes the song that must stay current
        // through the deletion below.
        queue.getChildAt(2).performClick(); // a tapped row plays
        AppRun.idle(2);
        // Row 0 is a. Its delete button opens a confirm dialog, and the dialog's positive button
        // is pressed next.
        queue.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        AppRun.idle(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(1);
        assertEquals(2, queue.getChildCount()); // the deleted song leaves the shown queue
        assertNull(AppRun.findText(queue, "a"));
        assertEquals("c", PlayerManager.getPlayControl().getCurrentMusic().name); // the playing song stays current
        assertEquals("c", ((TextView) page.findViewById(R.id.tv_song_name)).getText().toString());
    }

    @Test
    public void chosenHeadUnitEffectIsReportedAndKept() {
        // The 音效 page's tabs can't be drawn here (their TabLayout needs android:lStar, which the
        // build's framework resources lack), so its head-unit tab is shown on its own.
        main = AppRun.start();
        // The card is clicked on the first fragment. The second showEffects call builds a new
        // fragment, so isSelected checks the choice as the fresh page restores it, not the view
        // that was tapped.
        showEffects().performClick();
        AppRun.idle(1);
        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("AudioEffectManager");
        // Only the newest entry under the AudioEffectManager tag is checked, so earlier reports do
        // not matter.
        assertEquals("effect 1", reports.get(reports.size() - 1).msg);
        assertTrue(showEffects().isSelected());
    }

    /** In day mode the 音效 page opens on the day background. */
    @Test
    public void effectsPageFollowsDayMode() {
        main = AppRun.start();
        SoundEffectFragment.open(null);
        AppRun.idle(2);
        assertFalse(SkinManager.getInstance().isNightMode());
        // The background is read as a ColorDrawable and compared with the skin's colour for
        // main_background_color.
        assertEquals(SkinManager.getInstance().getColor(R.color.main_background_color),
                ((ColorDrawable) NavManager.getCurrentFragment().getView().getBackground()).getColor());
    }

    /** Turned off with 关闭音效, the 音效 effect comes back on at a tap on its cake. */
    @Test
    public void galaxyEffectTurnedOffComesBackOnAtATapOnTheCake() throws Exception {
        StandInServer.start(); // the sign-in that the effect asks for
        playFirstSong(); // an effect is for the playing song
        // Sign-in through AppRun.scanQrCode has to succeed before the effect page opens.
        assertTrue(AppRun.scanQrCode(10001));
        main.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new GalaxySoundEffectFragment()).commitNow();
        AppRun.idle(1);
        View page = main.getWindow().getDecorView();
        AppRun.clickable(AppRun.findText(page, "超纵音")).performClick();
        AppRun.idle(2);
        AppRun.findText(page, "关闭音效").performClick();
        AppRun.idle(1);
        // The switch is stored in the appconfig preferences. It must read false after 关闭音效 and
        // true after the tap on v_click_area.
        assertFalse(PreferenceStore.getBoolean("appconfig", "key_galaxy_effect_switcher", false));
        page.findViewById(R.id.v_click_area).performClick();
        AppRun.idle(2);
        assertTrue(PreferenceStore.getBoolean("appconfig", "key_galaxy_effect_switcher", false));
        assertTrue(AppRun.findText(page, "关闭音效").isShown());
    }

    /** Shows the head unit's effects afresh and returns the 3D环绕 card. */
    private View showEffects() {
        // commitNow builds the fragment's views right away, so the label lookup below can find
        // them.
        main.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SnakeSoundEffectFragment()).commitNow();
        AppRun.idle(1);
        // The label's parent is the card that holds the selection state.
        return (View) AppRun.findText(main.getWindow().getDecorView(), "3D环绕").getParent();
    }

    /** Opens 本地音乐 on songs written to the storage root, and waits for its scan. */
    private View openLocalMusic() throws IOException {
        // Registered under the "media" authority, so the app's media-store queries are answered by
        // MediaTags.
        Robolectric.setupContentProvider(MediaTags.class, "media");
        File root = new File("/mnt/sdcard"); // a head unit's storage, wherever the checkout lies
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        // The scan goes ahead only with storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (String song : SONGS) {
            File file = new File(root, song);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // The content is never read for length; the 200 s comes from ShadowMediaPlayer.
                out.write(new byte[64]);
            }
            // Keyed by the same absolute path that MediaTags reports, so the player and the media
            // store agree on each song.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(200000, 0));
        }
        // Permissions are granted before the activity starts, so the scan is not held back waiting
        // for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = AppRun.start();
        NavManager.navigateToFragmentWithArgs(LocalHomeFragment.class, BaseKuwoFragment.createArguments("本地音乐", null));
        // The idle gives the scan time to fill the lists before the page is returned.
        AppRun.idle(5);
        return NavManager.getCurrentFragment().getView();
    }

    /** Plays the first song of 全部 and goes back to the home screen with its player. */
    private View playFirstSong() throws IOException {
        RecyclerView songs = openLocalMusic().findViewById(R.id.recycle_view);
        // Row 0 of 全部 is song a.
        songs.getChildAt(0).performClick();
        AppRun.idle(3);
        assertEquals(PlayProxy.Status.PLAYING, PlayerManager.getPlayControl().getStatus());
        NavManager.navigateUp();
        AppRun.idle(1);
        // Climbs from the visible play/pause button to its first ancestor that holds tv_song_name,
        // which is the home player that the tests read.
        View player = AppRun.findShown(main.getWindow().getDecorView(), R.id.iv_play_pause);
        while (player.findViewById(R.id.tv_song_name) == null) {
            player = (View) player.getParent();
        }
        return player;
    }
}
