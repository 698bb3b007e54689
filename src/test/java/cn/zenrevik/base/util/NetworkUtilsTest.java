/*
 * Drives NetworkUtils and NetworkStatus through Robolectric's shadow ConnectivityManager.
 * setActive swaps the active NetworkInfo. The single test moves from a connected Wi-Fi network to
 * a disconnected mobile one and checks that each query follows. The app context is set before each
 * test, and NetworkUtils.stop runs after it.
 */
package cn.zenrevik.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import pref.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    /**
     * Replaces what ConnectivityManager reports as the active network for the rest of the test.
     */
    private static void setActive(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    @Before
    public void setContext() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        NetworkUtils.stop();
    }

    @Test
    public void stateFollowsTheActiveNetwork() {
        setActive(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtils.isNetworkAvailable());
        assertTrue(NetworkUtils.isWifi());
        assertEquals("WIFI", NetworkUtils.getNetworkType());
        // A mask holding both flags passes while the active network is Wi-Fi.
        assertTrue(NetworkUtils.checkNetworkType(NetworkUtils.FLAG_WIFI | NetworkUtils.FLAG_MOBILE));
        assertEquals(NetworkStatus.TYPE_WIFI, NetworkStatus.getType());

        setActive(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        // The network is still typed mobile, but its DISCONNECTED state makes every query report
        // no connection.
        assertFalse(NetworkUtils.isConnected());
        assertFalse(NetworkUtils.checkNetworkType(6));
        // A disconnected network is named "NONE", not by its type.
        assertEquals("NONE", NetworkUtils.getNetworkType());
        assertEquals(NetworkStatus.TYPE_NONE, NetworkStatus.getType());
    }
}
