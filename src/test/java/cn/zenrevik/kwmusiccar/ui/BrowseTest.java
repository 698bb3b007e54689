/*
 * Exercises browsing from the main screen. Each test starts StandInServer and opens the main
 * screen through AppRun in @Before, and AppRun.end closes it in @After. Tests find views by their
 * shown text, climb up the parent views to reach the clickable card or row, and poll with waitFor,
 * which fails the test when AppRun.waitFor gives up at its limit of 20. Some tests force a
 * landscape 1280×720 dp configuration. Some make MediaPlayer report a duration so that playback
 * can reach PLAYING.
 */
package cn.zenrevik.kwmusiccar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import account.PlayerManager;
import app.music.request.AlbumRequestClient;
import app.model2.RequestResult;
import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.kwmusiccar.ui.fragment.AlbumMusicFragment;
import cn.zenrevik.kwmusiccar.ui.fragment.SearchFragment;
import cn.zenrevik.kwmusiccar.ui.fragment.SongListDetailFragment;
import cn.zenrevik.kwmusiccar.ui.homeradio.radioaudio.RadioAudioFragment;
import cn.zenrevik.kwmusiccar.ui.view.refresh.CommonRefreshLayout;
import cn.zenrevik.kwmusiccar.ui.nowplayingfm.NowPlayingFmFragment;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.service.PlayProxy;
import lists.MusicListStore;
import navigation.NavManager;
import refresh.RefreshListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.StandInServer;

/** Browsing from the main screen against the server stand-in: cards, song lists, search, FM, start-up config, 5.1. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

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

    @Test
    @Config(qualifiers = "w1280dp-h720dp-land")
    public void homeCardOpensItsSongListPage() {
        // The title text sits inside the card, so its parent view receives the click.
        TextView name = waitForText("清晨的华语歌");
        ((View) name.getParent()).performClick();
        waitFor(() -> NavManager.isCurrentFragment(SongListDetailFragment.class));
        // The page fetches its rows after it opens, so the song's text is waited for rather than
        // read at once.
        assertTrue(waitForText("追光者").isShown());
    }

    @Test
    @Config(qualifiers = "w1280dp-h720dp-land")
    public void songListRowsReadPaidDownloadOnlyWhereTheDownloadAloneIsPaid() {
        ((View) waitForText("开车必听").getParent()).performClick();
        waitFor(() -> NavManager.isCurrentFragment(SongListDetailFragment.class));
        // Both rows are on the same page, and their download labels must differ: the plain label
        // for one song and the paid label for the other.
        assertEquals(main.getString(R.string.play_download), downloadLabel("平凡之路"));
        assertEquals(main.getString(R.string.play_download_pay), downloadLabel("小幸运"));
    }

    @Test
    public void homeCardPlayIconPlaysItsList() {
        View card = (View) waitForText("开车必听").getParent();
        // Taps the card's own play button. The assertion below checks that the main screen stays
        // current while the temporary list fills.
        card.findViewById(R.id.iv_play1).performClick();
        MusicListStore lists = MusicListStore.getInstance();
        String queue = ListType.LIST_TEMPORARY.getListName();
        // The null and size checks come first because the temporary list may not exist until the
        // play request has been answered.
        waitFor(() -> lists.getList(queue) != null && lists.getList(queue).size() > 0
                && "平凡之路".equals(lists.getList(queue).get(0).name));
        assertTrue(NavManager.isCurrentFragment(MainFragment.class));
    }

    @Test
    public void searchListsSongListsOnTheirTab() {
        NavManager.navigateToFragment(SearchFragment.class);
        waitFor(() -> NavManager.isCurrentFragment(SearchFragment.class));
        EditText edit = main.findViewById(R.id.edit_search);
        edit.setText("歌单");
        // onEditorAction with IME_ACTION_SEARCH runs the same editor-action path as the keyboard's
        // search key.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Results open on another tab; the song-list tab is found by its string resource and
        // clicked.
        waitForText(main.getString(R.string.songlist)).performClick();
        assertTrue(waitForText("深夜安静歌单").isShown());
    }

    /** The 有声电台 page, opened by its link, lists music albums (not the books); a tap lists the album's songs, and a row plays. */
    @Test
    public void audioRadioPageOpensFromItsLinkAndItsAlbumsSongsPlay() {
        // MediaInfo(180000, 0) gives every source a 180000 ms duration and no preparation delay,
        // so the shadow player can reach PLAYING.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        // navigateToUri opens the fragment whose class path is named in the content URI.
        NavManager.navigateToUri(Uri.parse("content://cn.zenrevik.kwmusiccar.ui.homeradio.radioaudio.RadioAudioFragment"));
        waitFor(() -> NavManager.isCurrentFragment(RadioAudioFragment.class));
        ((View) waitForText("星河").getParent()).performClick();
        waitFor(() -> NavManager.isCurrentFragment(AlbumMusicFragment.class));
        AppRun.clickable(waitForText("小幸运")).performClick();
        // The name and the PLAYING status are checked together, so a song that is only selected
        // does not pass.
        waitFor(() -> PlayerManager.getInstance().getCurrentMusic() != null && "小幸运".equals(PlayerManager.getInstance().getCurrentMusic().name)
                && PlayerManager.getInstance().getStatus() == PlayProxy.Status.PLAYING);
    }

    @Test
    @Config(qualifiers = "w1280dp-h720dp-land")
    public void fmStationPlaysFromItsCategoryPage() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        // Signs the user in before the page opens, because the collect toggle below is tested for
        // a signed-in user.
        assertTrue(AppRun.scanQrCode(10001));
        NavManager.navigateToUri(Uri.parse("content://cn.zenrevik.kwmusiccar.ui.homeradio.radiofm.radiofmcategory.RadioFmCategoryFragment"));
        ((View) waitForText("城市之声").getParent()).performClick();
        // The station's state is polled on the FM play control, not on the song player's status.
        waitFor(() -> PlayerManager.getFmPlayControl().isPlaying());
        assertEquals("城市之声", PlayerManager.getFmPlayControl().getCurrentContent().getName());
        main.findViewById(R.id.ll_play_small).performClick(); // the player page shows the station, its programme on air, not yet collected
        waitFor(() -> NavManager.isCurrentFragment(NowPlayingFmFragment.class));
        View page = NavManager.getCurrentFragment().getView();
        assertEquals("城市之声", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // The programme on air may arrive after the title, so its text is awaited until it is
        // non-empty.
        waitFor(() -> ((TextView) page.findViewById(R.id.tv_current_program)).length() > 0);
        ImageView collect = page.findViewById(R.id.iv_collect);
        // getCreatedFromResId reports which drawable resource the icon came from, and that is how
        // the collect state is read.
        waitFor(() -> shadowOf(collect.getDrawable()).getCreatedFromResId() == R.drawable.icon_fm_uncollect);
        // the signed-in user collects the station, then takes it back; the station's favourite
        // queries answer first, as a tap made before a late answer is undone by it
        AppRun.pause(10);
        // Each tap must flip the icon before the next tap, so the second tap acts on the collected
        // state.
        collect.performClick();
        waitFor(() -> shadowOf(collect.getDrawable()).getCreatedFromResId() == R.drawable.icon_fm_collect);
        collect.performClick();
        waitFor(() -> shadowOf(collect.getDrawable()).getCreatedFromResId() == R.drawable.icon_fm_uncollect);
    }

    /** The FM category page survives the screen's recreation (a turn of the display), its stations read again. */
    @Test
    public void fmCategoryPageOutlivesTheScreensRecreation() {
        NavManager.navigateToUri(Uri.parse("content://cn.zenrevik.kwmusiccar.ui.homeradio.radiofm.radiofmcategory.RadioFmCategoryFragment"));
        waitForText("城市之声");
        // recreate destroys this activity and builds a new instance; one idle lets the new one
        // come up and restore its fragment.
        main.recreate();
        AppRun.idle(1);
        // The old reference points at the destroyed activity, so the current instance is fetched
        // for the text lookups.
        main = MainActivity.getInstance();
        assertTrue(waitForText("城市之声").isShown());
    }

    @Test
    public void startUpConfigArrivesWithoutACache() {
        // Passes only once the config has been fetched, since a fresh test process has no cached
        // copy; 3 is the value the test expects to be delivered.
        waitFor(() -> PlayerManager.getConfigMgr().getStartUpConfig().getTrafficConfig().getToastStepMb() == 3);
    }

    @Test
    public void fiveOneAlbumSongsAreRead() {
        AlbumInfo album = new AlbumInfo();
        album.setAlbumCode("A303");
        album.setName("城南旧事");
        List<RequestResult<KwList<Music>>> results = new ArrayList<>();
        // loadAlbumMusic hands its result to the consumer, and results::add stores it so the wait
        // can poll for the first entry.
        new AlbumRequestClient().loadAlbumMusic(album, results::add);
        waitFor(() -> !results.isEmpty());
        assertTrue(results.get(0).isOk());
        assertEquals("追光者", results.get(0).getData().getList().get(0).name);
    }

    /** The 5.1 page lists its 精选 album once; a load-more at the grid's end asks for the next page and adds no album twice. */
    @Test
    public void fiveOneAlbumLoadMoreAddsNoAlbumTwice() throws ReflectiveOperationException {
        NavManager.navigateToUri(Uri.parse("content://cn.zenrevik.kwmusiccar.ui.homezhenxuan.fiveone.FiveOneAlbumFragment"));
        waitForText("城南旧事");
        View page = NavManager.getCurrentFragment().requireView();
        // refreshListener is private in CommonRefreshLayout, so reflection reads it to fire a
        // load-more without scrolling the grid.
        Field listener = CommonRefreshLayout.class.getDeclaredField("refreshListener");
        listener.setAccessible(true);
        ((RefreshListener) listener.get(page.findViewById(R.id.refreshLayout))).onLoadMore(); // the one row is the grid's end
        AppRun.idle(3);
        // Still one item after the load-more: the next page must not add the album that is already
        // listed.
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.recycle_view)).getAdapter().getItemCount());
    }

    /**
     * Climbs from the song's text to the view directly under the RecyclerView, which is the whole
     * row, then reads the shown iv_download in it.
     */
    private String downloadLabel(String song) {
        View row = waitForText(song);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return ((TextView) AppRun.findShown(row, R.id.iv_download)).getText().toString();
    }

    /**
     * Turns a false result from AppRun.waitFor at its limit of 20 into a failed assertion.
     */
    private static void waitFor(BooleanSupplier condition) {
        assertTrue(AppRun.waitFor(20, condition));
    }

    /**
     * Reads the field on each call, so lookups follow main after it is reassigned.
     */
    private TextView waitForText(String text) {
        return AppRun.waitForText(main, text);
    }
}
