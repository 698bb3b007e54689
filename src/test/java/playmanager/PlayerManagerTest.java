/*
 * Robolectric tests of how PlayerManager reads the car sound effect from PreferenceStore, and how
 * PlaylistPaginatorMgr rebuilds paging from a saved PlaylistConfig. Before each test, setUp hands
 * the application context to AppContextHolder, ahead of any store or manager call.
 */
package playmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.zenrevik.mod.pagination.playlist.PlaylistPaginationUtils;
import cn.zenrevik.mod.pagination.playlist.impl.PlaylistPaginatorMgr;
import paginator.PlaylistConfig;
import pref.AppContextHolder;
import prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class PlayerManagerTest {

    @Before
    public void setUp() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theChosenCarEffectIsPlayedOnlyWhileItsSwitchIsOn() {
        // With nothing stored, no effect is returned.
        assertNull(PlayerManager.getInstance().getCarEffect());
        PreferenceStore.putString("CarEffect", "current", "{\"id\":7,\"name\":\"A\",\"carName\":\"B\"}", true);
        // A stored effect is still not returned while key_car_effect_switcher is false. Once the
        // switch is true, the effect with id 7 is returned.
        PreferenceStore.putBoolean("appconfig", "key_car_effect_switcher", false, true);
        assertNull(PlayerManager.getInstance().getCarEffect());
        PreferenceStore.putBoolean("appconfig", "key_car_effect_switcher", true, true);
        assertEquals(7, PlayerManager.getInstance().getCarEffect().getId());
    }

    /** A paged play list stored before a restart is rebuilt on restore from the page it had reached. */
    @Test
    public void storedPlaylistPagingIsRebuiltOnRestore() throws Exception {
        // The expected string below shows the order of the constructor's arguments: page size 20,
        // threshold 3, session "list-1", next page 2.
        PlaylistPaginationUtils.INSTANCE.saveConfigToLocal(new PlaylistConfig(null, 20, 3, "list-1", 2));
        // The future lets the test wait up to 5 seconds in case restore calls back later or on
        // another thread.
        CompletableFuture<String> rebuilt = new CompletableFuture<>();
        new PlaylistPaginatorMgr((sessionId, nextPage, pageSize, threshold) -> {
            rebuilt.complete(sessionId + "/" + nextPage + "/" + pageSize + "/" + threshold);
            // The test only records the arguments, so the callback's return value is not used.
            return null;
        }).restore();
        assertEquals("list-1/2/20/3", rebuilt.get(5, TimeUnit.SECONDS));
    }
}
