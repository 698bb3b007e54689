/*
 * Checks that KwCarPlay keeps the page id it is given and sends a logout as a broadcast with
 * ACTION_EVENT and the "logout" event extra. A mode set beforehand travels with the next logout
 * only. Robolectric's shadow application records broadcasts in the order they were sent.
 */
package cn.zenrevik.kwmusiccar.KwCarPlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KwCarPlayTest {

    @Test
    public void pagesAndLogoutReachTheCarAsEvents() {
        Application app = RuntimeEnvironment.getApplication();
        KwCarPlay.init(app);
        KwCarPlay.setPageId(601);
        assertEquals(601, KwCarPlay.currentPageId);

        // The mode set before the logout goes with it, and the next logout has none.
        KwCarPlay.setLogoutMode(1);
        KwCarPlay.sendLogout();
        KwCarPlay.sendLogout();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The two logouts are the last two broadcasts, so the first one sits at size − 2.
        Intent first = sent.get(sent.size() - 2);
        assertEquals(KwCarPlay.ACTION_EVENT, first.getAction());
        assertEquals("logout", first.getStringExtra(KwCarPlay.EXTRA_EVENT));
        assertEquals(1, first.getIntExtra("mode", -1));
        // The second logout still carries "mode", now as 0, since the −1 default would show a
        // missing extra.
        assertEquals(0, sent.get(sent.size() - 1).getIntExtra("mode", -1));
        assertTrue(KwCarPlay.isCarPlayIntent(new Intent().putExtra(KwCarPlay.EXTRA_FROM_CAR, true)));
    }
}
