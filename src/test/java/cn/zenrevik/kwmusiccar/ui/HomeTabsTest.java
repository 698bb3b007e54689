package cn.zenrevik.kwmusiccar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import account.PlayerManager;
import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.vinylquku.VinylAlbumInfo;
import cn.zenrevik.kwmusiccar.ui.fragment.BillBoardDetailFragment;
import cn.zenrevik.kwmusiccar.ui.homeradio.radiomusic.RadioMusicFragment;
import cn.zenrevik.kwmusiccar.ui.homezhenxuan.HomeZhenxuanFragment;
import cn.zenrevik.kwmusiccar.ui.homezhenxuan.hires.HiResZoneFragment;
import cn.zenrevik.kwmusiccar.ui.homezhenxuan.vipsonglist.VipSongListFragment;
import cn.zenrevik.kwmusiccar.ui.homezhenxuan.vipsonglistdetail.VipSongListDetailFragment;
import cn.zenrevik.kwmusiccar.ui.relax.RelaxSubFragment;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.service.PlayProxy;
import event.EventBus;
import imageloader.ImageLoader;
import imagerequest.ImageLoadListener;
import imagetarget.ImageDataSource;
import lists.MusicListStore;
import navigation.NavManager;
import userinfo.UserInfoHelper;
import vinyl.VinylManager;
import vinyl.VinylRefreshListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.StandInServer;

/** The 曲库, 甄选 and 电台 tabs and the 放松 page of the main screen against the server stand-in, on a landscape car screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class HomeTabsTest {

    private MainActivity main;

    @Before
    public void openMainScreen() {
        StandInServer.start();
        main = AppRun.start();
    }

    @After
    public void closeMainScreen() {
        AppRun.end(main);
    }

    /** The library shows the server's artist categories and digital albums (no books), a song sheet card plays its category's song lists, and a chart opens its songs. */
    @Test
    public void libraryChartOpensItsSongs() {
        openTab("曲库");
        waitForText("华语男");
        waitForText("林一舟《午后的风》");
        assertNull(AppRun.findText(main.getWindow().getDecorView(), "周一鸣《长安旧梦》"));
        View sheet = waitForText("安静");
        while (sheet.findViewById(R.id.iv_play) == null) {
            sheet = (View) sheet.getParent();
        }
        sheet.findViewById(R.id.iv_play).performClick();
        MusicListStore lists = MusicListStore.getInstance();
        String queue = ListType.LIST_TEMPORARY.getListName();
        waitFor(() -> lists.getList(queue) != null && lists.getList(queue).size() == 6); // 清晨的华语歌 and 深夜安静歌单, each song once
        assertEquals("小幸运", lists.getList(queue).get(4).name);
        ArrayList<View> charts = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(charts, "热歌榜", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        charts.get(0).performClick();
        waitFor(() -> NavManager.isCurrentFragment(BillBoardDetailFragment.class));
        assertTrue(waitForText("平凡之路").isShown());
    }

    /** The selection tab shows its sections' cards, a Hi-Res song list plays its songs, a VIP song list opens its page, and 更多 lists it by name. */
    @Test
    public void selectionHiResSongListPlays() {
        openTab("甄选");
        RecyclerView sections = ancestor(waitForText(main.getString(R.string.home_vinyl_music_title)), RecyclerView.class);
        waitForText("城南旧事");
        AppRun.idle(3);
        ArrayList<View> vinyl = new ArrayList<>();
        sections.findViewsWithText(vinyl, "Golden Vinyl", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(2, vinyl.size()); // once in 黑胶唱片 and once in 5.1环绕声, though the network state arrives after the first loads
        BooleanSupplier vipShown = () -> {
            sections.scrollBy(0, 2000); // the sections below show as their lists arrive
            return AppRun.findText(main.getWindow().getDecorView(), "无损臻选") != null;
        };
        waitFor(vipShown);
        View card = (View) waitForText("Hi-Res 歌单").getParent();
        ((View) card.getParent()).findViewById(R.id.iv_play1).performClick();
        MusicListStore lists = MusicListStore.getInstance();
        String queue = ListType.LIST_TEMPORARY.getListName();
        waitFor(() -> lists.getList(queue) != null && !lists.getList(queue).isEmpty() && "海边的夏天".equals(lists.getList(queue).get(0).name));
        assertEquals("夜空中最亮的星", lists.getList(queue).get(1).name);
        waitFor(vipShown); // the player bar that now shows may have moved it
        ((View) AppRun.findText(main.getWindow().getDecorView(), "无损臻选").getParent()).performClick();
        waitFor(() -> NavManager.isCurrentFragment(VipSongListDetailFragment.class));
        assertTrue(waitForText("夜空中最亮的星").isShown());
        main.onBackPressed(); // the section's 更多 page names each VIP list too
        waitFor(vipShown);
        openTab(main.getString(R.string.home_songlist_title));
        waitFor(() -> NavManager.getCurrentFragment() instanceof VipSongListFragment
                && AppRun.findText(((VipSongListFragment) NavManager.getCurrentFragment()).requireView(), "无损臻选") != null);
    }

    /** On a portrait car screen the selection tab shows its four entries side by side, and the Hi-Res entry opens its zone. */
    @Test
    @Config(qualifiers = "w720dp-h1280dp-port")
    public void portraitSelectionEntryOpensItsZone() {
        openTab("甄选");
        AppRun.idle(1);
        View tab = NavManager.getCurrentFragment().getChildFragmentManager().getFragments().stream()
                .filter(HomeZhenxuanFragment.class::isInstance).findFirst().get().requireView();
        RecyclerView entries = tab.findViewById(R.id.recycle_view);
        waitFor(() -> entries.isShown() && entries.getChildCount() == 4);
        entries.getChildAt(2).performClick();
        waitFor(() -> NavManager.isCurrentFragment(HiResZoneFragment.class));
        assertTrue(waitForText("星河").isShown());
    }

    /** A signed-in user's collected vinyl album, removed, leaves the cache as uncollected (6); added again, it is cached as collected (5); toggled by its id, it leaves the cache; collected again, the sign-out's reset empties the cache and refreshes its pages, and a signed-out toggle with no callback does nothing. */
    @Test
    public void vinylRemovedThenAddedFollowsTheCollection() throws Exception {
        AppRun.waitForText(main, "扫码登录查看");
        assertTrue(AppRun.scanQrCode(10001));
        VinylManager vinyl = VinylManager.getInstance();
        waitFor(() -> vinyl.getCollectedAlbums().size() == 1); // 小明's Golden Vinyl
        VinylAlbumInfo album = new VinylAlbumInfo();
        album.setAlbumId(304);
        int[] code = {0};
        vinyl.removeCollect(album, state -> code[0] = state);
        waitFor(() -> code[0] == 6);
        assertTrue(vinyl.getCollectedAlbums().isEmpty());
        vinyl.addCollect(album, state -> code[0] = state);
        waitFor(() -> code[0] == 5);
        assertTrue(vinyl.getCollectedAlbums().contains(album));
        VinylAlbumInfo playing = new VinylAlbumInfo(); // the heart of a playing vinyl song names its album anew
        playing.setAlbumId(304);
        vinyl.toggleCollect(playing, state -> code[0] = state);
        waitFor(() -> code[0] == 6);
        assertTrue(vinyl.getCollectedAlbums().isEmpty());
        vinyl.addCollect(album, state -> code[0] = state);
        waitFor(() -> code[0] == 5);
        int[] refreshed = {0};
        VinylRefreshListener page = () -> refreshed[0]++;
        EventBus.getInstance().attach(VinylManager.listener, page);
        UserInfoHelper.logout("test");
        waitFor(() -> !UserInfoHelper.isLoggedIn());
        vinyl.onLogout();
        waitFor(() -> refreshed[0] > 0 && vinyl.getCollectedAlbums().isEmpty());
        EventBus.getInstance().detach(VinylManager.listener, page);
        vinyl.toggleCollect(album, null);
    }

    /** A music radio of the radio tab fills the radio list with its songs from the server, and 更多 lists the music radios. */
    @Test
    public void radioTabPlaysAMusicRadio() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        openTab("电台");
        ((View) waitForText("华语电台").getParent()).performClick();
        MusicListStore lists = MusicListStore.getInstance();
        String radio = ListType.LIST_RADIO.getListName();
        waitFor(() -> lists.getList(radio) != null && !lists.getList(radio).isEmpty() && "晴天".equals(lists.getList(radio).get(0).name));
        assertEquals(3, lists.getList(radio).size());
        waitFor(() -> PlayerManager.getInstance().getStatus() == PlayProxy.Status.PLAYING);
        ((View) waitForText("华语电台").getParent()).performClick(); // the radio that plays pauses on a second tap
        waitFor(() -> PlayerManager.getInstance().getStatus() == PlayProxy.Status.PAUSE);
        assertEquals("晴天", PlayerManager.getInstance().getCurrentMusic().name);
        openTab(main.getString(R.string.music_radio)); // the section's 更多: the music radio page lists the music radios only
        waitFor(() -> NavManager.isCurrentFragment(RadioMusicFragment.class));
        waitForText("经典电台");
        assertNull(AppRun.findText(main.getWindow().getDecorView(), "有声电台"));
    }

    /** The top bar's 放松 lists the server's sound scene with its text; a signed-in user's tap plays the free scene, and its button pauses it. */
    @Test
    public void relaxScenePlaysAndPauses() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        AppRun.waitForText(main, "扫码登录查看");
        assertTrue(AppRun.scanQrCode(10001));
        openTab("放松");
        View row = (View) waitForText("窗外的雨").getParent();
        assertEquals("[icon] 雨声", ((TextView) row.findViewById(R.id.relax_list_item_title)).getText().toString()); // the free icon stands on "[icon]"
        row.performClick();
        waitFor(() -> NavManager.isCurrentFragment(RelaxSubFragment.class));
        ImageView button = NavManager.getCurrentFragment().requireView().findViewById(R.id.relax_play_pause);
        waitFor(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.relax_fire_play); // scene 1's icons
        button.performClick(); // only a playing scene pauses
        waitFor(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.relax_fire_pause);
    }

    /** A cover that a page not on screen asks for (an answer that comes after the user left it) still loads, through the app's context. */
    @Test
    public void coverAskedForByAPageNotOnScreenStillLoads() {
        BitmapDrawable[] cover = {null};
        ImageLoader.with(new BillBoardDetailFragment()).load(StandInServer.start() + "/media/cover.png").into(new ImageLoadListener<BitmapDrawable>() {
            @Override
            public void onResourceReady(BitmapDrawable resource, ImageDataSource<? super BitmapDrawable> dataSource) {
                cover[0] = resource;
            }
        });
        waitFor(() -> cover[0] != null);
    }

    private void openTab(String title) {
        AppRun.clickable(waitForText(title)).performClick();
    }

    private static <T> T ancestor(View view, Class<T> type) {
        while (!type.isInstance(view)) {
            view = (View) view.getParent();
        }
        return type.cast(view);
    }

    private static void waitFor(BooleanSupplier condition) {
        assertTrue(AppRun.waitFor(20, condition));
    }

    private TextView waitForText(String text) {
        return AppRun.waitForText(main, text);
    }
}
