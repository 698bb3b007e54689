package cn.zenrevik.mod.mediaSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.activity.PlayController;
import cn.zenrevik.autosdk.AutoSdkAidl;
import cn.zenrevik.autosdk.AutoSdkService;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.WelcomeActivity;
import cn.zenrevik.kwmusiccar.ui.fragment.AlbumMusicFragment;
import cn.zenrevik.kwmusiccar.ui.fragment.ArtistMusicFragment;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.PlayerState;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;
import cn.zenrevik.service.MainService;
import cn.zenrevik.service.remote.RemoteService;
import navigation.NavManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Car and system control, from the app's start with three local songs queued and playing. */
@RunWith(RobolectricTestRunner.class)
public class CarControlTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The start is static state: a later start in this JVM must ask for consent again. */
    @After
    public void leaveTheAppUnstarted() {
        WelcomeActivity.initFinished = false;
    }

    private static void idle(int seconds) {
        waitFor(seconds, () -> false);
    }

    /** Runs the main looper, and gives the app's threads time, until done or the seconds pass. */
    private static void waitFor(int seconds, BooleanSupplier done) {
        for (int i = 0; i < seconds * 5 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
    }

    private static String waitForTrack(String name) {
        waitFor(20, () -> name.equals(trackName()));
        return trackName();
    }

    /** WelcomeActivity with the launch intent, consent, then MainActivity with what it hands on. */
    private void startApp(Intent launch) {
        Intent remote = new Intent(app, RemoteService.class);
        IBinder binder = Robolectric.buildService(RemoteService.class, remote).create().get().onBind(remote);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(remote, remote.getComponent(), binder);
        WelcomeActivity.initFinished = false;
        Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle(1);
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (MainService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
            }
        }
        idle(1);
    }

    private void playThreeSongs() throws Exception {
        startApp(new Intent(app, WelcomeActivity.class));
        List<Music> songs = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            File file = new File(app.getFilesDir(), "song" + i + ".mp3");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[64]);
            }
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(200000, 0));
            Music music = new Music();
            music.name = "Song " + i;
            music.artist = "Singer";
            music.filePath = file.getAbsolutePath();
            songs.add(music);
        }
        PlayController.getInstance().replacePlaylistAndPlay(songs, 0);
        waitFor(20, () -> PlayerStateManager.getInstance().getPlayerState().getStatus() == PlayerState.Status.PLAYING);
        assertEquals("Song 0", trackName());
    }

    private static String trackName() {
        return PlayerStateManager.getInstance().getPlayerState().getTrackName();
    }

    @Test
    public void mediaSessionNextAndMediaKeysChangeTheSong() throws Exception {
        playThreeSongs();
        KwMediaSessionService service = Robolectric.setupService(KwMediaSessionService.class);
        MediaSessionCompat.Callback session = ReflectionHelpers.getField(service, "callback");

        session.onSkipToNext();
        assertEquals("Song 1", waitForTrack("Song 1"));

        service.handleKeyAction(android.view.KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("Song 0", waitForTrack("Song 0"));
    }

    @Test
    public void notificationShowsTheSongAndItsButtons() throws Exception {
        playThreeSongs();
        idle(1);
        Notification notification = shadowOf((NotificationManager) app.getSystemService("notification"))
                .getNotification(1073741823);
        assertEquals("Song 0", notification.extras.getString(Notification.EXTRA_TITLE));
        View big = notification.bigContentView.apply(app, new FrameLayout(app));
        assertNotNull(big.findViewById(R.id.next));
        assertNotNull(big.findViewById(R.id.playpause));
    }

    @Test
    public void carSdkAnswersTheSongsTimesAndModeAndSkips() throws Exception {
        playThreeSongs();
        AutoSdkAidl sdk = AutoSdkAidl.AutoSdkState.asInterface(
                Robolectric.setupService(AutoSdkService.class).onBind(new Intent(app, AutoSdkService.class)));
        assertEquals(200000, sdk.getDuration());
        assertTrue(sdk.getCurrentPos() < sdk.getDuration());
        assertTrue(sdk.setPlayRid(null, "MEDIA_ORDER"));
        assertEquals(1, sdk.getPlayMode());

        assertTrue(sdk.skipToNext(null));
        assertEquals("Song 1", waitForTrack("Song 1"));
    }

    @Test
    public void outsideCommandsOpenTheirPages() throws Exception {
        Intent launch = new Intent("cn.zenrevik.kwmusicauto.action.PLAY_MUSIC")
                .putExtra("id", 42L).putExtra("type", 2).putExtra("action", 0);
        startApp(launch);
        waitFor(10, () -> NavManager.isCurrentFragment(AlbumMusicFragment.class));
        assertTrue(NavManager.isCurrentFragment(AlbumMusicFragment.class));

        AutoSdkAidl sdk = AutoSdkAidl.AutoSdkState.asInterface(
                Robolectric.setupService(AutoSdkService.class).onBind(new Intent(app, AutoSdkService.class)));
        Map<String, Object> command = new HashMap<>();
        command.put("cmd", "action");
        command.put("id", 7);
        command.put("type", 2);
        command.put("action", 4);
        assertEquals(0, sdk.execute(command).get("code"));
        waitFor(10, () -> NavManager.isCurrentFragment(ArtistMusicFragment.class));
        assertTrue(NavManager.isCurrentFragment(ArtistMusicFragment.class));
    }
}
