package cn.zenrevik.kwmusiccar.ui.homerecommend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/** Job 2: from the app's start, the home recommend tab shows the server's recommend song lists. */
@RunWith(RobolectricTestRunner.class)
public class HomeRecommendTest {

    @Test
    public void homeRecommendListsFillFromTheServer() throws InterruptedException {
        StandInServer.start();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        if (consent != null) { // none when an earlier test of this run has agreed already
            consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 200 && !shown.contains("清晨的华语歌"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            shown.clear();
            texts(main.getWindow().getDecorView(), shown);
        }
        assertTrue(shown.toString(), shown.contains("为你推荐"));
        assertTrue(shown.toString(), shown.contains("清晨的华语歌") && shown.contains("开车必听"));
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
