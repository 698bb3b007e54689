/*
 * Checks under Robolectric that PlayerManager's search history puts the latest word first, skips
 * blanks, keeps one entry per word and caps its size. It also checks that a chosen quality is read
 * back as the play quality and that its VIP need is reported.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.base.util.SearchCacheUtils;
import pref.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class PlayerManagerTest {

    @Before
    public void setUp() {
        // The holder gets the Robolectric application before each test, so the code under test has
        // a context.
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void searchHistoryKeepsTheLatestWordsFirstAndOnce() {
        PlayerManager manager = PlayerManager.getInstance();
        // Clears history saved by earlier runs so the expected lists hold.
        SearchCacheUtils.clearSearchHistory();
        manager.addSearchHistory("a");
        manager.addSearchHistory("b");
        // The blank word is dropped. Re-adding "a" moves it to the front instead of adding it
        // twice: after a and b the list is b, a, then a, b.
        manager.addSearchHistory(" ");
        manager.addSearchHistory("a");
        assertEquals(Arrays.asList("a", "b"), manager.getSearchHistory());
        // These 25 words make 27 in all, yet only 20 remain, and w24, the last one added, is
        // first.
        for (int i = 0; i < 25; i++) {
            manager.addSearchHistory("w" + i);
        }
        assertEquals(20, manager.getSearchHistory().size());
        assertEquals("w24", manager.getSearchHistory().get(0));
    }

    @Test
    public void theChosenQualityIsKeptAndOnlyFreeQualitiesNeedNoVip() {
        QualityManager quality = PlayerManager.getQualityManager();
        // HIGHQUALITY is read back through the manager's play quality and needs no VIP right.
        // LOSSLESS does, and no VIP is held here.
        quality.setQuality(MusicQuality.HIGHQUALITY.ordinal());
        assertEquals(MusicQuality.HIGHQUALITY.ordinal(), PlayerManager.getInstance().getPlayQuality());
        assertTrue(quality.hasQualityRight());
        quality.setQuality(MusicQuality.LOSSLESS.ordinal());
        assertFalse(quality.hasQualityRight());
    }
}
