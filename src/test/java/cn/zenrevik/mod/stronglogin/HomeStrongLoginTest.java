package cn.zenrevik.mod.stronglogin;

import static org.junit.Assert.assertTrue;

import cn.zenrevik.kwmusiccar.ui.AppRun;
import cn.zenrevik.kwmusiccar.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/** The home page asks the server whether a login is required once its popup ad turns out empty. */
@RunWith(RobolectricTestRunner.class)
public class HomeStrongLoginTest {

    private MainActivity main;

    @After
    public void endProcess() {
        AppRun.end(main);
    }

    @Test
    public void homePageRunsTheStrongLoginCheck() {
        StandInServer.start();
        LoginGate.getInstance().result = null;
        main = AppRun.start();
        assertTrue(AppRun.waitFor(10, () -> LoginGate.getInstance().result != null));
    }
}
