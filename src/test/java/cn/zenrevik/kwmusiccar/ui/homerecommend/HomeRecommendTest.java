package cn.zenrevik.kwmusiccar.ui.homerecommend;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import cn.zenrevik.kwmusiccar.ui.AppRun;
import cn.zenrevik.kwmusiccar.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/** Job 2: from the app's start, the home recommend tab shows the server's recommend song lists. */
@RunWith(RobolectricTestRunner.class)
public class HomeRecommendTest {

    private MainActivity main;

    @After
    public void endProcess() {
        AppRun.end(main);
    }

    @Test
    public void homeRecommendListsFillFromTheServer() {
        StandInServer.start();
        main = AppRun.start();
        View root = main.getWindow().getDecorView();
        assertTrue(AppRun.waitFor(20, () -> AppRun.findText(root, "清晨的华语歌") != null));
        assertNotNull(AppRun.findText(root, "为你推荐"));
        assertNotNull(AppRun.findText(root, "开车必听"));
    }
}
