/*
 * Checks isIntervalPassed as a per-key gate on the system clock. The first call for a key passes,
 * a repeat within the interval does not, and other keys are independent. After 500 ms of shadow
 * clock time the key passes again.
 */
package config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    @Test
    public void intervalGateOpensOncePerIntervalAndKey() {
        ConfigManager config = ConfigManager.getInstance();
        assertTrue(config.isIntervalPassed("progress", 500L));
        assertFalse(config.isIntervalPassed("progress", 500L));
        assertTrue(config.isIntervalPassed("other", 500L));
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        assertTrue(config.isIntervalPassed("progress", 500L));
    }
}
