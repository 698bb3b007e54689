/*
 * Drives the app's start-up under Robolectric. It builds the launcher screen, answers its consent
 * dialog, lets simulated main-looper time pass so the launcher's pending work runs, and then
 * checks which screen was started. The field main is set only when a test reaches the main screen.
 * The @After method passes it to AppRun.end either way.
 */
package cn.zenrevik.kwmusiccar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import app.player.CompositeListener;
import cn.zenrevik.kwmusiccar.KwApp;
import event.EventBus;
import event.EventKeys;
import navigation.NavManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The program's start: application, launcher screen, privacy consent, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private MainActivity main;

    @After
    public void endProcess() {
        // JUnit makes a new instance for each test, so main is still null here after the exit
        // test, which never opens the main screen.
        AppRun.end(main);
    }

    @Test
    public void launcherAsksForConsentThenOpensTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The Robolectric application exists before the test body runs, so the app's singleton
        // must already be set.
        assertNotNull(KwApp.getInstance());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // Until consent is given the launcher starts nothing; getNextStartedActivity returns null
        // when no intent is queued.
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Ten seconds of simulated looper time are enough for the launcher's posted, possibly
        // delayed, switch to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        Intent next = shadowOf(app).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so it is kept in next and reused
        // to build the main screen.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Drains the looper so the fragment navigation posted during setup finishes before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        assertTrue(NavManager.isCurrentFragment(MainFragment.class));
    }

    /** The app exits while the launcher waits for its ad: the launcher closes and no main screen opens later. */
    @Test
    public void exitDuringTheLaunchOpensNoMainScreen() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The exit event is sent after consent but before any looper time passes, so it arrives
        // while the launcher is still waiting.
        EventBus.getInstance().syncNotify(EventKeys.APP_EXIT, new EventBus.EventCallback<CompositeListener>() {
            @Override
            public void call() {
                ob.onAppExit();
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(welcome.isFinishing());
        // The same ten seconds that open the main screen in the first test must now pass with no
        // activity started.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
