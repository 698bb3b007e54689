/*
 * Checks CacheManager's expiry, its reading of stale entries and its clearing of a section.
 */
package cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pref.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    @Before
    public void setUp() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void entriesLiveForLifetimeTimesUnitSeconds() {
        CacheManager cache = CacheManager.getInstance();
        // An entry never written counts as expired.
        assertTrue(cache.isExpired("AD_CACHE", "count"));
        // By the test's name, the lifetime is 3600 × 24 = 86400 seconds, one day, so the entry is
        // still fresh.
        cache.write("AD_CACHE", 3600, 24, "count", "2");
        assertFalse(cache.isExpired("AD_CACHE", "count"));
        assertEquals("2", cache.getString("AD_CACHE", "count"));

        // A lifetime of 0 makes the entry out of date at once, yet read still returns its bytes.
        cache.write("AD_CACHE", 0, 24, "old", "x");
        assertTrue(cache.isOutOfDate("AD_CACHE", "old"));
        assertEquals("x", new String(cache.read("AD_CACHE", "old")));

        // Clearing the section removes its entries, so read then gives null.
        cache.clear("AD_CACHE");
        assertNull(cache.read("AD_CACHE", "count"));
    }
}
