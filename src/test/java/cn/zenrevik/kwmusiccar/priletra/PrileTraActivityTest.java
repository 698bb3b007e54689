package cn.zenrevik.kwmusiccar.priletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import account.PlayerManager;
import app.fm.PlayManager;
import cn.zenrevik.changtingkit.core.play.PlayProxy;
import cn.zenrevik.ixrovik.fragment.IxroVikAlbumDetailFragment;
import cn.zenrevik.kwmusiccar.ui.AppRun;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.fragment.SongListDetailFragment;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The kids' zone: PrileTraActivity's navigation host shows the recommend page first. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class PrileTraActivityTest {

    @Test
    public void showsTheRecommendPageFirst() {
        PrileTraActivity activity = Robolectric.buildActivity(PrileTraActivity.class).setup().get();
        // Lets pending navigation commit before the fragments are read.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // Pages live in the host's child manager, and its primary navigation fragment is the page
        // now shown.
        Fragment page = host.getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(String.valueOf(page), page instanceof PrileTraRecommendFragment);
        assertTrue(page.getView().findViewById(R.id.recycle).isShown());
    }

    /** With kids mode on, the main screen's kids entry opens the zone; its cards open a book and a song list. */
    @Test
    public void kidsEntryOpensCardsThatOpenBooksAndSongLists() {
        StandInServer.start("--kids");
        // Every source lasts 180000 ms (three minutes), so playback stays in progress through the
        // checks.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        MainActivity main = AppRun.start();
        View root = main.getWindow().getDecorView();
        // The home screen loads first, so the entry is waited for up to 20 s.
        assertTrue(AppRun.waitFor(20, () -> AppRun.findShown(root, R.id.iv_kids_module_entry) != null));
        AppRun.findShown(root, R.id.iv_kids_module_entry).performClick();
        // Builds the zone from the intent the tap on the entry recorded.
        PrileTraActivity kids = Robolectric.buildActivity(PrileTraActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // clickable climbs from the card's text to the ancestor that holds the click listener.
        AppRun.clickable(AppRun.waitForText(kids, "小熊的森林")).performClick();
        assertTrue(String.valueOf(page(kids)), AppRun.waitFor(10, () -> page(kids) instanceof IxroVikAlbumDetailFragment));
        AppRun.clickable(AppRun.waitForText(kids, "小熊起床")).performClick();
        // Chapters play through the app.fm PlayManager with the changtingkit PlayProxy status,
        // while songs below use the account PlayerManager with the service PlayProxy status.
        assertTrue(AppRun.waitFor(10, () -> PlayManager.getInstance().getStatus() == PlayProxy.Status.PLAYING));
        assertEquals("小熊起床", PlayManager.getInstance().getCurrentChapter().mName);

        // Going back returns to the recommend list so the next card can be found.
        AppRun.findShown(kids.getWindow().getDecorView(), R.id.tv_icon_back).performClick();
        AppRun.clickable(AppRun.waitForText(kids, "深夜安静歌单")).performClick();
        assertTrue(String.valueOf(page(kids)), AppRun.waitFor(10, () -> page(kids) instanceof SongListDetailFragment));
        AppRun.clickable(AppRun.waitForText(kids, "夜空中最亮的星")).performClick();
        assertTrue(AppRun.waitFor(10, () -> PlayerManager.getInstance().getCurrentMusic() != null
                && "夜空中最亮的星".equals(PlayerManager.getInstance().getCurrentMusic().name)
                && PlayerManager.getInstance().getStatus() == cn.zenrevik.service.PlayProxy.Status.PLAYING));
        AppRun.findShown(kids.getWindow().getDecorView(), R.id.tv_icon_back).performClick();
        assertTrue(AppRun.waitFor(5, () -> page(kids) instanceof PrileTraRecommendFragment));
        // Signs out and forgets the start and consent, so later tests in this JVM start fresh.
        AppRun.end(main);
    }

    private static Fragment page(PrileTraActivity kids) {
        Fragment host = kids.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

}
