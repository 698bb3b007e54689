/*
 * Checks the web pay page against StandInServer on a 1280x720 landscape screen: a charged song
 * from the search opens WebPayActivity on the server's VIP page instead of playing it, a web
 * page's back arrow finishes its activity, and the page's JavaScript bridge hands back values the
 * page saved but not the login session id. Each test starts the server and MainActivity itself and
 * keeps the activity in main, which endProcess ends.
 */
package cn.zenrevik.kwmusiccar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import account.PlayerManager;
import cn.zenrevik.kwmusiccar.ui.dialog.MobileLoginDialog;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.service.PlayProxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import prefs.PreferenceStore;

import server.StandInServer;

/** The pay page: a charged song from the search opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class PayPageTest {

    private MainActivity main;

    @After
    public void endProcess() {
        AppRun.end(main);
    }

    /** A charged song is not played for a user who has not paid: the server's VIP page opens instead. */
    @Test
    public void chargedSongOpensThePayPageWhoseLoginRequestOpensTheLoginDialog() throws Exception {
        StandInServer.start();
        main = AppRun.start();
        AppRun.pause(30);
        AppRun.searchAndTap(main, "Yesterday", "Yesterday Once More"); // catalogue song 1007, paid to play
        Intent page = null;
        // Robolectric records started activities instead of launching them, so the test polls that
        // record up to 100 times, one AppRun.pause(1) apart, until the pay intent appears.
        for (int i = 0; i < 100 && page == null; i++) {
            AppRun.pause(1);
            page = shadowOf(main.getApplication()).getNextStartedActivity();
        }
        // StandInServer.start() is called again for the base address it returns, and the expected
        // key_url is that base plus /h5/vip.html.
        assertEquals(StandInServer.start() + "/h5/vip.html", page.getStringExtra("key_url"));
        // Playback must not have begun, since the page opens in place of the song.
        assertNotEquals(PlayProxy.Status.PLAYING, PlayerManager.getInstance().getStatus());
        // The captured intent is launched by hand, so the page runs with the same key_url extra.
        WebPayActivity pay = Robolectric.buildActivity(WebPayActivity.class, page).setup().get();
        AppRun.pause(10);
        // Calls the bridge as the page's script would, asking for a login from the vip source; the
        // app must answer with its mobile login dialog.
        pay.getJsInterface().jsCallNative("{\"action\":\"control_login\",\"fromsrc\":\"vip\"}");
        AppRun.pause(10);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MobileLoginDialog);
    }

    /** A web page opened from a page's link shows its back arrow, and the arrow closes it. */
    @Test
    public void backArrowOfAWebPageClosesIt() {
        StandInServer.start();
        main = AppRun.start();
        // The fully qualified class is the h5 module's WebPayActivity, a different class from the
        // one of the same name in this package.
        Intent page = new Intent(main, com.zenrevik.h5.ui.WebPayActivity.class)
                .putExtra("key_url", StandInServer.start() + "/h5/vip.html");
        com.zenrevik.h5.ui.WebPayActivity web =
                Robolectric.buildActivity(com.zenrevik.h5.ui.WebPayActivity.class, page).setup().get();
        web.findViewById(R.id.iv_back).performClick();
        assertTrue(web.isFinishing());
    }

    /** A page reads back what it saved, but not the signed-in user's session kept by the app. */
    @Test
    public void pageReadsBackItsOwnValuesButNotTheSession() throws Exception {
        StandInServer.start();
        main = AppRun.start();
        // Scanning QR code 10001 must succeed, which leaves a login_sid in the preferences for the
        // checks below.
        assertTrue(AppRun.scanQrCode(10001));
        Intent page = new Intent(main, WebPayActivity.class).putExtra("key_url", StandInServer.start() + "/h5/vip.html");
        WebPayActivity pay = Robolectric.buildActivity(WebPayActivity.class, page).setup().get();
        android.webkit.WebView web = (android.webkit.WebView) pay.getWebView().getView();
        // The bridge answers the page by loading a URL into the WebView, so each read is checked
        // through getLastLoadedUrl: step is saved as 2, then read back.
        pay.getJsInterface().jsCallNative("{\"action\":\"data_keyvalue\",\"key\":\"step\",\"value\":\"2\"}");
        pay.getJsInterface().jsCallNative("{\"action\":\"data_getkeyvalue\",\"key\":\"step\"}");
        AppRun.pause(5);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"value\":\"2\""));
        // The session id is read straight from PreferenceStore and must be set, or the leak checks
        // below would prove nothing.
        String sid = PreferenceStore.getString("", "login_sid", "");
        assertFalse(sid.isEmpty());
        pay.getJsInterface().jsCallNative("{\"action\":\"data_getkeyvalue\",\"key\":\"login_sid\"}");
        AppRun.pause(5);
        assertFalse(shadowOf(web).getLastLoadedUrl().contains(sid));
        // control_get_appconfig reads a setting from the named section and answers through the
        // given callback, here as javascript:cb('true').
        pay.getJsInterface().jsCallNative("{\"action\":\"control_get_appconfig\",\"section\":\"appconfig\",\"key\":\"app_init_privacy_agreed\",\"callback\":\"cb\"}");
        AppRun.pause(5);
        assertEquals("javascript:cb('true')", shadowOf(web).getLastLoadedUrl());
        // With the section left blank, the same call still must not hand login_sid to the page.
        pay.getJsInterface().jsCallNative("{\"action\":\"control_get_appconfig\",\"section\":\"\",\"key\":\"login_sid\",\"callback\":\"cb\"}");
        AppRun.pause(5);
        assertFalse(shadowOf(web).getLastLoadedUrl().contains(sid));
    }

}
