package cn.zenrevik.kwmusiccar.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.zenrevik.kwmusiccar.ui.fragment.SearchFragment;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.userinfo.login.QrLoginHelper;
import cn.zenrevik.mod.userinfo.login.QrLoginViewHelper;
import cn.zenrevik.service.MainService;
import cn.zenrevik.service.remote.RemoteService;
import navigation.NavManager;
import prefs.PreferenceStore;
import server.StandInServer;
import userinfo.UserInfoHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start as a new user meets it, for the tests that run from it: the launcher with its
 * intent, privacy consent, then the main screen, with the system running the services that the app
 * starts and binds. The start is static state of the test JVM: {@link #end} leaves a fresh install.
 */
public final class AppRun {

    private static ActivityController<MainActivity> mainScreen;

    private AppRun() {
    }

    public static MainActivity start() {
        return start(null);
    }

    public static MainActivity start(Intent launch) {
        Application app = RuntimeEnvironment.getApplication();
        reset();
        Service mainService = Robolectric.buildService(MainService.class).create().get();
        Service remoteService = Robolectric.buildService(RemoteService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class), mainService.onBind(new Intent()));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RemoteService.class), remoteService.onBind(new Intent()));
        Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        mainScreen = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        MainActivity main = mainScreen.get();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            boolean isMain = started.getComponent().getClassName().equals(MainService.class.getName());
            (isMain ? mainService : remoteService).onStartCommand(started, 0, 1);
        }
        idle(1);
        return main;
    }

    /**
     * The user leaves the main screen; the start, the consent and a sign-in are forgotten, as a new
     * process on a new device would.
     */
    public static void end(Activity main) {
        if (UserInfoHelper.isLoggedIn()) {
            UserInfoHelper.logout("test");
            waitFor(10, () -> !UserInfoHelper.isLoggedIn());
        }
        if (mainScreen != null && mainScreen.get() == main) {
            mainScreen.pause().stop().destroy();
        } else if (main != null) {
            main.finish();
        }
        mainScreen = null;
        shadowOf(Looper.getMainLooper()).idle();
        reset();
    }

    private static void reset() {
        WelcomeActivity.initFinished = false;
        PreferenceStore.setBoolean("appconfig", "app_init_privacy_agreed", false, false);
    }

    /**
     * The phone side scans the QR code that the home tile shows, as the catalogue user uid; true once
     * the app has signed that user in.
     */
    public static boolean scanQrCode(int uid) throws IOException, ReflectiveOperationException {
        Field helper = QrLoginHelper.class.getDeclaredField("viewHelper");
        Field ticket = QrLoginViewHelper.class.getDeclaredField("ticket");
        helper.setAccessible(true);
        ticket.setAccessible(true);
        URL scan = new URL(StandInServer.start() + "/api/user/qr/scan?uid=" + uid + "&ticket=" + ticket.get(helper.get(null)));
        return ((HttpURLConnection) scan.openConnection()).getResponseCode() == 200 && waitFor(20, UserInfoHelper::isLoggedIn);
    }

    /** Runs the main thread for seconds, letting the app's own threads work meanwhile. */
    public static void idle(int seconds) {
        waitFor(seconds, () -> false);
    }

    /**
     * Waits in real time, running the main thread's due work with its clock still: for screens
     * whose own timers must not run meanwhile (the login dialog).
     */
    public static void pause(int tenthsOfASecond) throws InterruptedException {
        for (int i = 0; i < tenthsOfASecond; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main thread, and gives the app's threads time, until done or the seconds pass. */
    public static boolean waitFor(int seconds, BooleanSupplier done) {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return done.getAsBoolean();
    }

    /**
     * Searches for the query on the search page as a user types it (its suggestions come before
     * the search, so they can't cover the results), and taps the result row that reads row.
     */
    public static void searchAndTap(Activity main, String query, String row) throws InterruptedException {
        NavManager.INSTANCE.navigateToFragment(SearchFragment.class);
        pause(10);
        EditText search = NavManager.getCurrentFragment().getView().findViewById(R.id.edit_search);
        search.setText(query);
        pause(10);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        clickable(waitForText(main, row)).performClick();
    }

    /** The view that a tap on view reaches: view itself, or its nearest parent that takes clicks. */
    public static View clickable(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The shown text view of the screen that reads text, once the screen shows it within 20 s. */
    public static TextView waitForText(Activity screen, String text) {
        View root = screen.getWindow().getDecorView();
        if (!waitFor(20, () -> findText(root, text) != null)) {
            throw new AssertionError("not shown: " + text);
        }
        return findText(root, text);
    }

    /** The shown view with id below view, or null. */
    public static View findShown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findShown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown text view below view that reads text, or null. */
    public static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
