package cn.zenrevik.mod.stronglogin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.WelcomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import prefs.PreferenceStore;
import server.StandInServer;

/** The home page asks the server whether a login is required once its popup ad turns out empty. */
@RunWith(RobolectricTestRunner.class)
public class HomeStrongLoginTest {

    /** Later tests of the run start as a new user's first launch: no consent, no finished start. */
    @After
    public void forgetTheStart() {
        PreferenceStore.setBoolean("appconfig", "app_init_privacy_agreed", false, false);
        WelcomeActivity.initFinished = false;
    }

    @Test
    public void homePageRunsTheStrongLoginCheck() throws InterruptedException {
        StandInServer.start();
        LoginGate.getInstance().result = null;
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNull(LoginGate.getInstance().result);
        Robolectric.buildActivity(MainActivity.class, next).setup();
        for (int i = 0; i < 100 && LoginGate.getInstance().result == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(LoginGate.getInstance().result);
    }
}
