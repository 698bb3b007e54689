/*
 * Plays songs from a song-list page and drives sign-in and sign-out on the main screen in
 * landscape. StandInServer is started and every media source is given a 180000 ms duration before
 * the screen opens. The user signs in either through the phone tab of the login dialog or through
 * AppRun.scanQrCode. Logout confirms an AlertDialog opened from the user's name. The QR tests let
 * looper time pass with AppRun.idle so that the home tile's ticket polling runs before the login
 * state is checked.
 */
package cn.zenrevik.kwmusiccar.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.function.BooleanSupplier;

import account.PlayerManager;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.UrlConfig;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import userinfo.UserInfoHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.StandInServer;

/** A detail list played from a row and as a whole; the phone login, the user page and logout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class DetailLoginTest {

    private MainActivity main;

    @Before
    public void openMainScreen() {
        StandInServer.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        main = AppRun.start();
    }

    @After
    public void closeMainScreen() {
        AppRun.end(main);
    }

    @Test
    public void songListRowAndPlayAllPlay() {
        ((View) AppRun.waitForText(main, "清晨的华语歌").getParent()).performClick();
        View row = AppRun.waitForText(main, "追光者");
        // Climbs to the direct child of the RecyclerView so that the whole row, not just its
        // title, receives the click.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        waitFor(() -> playing("追光者"));
        waitFor(() -> main.findViewById(R.id.iv_do_favorite).getVisibility() == View.VISIBLE); // the home player's 收藏
        main.findViewById(R.id.ll_play).performClick();
        // Play-all replaces the now-playing list, so the test waits both for a different current
        // song and for the list size of four.
        waitFor(() -> playing("晴天") && PlayerManager.getInstance().getNowPlayingList().size() == 4);
    }

    @Test
    public void songListWithAVipSongShowsTheVipCountBar() {
        AppRun.clickable(AppRun.waitForText(main, "深夜安静歌单")).performClick();
        AppRun.waitForText(main, "Yesterday Once More");
        // Waited for after a row has appeared, so the list and its VIP count have loaded.
        AppRun.waitForText(main, "本月还可免费畅听1首VIP歌曲");
    }

    @Test
    public void phoneLoginShowsTheNickNameAndLogoutEndsIt() throws InterruptedException {
        // Lets start-up work settle first, because findText looks once and does not wait.
        AppRun.idle(3);
        AppRun.findText(main.getWindow().getDecorView(), "我的").performClick();
        AppRun.pause(10);
        AppRun.findText(main.getWindow().getDecorView(), "点击登录").performClick();
        AppRun.pause(10);
        Dialog login = ShadowDialog.getLatestDialog();
        ViewPager tabs = login.findViewById(R.id.viewPager); // the user turns to the last tab, 快捷登录
        // getCount() - 1 picks the last page whatever the number of tabs.
        tabs.setCurrentItem(tabs.getAdapter().getCount() - 1);
        AppRun.pause(5);
        ((TextView) login.findViewById(R.id.phoneNum)).setText("13800000001");
        login.findViewById(R.id.btnGetCode).performClick();
        // The pause lets the code request be answered before the code is typed in.
        AppRun.pause(20);
        ((TextView) login.findViewById(R.id.msgCode)).setText("123456");
        // Ticks the agreement box before btnRegist is tapped.
        login.findViewById(R.id.checkAccept).performClick();
        login.findViewById(R.id.btnRegist).performClick();
        AppRun.waitForText(main, "小明").performClick();
        AppRun.pause(10);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitForText(main, "点击登录").isShown());
    }

    /** The home tile's QR code waits for its scan; the phone's scan signs the user in, and a logout lasts. */
    @Test
    public void qrSignInWaitsForTheScanAndLogoutLasts() throws Exception {
        View root = main.getWindow().getDecorView();
        AppRun.waitForText(main, "扫码登录查看");
        AppRun.idle(8); // the tile polls its ticket meanwhile
        // Polling alone must not sign the user in; only the scan on the next line does.
        assertFalse(UserInfoHelper.isLoggedIn());
        assertTrue(AppRun.scanQrCode(10001));
        AppRun.findText(root, "我的").performClick();
        AppRun.waitForText(main, "小明").performClick();
        AppRun.pause(10);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitForText(main, "点击登录");
        AppRun.idle(8); // the tile polls a new ticket
        assertFalse(UserInfoHelper.isLoggedIn());
        // findText returns null when the text is absent, so this checks that the login link is
        // still shown after more polling.
        assertNotNull(AppRun.findText(root, "点击登录"));
    }

    /** Offline, the home tile's QR code fails to load; back online, a tap on its error image brings a new code to scan. */
    @Test
    public void qrErrorImageTapLoadsANewCode() throws Exception {
        // Ends the screen opened in @Before so that start-up runs again against the unreachable
        // address.
        AppRun.end(main);
        // setProperty returns the previous value, which is kept so the working address can be
        // restored once the error shows.
        String server = System.setProperty(UrlConfig.PROPERTY, "http://localhost:9"); // no server answers
        main = AppRun.start();
        View error = main.findViewById(R.id.iv_qr_state);
        waitFor(error::isShown);
        // Restored before the tap so that the retry reaches the server.
        System.setProperty(UrlConfig.PROPERTY, server);
        error.performClick();
        // The error image and the loading image must both be hidden, which means a new code has
        // loaded.
        waitFor(() -> !error.isShown() && !main.findViewById(R.id.iv_qr_loading).isShown());
        // A successful scan shows that the retried code is one the server accepts.
        assertTrue(AppRun.scanQrCode(10001));
    }

    private static boolean playing(String name) {
        // A null current song counts as not playing.
        Music music = PlayerManager.getInstance().getCurrentMusic();
        return music != null && name.equals(music.name)
                && PlayerManager.getInstance().getStatus() == PlayProxy.Status.PLAYING;
    }

    private static void waitFor(BooleanSupplier condition) {
        assertTrue(AppRun.waitFor(20, condition));
    }
}
