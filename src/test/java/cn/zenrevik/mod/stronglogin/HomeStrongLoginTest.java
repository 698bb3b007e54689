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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/** The home page asks the server whether a login is required once its popup ad turns out empty. */
@RunWith(RobolectricTestRunner.class)
public class HomeStrongLoginTest {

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
