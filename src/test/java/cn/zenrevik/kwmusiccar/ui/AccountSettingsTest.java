package cn.zenrevik.kwmusiccar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;

import account.PlayerManager;
import app.activity.ConfigStore;
import app.feedback.FeedbackDialog;
import app.activity.PlayController;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.kwmusiccar.ui.dialog.MobileLoginDialog;
import cn.zenrevik.kwmusiccar.ui.dialog.ReLoginDialog;
import cn.zenrevik.kwmusiccar.ui.fragment.CheckUpdateFragment;
import cn.zenrevik.kwmusiccar.ui.fragment.SettingFragment;
import cn.zenrevik.kwmusiccar.ui.fragment.SettingTryQualityFragment;
import cn.zenrevik.kwmusiccar.ui.fragment.SkinPickerFragment;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.upgrade.widget.AppVersionCheckGlobal;
import cn.zenrevik.mod.upgrade.widget.AppVersionCheckState;
import cn.zenrevik.service.PlayProxy;
import navigation.NavManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import prefs.PreferenceStore;
import server.StandInServer;
import upload.UploadManager;

/** Account, pay pages and settings, each tried from the app's start against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class AccountSettingsTest {

    /**
     * Set by start(); AppRun.end only resets state when it is still null.
     */
    private MainActivity main;

    @After
    public void endProcess() {
        AppRun.end(main);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        View root = start().getWindow().getDecorView();
        find(root, "我的").performClick();
        // Each pause(10) lasts about one second of real time and runs due main-thread work without
        // moving the clock.
        AppRun.pause(10);
        find(root, "点击登录").performClick();
        AppRun.pause(10);
        Dialog login = ShadowDialog.getLatestDialog();
        ((TextView) login.findViewById(R.id.loginName)).setText("xiaoming");
        ((TextView) login.findViewById(R.id.loginPsw)).setText("wrong");
        login.findViewById(R.id.check_re_login).performClick();
        login.findViewById(R.id.btnLogin).performClick();
        // Polls up to 100 × 100 ms for the server's answer to appear as a toast.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            AppRun.pause(1);
        }
        // The toast's view is read through text(), since it may be a layout rather than one
        // TextView.
        assertEquals("用户名或密码错误", text(ShadowToast.getLatestToast().getView()));
    }

    @Test
    public void songRefusedForAnInvalidSessionAsksToLogInAgain() throws Exception {
        start();
        // a saved session that the server no longer knows
        PreferenceStore.setString("", "login_uid", "10001", false);
        PreferenceStore.setString("", "login_sid", "expired", false);
        Music song = new Music();
        song.musicRid = 1001;
        song.name = "晴天";
        // Starts the one-song list at index 0, which makes the app ask the server for the song
        // under the stored session.
        PlayController.getInstance().playList(Collections.singletonList(song), 0, 0);
        // Polls until the latest dialog is a ReLoginDialog, up to about ten seconds.
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof ReLoginDialog); i++) {
            AppRun.pause(1);
        }
        Dialog relogin = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(relogin), relogin instanceof ReLoginDialog);
        // The positive button is expected to replace it with the mobile login dialog.
        relogin.findViewById(R.id.btn_positive).performClick();
        AppRun.pause(5);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MobileLoginDialog);
    }

    /**
     * A try-listen song plays its trial with the 试听 tip; at the trial's end it stops and the VIP
     * page opens. A signed-in user without VIP gets no more than one signed out.
     */
    @Test
    public void trialSongStopsAtTheTrialsEndAndOpensThePayPage() throws Exception {
        // Each source reports 223000 ms, far longer than the 30-second trial, so only the trial
        // limit can stop playback.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(223000, 0));
        start();
        assertTrue(AppRun.scanQrCode(10001)); // 小明, not VIP
        AppRun.searchAndTap(main, "稻", "稻香"); // catalogue song 1008, a trial
        assertTrue(AppRun.waitFor(20, () -> PlayerManager.getInstance().getStatus() == PlayProxy.Status.PLAYING));
        NavManager.INSTANCE.navigateUp(); // the home page's play card shows the tip while the trial plays
        assertTrue(AppRun.waitForText(main, "当前为30秒试听片段").isShown());
        assertEquals(PlayProxy.Status.PLAYING, PlayerManager.getInstance().getStatus());
        // peek leaves the intent queued, so the next statement can still take it with
        // getNextStartedActivity.
        assertTrue(AppRun.waitFor(40, () -> shadowOf(main.getApplication()).peekNextStartedActivity() != null));
        // StandInServer.start() is used here for the server's base address, which the pay page URL
        // is built on.
        assertEquals(StandInServer.start() + "/h5/vip.html",
                shadowOf(main.getApplication()).getNextStartedActivity().getStringExtra("key_url"));
        // Any status other than PLAYING passes, whether stopped or paused.
        assertNotEquals(PlayProxy.Status.PLAYING, PlayerManager.getInstance().getStatus());
    }

    /** For a signed-in user without VIP, a quality above 高品 opens the charge page and is not stored. */
    @Test
    public void losslessQualityAsksAUserWithoutVipToPay() throws Exception {
        start();
        assertTrue(AppRun.scanQrCode(10001));
        // The quality is read before the tap so the assert below can show the refused choice was
        // not stored.
        int quality = PlayerManager.getInstance().getPlayQuality();
        NavManager.INSTANCE.navigateToFragment(SettingTryQualityFragment.class);
        // clickable climbs from the label to the row that takes the tap.
        AppRun.clickable(AppRun.waitForText(main, "无损音质")).performClick();
        AppRun.pause(10);
        assertEquals(StandInServer.start() + "/h5/vip.html",
                shadowOf(main.getApplication()).getNextStartedActivity().getStringExtra("key_url"));
        assertEquals(quality, PlayerManager.getInstance().getPlayQuality());
    }

    @Test
    public void logUploadPacksTheAppsLog() throws Exception {
        // The dialog is opened directly on the main screen rather than through a menu.
        FeedbackDialog feedback = new FeedbackDialog(start());
        feedback.show();
        AppRun.pause(5);
        feedback.findViewById(R.id.feed_back_upload_bar).performClick();
        TextView logId = feedback.findViewById(R.id.feed_back_log_id);
        for (int i = 0; i < 100 && !logId.isShown(); i++) {
            AppRun.pause(1);
        }
        // Expects "日志编号：" with a full-width colon followed only by digits; the text is the failure
        // message.
        assertTrue(logId.getText().toString(), logId.isShown() && logId.getText().toString().matches("日志编号：\\d+"));
    }

    /** Once an upload has succeeded, the same dialog uploads again on the next tap. */
    @Test
    public void logUploadRunsAgainAfterASuccessfulOne() throws Exception {
        FeedbackDialog feedback = new FeedbackDialog(start());
        feedback.show();
        AppRun.pause(5);
        View bar = feedback.findViewById(R.id.feed_back_upload_bar);
        bar.performClick();
        // Both conditions are needed, since the log id can show before the upload flag clears.
        assertTrue(AppRun.waitFor(20, () -> feedback.findViewById(R.id.feed_back_log_id).isShown() && !UploadManager.instance.isUploading()));
        bar.performClick();
        // Checked right after the tap, so the second upload must begin on the tap itself.
        assertTrue(UploadManager.instance.isUploading());
        assertTrue(AppRun.waitFor(20, () -> feedback.findViewById(R.id.feed_back_log_id).isShown() && !UploadManager.instance.isUploading()));
    }

    /** Opens the update page from a started app and gives its check button. */
    private View openUpdatePage() throws Exception {
        start();
        NavManager.INSTANCE.navigateToFragment(CheckUpdateFragment.class);
        AppRun.pause(10);
        // The button is taken from the page NavManager shows now.
        return NavManager.getCurrentFragment().getView().findViewById(R.id.check_update);
    }

    @Test
    public void updateCheckAnswersUpToDate() throws Exception {
        View check = openUpdatePage();
        assertTrue(check.isShown());
        check.performClick();
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            AppRun.pause(1);
        }
        assertEquals("您的软件已是最新版本", text(ShadowToast.getLatestToast().getView()));
    }

    @Test
    public void updateDownloadShowsItsProgress() throws Exception {
        View check = openUpdatePage();
        // Calls the progress callback directly with 42, so no real download happens.
        AppVersionCheckGlobal.INSTANCE.onDownloadProgress(42);
        AppRun.pause(1);
        String shown = text(check);
        // The state is reset before the assert so a failing check cannot skip the reset.
        AppVersionCheckState.setState(AppVersionCheckState.State.INIT); // the next test in this process starts with no download
        assertEquals("下载中 42%", shown);
    }

    @Test
    public void recommendSwitchReachesTheHomePage() throws Exception {
        View root = start().getWindow().getDecorView();
        View dailyCover = root.findViewById(R.id.iv_daily_cover);
        // With recommendations on by default, the daily cover starts visible.
        assertEquals(View.VISIBLE, dailyCover.getVisibility());
        NavManager.INSTANCE.navigateToFragment(SettingFragment.class);
        AppRun.pause(20);
        ((View) find(root, "个性化推荐").getParent().getParent()).findViewById(R.id.setting_item_switch).performClick();
        AppRun.pause(5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 确定关闭
        AppRun.pause(5);
        assertFalse(ConfigStore.isRecommendEnabled());
        // The cover is hidden as INVISIBLE, keeping its space, not GONE.
        assertEquals(View.INVISIBLE, dailyCover.getVisibility());
    }

    @Test
    public void followSystemSkinShowsAsChosenOnReopening() throws Exception {
        View root = start().getWindow().getDecorView();
        NavManager.INSTANCE.navigateToFragment(SkinPickerFragment.class);
        AppRun.pause(10);
        root.findViewById(R.id.tv_auto).performClick();
        AppRun.pause(5);
        NavManager.INSTANCE.navigateUp();
        AppRun.pause(5);
        // Reopening builds the picker anew, so its check marks come from the stored choice, not
        // from the last tap.
        NavManager.INSTANCE.navigateToFragment(SkinPickerFragment.class);
        AppRun.pause(10);
        assertTrue(root.findViewById(R.id.iv_auto_check).isSelected());
        assertTrue(!root.findViewById(R.id.iv_shallow_check).isSelected() && !root.findViewById(R.id.iv_deep_check).isSelected());
    }

    private MainActivity start() throws InterruptedException {
        StandInServer.start();
        main = AppRun.start();
        AppRun.pause(30);
        return main;
    }

    private static View find(View view, String text) {
        return AppRun.findText(view, text);
    }

    /**
     * Returns a TextView's text, joins the text of a group's children depth-first, and gives ""
     * for any other view.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        // The instanceof test in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
