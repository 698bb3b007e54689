/*
 * Drives the running app through its outside control paths after starting it and queuing three
 * local songs. These paths are the media session, media keys, the car browser list, the playback
 * notification, the car SDK binder and launch intents. Each test starts the app through AppRun,
 * and the @After hook ends the same activity. Track changes happen asynchronously, so the checks
 * wait on the shared player state before asserting.
 */
package cn.zenrevik.mod.mediaSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import account.PlayerManager;
import app.activity.PlayController;
import cn.zenrevik.autosdk.AutoSdkAidl;
import cn.zenrevik.autosdk.AutoSdkService;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.kwmusiccar.ui.AppRun;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.WelcomeActivity;
import cn.zenrevik.kwmusiccar.ui.fragment.AlbumMusicFragment;
import cn.zenrevik.kwmusiccar.ui.fragment.ArtistMusicFragment;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.PlayerState;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;
import cn.zenrevik.service.PlayProxy;
import navigation.NavManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Car and system control, from the app's start with three local songs queued and playing. */
@RunWith(RobolectricTestRunner.class)
public class CarControlTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Set by playThreeSongs or by the launch test, so endProcess ends the activity that this test
     * started.
     */
    private MainActivity main;

    @After
    public void endProcess() {
        AppRun.end(main);
    }

    /**
     * The result of waitFor is ignored here. Returning the name that is current afterwards lets
     * the caller's assertEquals show which track was playing if the wait ran out.
     */
    private static String waitForTrack(String name) {
        AppRun.waitFor(20, () -> name.equals(trackName()));
        return trackName();
    }

    private void playThreeSongs() throws Exception {
        main = AppRun.start();
        List<Music> songs = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Each song is a 64-byte file whose contents do not matter, because ShadowMediaPlayer
            // is given the song's media info by path.
            File file = new File(app.getFilesDir(), "song" + i + ".mp3");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[64]);
            }
            // Registers a 200000 ms duration with no preparation delay for this path. The car SDK
            // test later reads this back through getDuration.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(200000, 0));
            Music music = new Music();
            music.name = "Song " + i;
            music.artist = "Singer";
            music.filePath = file.getAbsolutePath();
            songs.add(music);
        }
        // Replaces the queue with the three songs and starts from index 0. Playback begins
        // asynchronously, hence the wait for PLAYING before checking the first track.
        PlayController.getInstance().replacePlaylistAndPlay(songs, 0);
        AppRun.waitFor(20, () -> PlayerStateManager.getInstance().getPlayerState().getStatus() == PlayerState.Status.PLAYING);
        assertEquals("Song 0", trackName());
    }

    private static String trackName() {
        return PlayerStateManager.getInstance().getPlayerState().getTrackName();
    }

    @Test
    public void mediaSessionNextAndMediaKeysChangeTheSong() throws Exception {
        playThreeSongs();
        KwMediaSessionService service = Robolectric.setupService(KwMediaSessionService.class);
        // The session callback is a private field read by reflection, so renaming that field in
        // KwMediaSessionService breaks this test.
        MediaSessionCompat.Callback session = ReflectionHelpers.getField(service, "callback");

        session.onSkipToNext();
        assertEquals("Song 1", waitForTrack("Song 1"));

        // Goes back through the service's key handling with the previous-track key code, not
        // through the session callback.
        service.handleKeyAction(android.view.KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("Song 0", waitForTrack("Song 0"));
    }

    @Test
    public void carBrowserListsOnlyTheNowPlayingSongs() throws Exception {
        playThreeSongs();
        for (Music music : PlayerManager.getPlayControl().getNowPlayingMusicList().getMusics()) {
            // Gives each queued song a distinct rid taken from its name. charAt(5) is the digit
            // after "Song ", so "Song 0" gets 10 + '0' = 10 + 48 = 58.
            music.musicRid = 10 + music.name.charAt(5);
        }
        assertEquals(3, KwMediaSessionService.getMediaItems().size());
        Music other = new Music();
        other.name = "Other";
        other.musicRid = 5;
        // Reuses song0's file, which already has shadow media info, so the new track can start
        // playing.
        other.filePath = new File(app.getFilesDir(), "song0.mp3").getAbsolutePath();
        PlayController.getInstance().replacePlaylistAndPlay(Collections.singletonList(other), 0);
        waitForTrack("Other");
        List<MediaBrowserCompat.MediaItem> items = KwMediaSessionService.getMediaItems();
        // After the queue is replaced, the list holds only the new song, so the items follow the
        // queue as it stands when getMediaItems is called.
        assertEquals(1, items.size());
        assertEquals("Other", items.get(0).getDescription().getTitle().toString());
    }

    @Test
    public void notificationShowsTheSongAndItsButtons() throws Exception {
        playThreeSongs();
        // Runs pending work so that the playback notification is posted before it is read.
        AppRun.idle(1);
        // The notification is looked up by the id 1073741823, so any change to the id it is posted
        // under must be repeated here.
        Notification notification = shadowOf((NotificationManager) app.getSystemService("notification"))
                .getNotification(1073741823);
        assertEquals("Song 0", notification.extras.getString(Notification.EXTRA_TITLE));
        // The big content view is a RemoteViews. Applying it into a throwaway FrameLayout inflates
        // real views, so the button ids can be looked up.
        View big = notification.bigContentView.apply(app, new FrameLayout(app));
        assertNotNull(big.findViewById(R.id.next));
        assertNotNull(big.findViewById(R.id.playpause));
        // No receiver acts on the favourite button's broadcast, so the notification does not show it.
        assertEquals(View.GONE, big.findViewById(R.id.favorite).getVisibility());
    }

    @Test
    public void carSdkAnswersTheSongsTimesAndModeAndSkipsAndStops() throws Exception {
        playThreeSongs();
        // Binds to AutoSdkService in-process and wraps the returned binder as the AIDL interface,
        // the way an outside client would.
        AutoSdkAidl sdk = AutoSdkAidl.AutoSdkState.asInterface(
                Robolectric.setupService(AutoSdkService.class).onBind(new Intent(app, AutoSdkService.class)));
        assertEquals(200000, sdk.getDuration());
        assertTrue(sdk.getCurrentPos() < sdk.getDuration());
        // Setting the mode by the name "MEDIA_ORDER" with a null rid succeeds, and getPlayMode
        // then reports it as 1.
        assertTrue(sdk.setPlayRid(null, "MEDIA_ORDER"));
        assertEquals(1, sdk.getPlayMode());

        assertTrue(sdk.skipToNext(null));
        assertEquals("Song 1", waitForTrack("Song 1"));

        sdk.stopPlayback();
        // The play status is compared with a PlayProxy.Status ordinal, so reordering that enum
        // changes the number the SDK reports.
        assertEquals(PlayProxy.Status.STOP.ordinal(), sdk.getPlayStatus());
    }

    @Test
    public void outsideCommandsOpenTheirPages() throws Exception {
        Intent launch = new Intent("cn.zenrevik.kwmusicauto.action.PLAY_MUSIC")
                .putExtra("id", 42L).putExtra("type", 2).putExtra("action", 0);
        // Resolving the intent inside the app's own package must land on WelcomeActivity, so the
        // action has to stay declared for that activity.
        assertEquals(WelcomeActivity.class.getName(),
                app.getPackageManager().resolveActivity(new Intent(launch).setPackage(app.getPackageName()), 0).activityInfo.name);
        main = AppRun.start(launch);
        // Type 2 with action 0 is expected to open the album page.
        AppRun.waitFor(10, () -> NavManager.isCurrentFragment(AlbumMusicFragment.class));
        assertTrue(NavManager.isCurrentFragment(AlbumMusicFragment.class));

        AutoSdkAidl sdk = AutoSdkAidl.AutoSdkState.asInterface(
                Robolectric.setupService(AutoSdkService.class).onBind(new Intent(app, AutoSdkService.class)));
        // The same kind of request arrives through the SDK as a map: "cmd" set to "action", plus
        // id, type and action. Type 2 with action 4 is expected to open the artist page, and the
        // reply's "code" must be 0.
        Map<String, Object> command = new HashMap<>();
        command.put("cmd", "action");
        command.put("id", 7);
        command.put("type", 2);
        command.put("action", 4);
        assertEquals(0, sdk.execute(command).get("code"));
        AppRun.waitFor(10, () -> NavManager.isCurrentFragment(ArtistMusicFragment.class));
        assertTrue(NavManager.isCurrentFragment(ArtistMusicFragment.class));
    }
}
