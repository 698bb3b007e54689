/*
 * Drives MainActivity on a 1280×720 landscape screen against StandInServer, covering audiobooks,
 * MV, karaoke, lyrics and song quality. startApp runs before each test: it starts the server,
 * makes ShadowMediaPlayer report a 180 s length for every source, starts the activity and settles.
 * leaveApp ends the activity afterwards. Tests move by finding on-screen text through click and
 * find, and they call settle after each step. settle alternates main-looper idling with real
 * sleeps so the app's worker threads can answer. openAudiobooks and search are the shared routes
 * into the audiobook tab and into song search results.
 */
package cn.zenrevik.kwmusiccar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import account.LyricManager;
import account.PlayerManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import app.activity.PlayCacheUtils;
import app.fm.PlayManager;
import app.services.Services;
import cn.zenrevik.base.util.PathUtil;
import cn.zenrevik.base.view.KwVideoPlayer;
import cn.zenrevik.changtingkit.core.play.PlayProxy;
import cn.zenrevik.ixrovik.fragment.IxroVikAlbumDetailFragment;
import cn.zenrevik.ixrovik.fragment.IxroVikClassifyFragment;
import cn.zenrevik.ixrovik.fragment.TSNowPlayingFragment;
import cn.zenrevik.ixrovik.fragment.TSRankFragment;
import cn.zenrevik.kwmusiccar.ui.fragment.RecentListFragment;
import cn.zenrevik.kwmusiccar.ui.mv.MvFragment;
import cn.zenrevik.kwmusiccar.ui.nowplaying.NowPlayingFragment;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.lyric.LyricsDefine;
import cn.zenrevik.unkeep.mod.playcontrol.karaoke.KaraokeSettingSrc;
import navigation.NavManager;
import playback.OnlinePlayManager;
import server.StandInServer;
import userinfo.UserInfoHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Audiobooks, MV and karaoke as a user reaches them from the app's start, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class MediaJobsTest {
    /**
     * Set in startApp and ended in leaveApp for every test.
     */
    private MainActivity main;

    @Before
    public void startApp() {
        StandInServer.start();
        // Every data source reports 180000 ms. qualityChosenOnNowPlayingRestartsTheSongInIt
        // replaces this provider with one that counts its calls.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        main = AppRun.start();
        settle();
    }

    @After
    public void leaveApp() {
        AppRun.end(main);
    }

    @Test
    public void bookFromClassifyRanksPlaysAndIsRecent() {
        // The login comes before the 收藏 tap, and the final lines look up that tap's result under
        // 我的, 我喜欢, 有声书.
        UserInfoHelper.login("xiaoming", "123456");
        openAudiobooks();
        assertTrue(NavManager.isCurrentFragment(IxroVikClassifyFragment.class));
        click("长安旧梦");
        assertTrue(NavManager.isCurrentFragment(IxroVikAlbumDetailFragment.class));
        View page = NavManager.getCurrentFragment().getView();
        // The rank text comes from the server's data for 长安旧梦.
        assertEquals("畅听榜第1名", ((TextView) page.findViewById(R.id.text_rankinfo)).getText().toString());
        assertNull(find(page, "MV")); // a chapter row has no MV
        page.findViewById(R.id.iv_collect).performClick(); // the book page's 收藏
        settle();
        page.findViewById(R.id.rl_rank).performClick();
        settle();
        assertTrue(NavManager.isCurrentFragment(TSRankFragment.class));
        assertNotNull(find(NavManager.getCurrentFragment().getView(), "小熊的森林"));
        // Going back returns to the book page so that its chapter rows can be clicked.
        NavManager.popBackStack();
        settle();

        click("第二章 古井");
        assertEquals(PlayProxy.Status.PLAYING, PlayManager.getInstance().getStatus());
        // The small player bar opens the book's now-playing page.
        main.findViewById(R.id.ll_play_small).performClick();
        settle();
        assertTrue(NavManager.isCurrentFragment(TSNowPlayingFragment.class));
        View playing = NavManager.getCurrentFragment().getView();
        // book_name_tv holds the chapter name and updated_chapter_info_tv holds the book title.
        assertEquals("第二章 古井", ((TextView) playing.findViewById(R.id.book_name_tv)).getText().toString());
        assertEquals("长安旧梦", ((TextView) playing.findViewById(R.id.updated_chapter_info_tv)).getText().toString());
        playing.findViewById(R.id.playlist_swither).performClick(); // a chapter of the chapter list plays
        settle();
        assertNotNull(find(playing.findViewById(R.id.play_list_rv), "2024-03-01")); // a row's release date
        click("第一章 夜雨");
        assertEquals(PlayProxy.Status.PLAYING, PlayManager.getInstance().getStatus());
        assertEquals("第一章 夜雨", PlayManager.getInstance().getCurrentChapter().mName);
        // Playing 第一章 and then pressing next must land on 第二章, which shows that chapters advance
        // in list order.
        playing.findViewById(R.id.play_next_iv).performClick(); // 下一章
        settle();
        assertEquals(PlayProxy.Status.PLAYING, PlayManager.getInstance().getStatus());
        assertEquals("第二章 古井", PlayManager.getInstance().getCurrentChapter().mName);

        // Pops until the home fragment is current, settling after each pop.
        while (!NavManager.isCurrentFragment(MainFragment.class)) {
            NavManager.popBackStack();
            settle();
        }
        click("最近播放");
        assertTrue(NavManager.isCurrentFragment(RecentListFragment.class));
        View recent = NavManager.getCurrentFragment().getView();
        // The recent list shows the last chapter played, which is the one reached by next.
        assertEquals("第二章 古井", ((TextView) recent.findViewById(R.id.book_item_chapter)).getText().toString());
        NavManager.popBackStack();
        settle();
        click("我的");
        click("我喜欢");
        click("有声书");
        assertNotNull(find(NavManager.getCurrentFragment().getView(), "长安旧梦")); // the collected book
    }

    /** The rank list is one column, so each of its book rows sits at the same inset. */
    @Test
    public void rankListRowsLineUpInItsOneColumn() {
        openAudiobooks();
        click("长安旧梦");
        NavManager.getCurrentFragment().getView().findViewById(R.id.rl_rank).performClick();
        settle();
        assertTrue(NavManager.isCurrentFragment(TSRankFragment.class));
        View ranks = NavManager.getCurrentFragment().getView();
        // Both rows are climbed from their title text up to the RecyclerView child, so the whole
        // rows are compared and not the labels.
        View first = row(find(ranks, "长安旧梦"));
        View second = row(find(ranks, "小熊的森林"));
        assertEquals(first.getLeft(), second.getLeft());
        assertEquals(first.getWidth(), second.getWidth());
    }

    /**
     * Climbs to the view whose parent is a RecyclerView, which is the row holding the given view.
     * The view must sit inside one.
     */
    private static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** A charged chapter, not bought, is refused on play and on 付费下载 with the buy tip; the free one plays and downloads. */
    @Test
    public void chargedChapterIsRefusedWithTheBuyTipAndTheFreeOnePlaysAndDownloads() {
        // Creates the download root. ShadowStatFs then reports 1 << 20 (1,048,576) blocks in
        // total, free and available for it.
        File downloads = new File(PathUtil.getRootPath(2)); // room for the download
        downloads.mkdirs();
        ShadowStatFs.registerStats(downloads, 1 << 20, 1 << 20, 1 << 20);
        openAudiobooks();
        click("儿童");
        click("小熊的森林");
        // The tip is read from resources so it matches the toast text exactly.
        String buyTip = main.getString(R.string.tips_need_buy_book);
        click("小熊找蜂蜜");
        assertEquals(PlayProxy.Status.STOP, PlayManager.getInstance().getStatus());
        assertTrue(ShadowToast.showedCustomToast(buyTip, R.id.tv_toast_tips));
        // The reset clears the first toast, so the assertion after 付费下载 can only pass on a new
        // one.
        ShadowToast.reset();
        // The refused chapter is still the current chapter even though it is stopped. Its rid is
        // used to check that no download task was made for it.
        long charged = PlayManager.getInstance().getCurrentChapter().mRid;
        click("付费下载");
        assertTrue(ShadowToast.showedCustomToast(buyTip, R.id.tv_toast_tips));
        assertNull(Services.getEngine().getTask(charged));

        click("小熊起床");
        assertEquals(PlayProxy.Status.PLAYING, PlayManager.getInstance().getStatus());
        main.findViewById(R.id.ll_play_small).performClick();
        settle();
        TextView download = NavManager.getCurrentFragment().getView().findViewById(R.id.play_download_tv);
        assertEquals("下载", download.getText().toString());
        download.performClick();
        long free = PlayManager.getInstance().getCurrentChapter().mRid;
        // The download finishes on a worker, so the finished task is polled for up to 20 before
        // its file is checked.
        assertTrue(AppRun.waitFor(20, () -> Services.getEngine().getFinishedTask(free) != null));
        assertTrue(new File(Services.getEngine().getFinishedTask(free).savePath).isFile());
        AppRun.waitFor(5, () -> "已下载".contentEquals(download.getText())); // the label follows on the main thread
        assertEquals("已下载", download.getText().toString());
    }

    /** A book left for another resumes at its chapter and place from its card on the radio tab. */
    @Test
    public void aBookLeftForAnotherResumesWhereItStoppedFromItsCard() {
        openAudiobooks();
        click("长安旧梦");
        click("第二章 古井");
        PlayManager.getInstance().pause();
        settle();
        // The position is taken after pause and settle, so it is the place where playback stopped.
        int stoppedAt = PlayManager.getInstance().getCurrentPos();
        NavManager.popBackStack();
        settle();
        click("儿童");
        click("小熊的森林");
        click("小熊起床");
        // Back on the home fragment, the 长安旧梦 card's iv_play1 button is found through the title's
        // parent.
        while (!NavManager.isCurrentFragment(MainFragment.class)) {
            NavManager.popBackStack();
            settle();
        }
        ((View) find(main.getWindow().getDecorView(), "长安旧梦").getParent()).findViewById(R.id.iv_play1).performClick();
        settle();
        assertEquals("第二章 古井", PlayManager.getInstance().getCurrentChapter().mName);
        // The check uses ">=" because playback moves on once it resumes, so the position can only
        // have passed the stop point.
        assertTrue(PlayManager.getInstance().getCurrentPos() >= stoppedAt);
    }

    /** A book paused with no network starts the countdown to the offer of cached songs. */
    @Test
    public void aBookPausedOfflineStartsTheCachedSongsCountdown() {
        openAudiobooks();
        click("长安旧梦");
        click("第二章 古井");
        // Without active network info, the pause is taken as offline, and the cached-songs timer
        // must then exist.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PlayManager.getInstance().pause();
        settle();
        assertNotNull(PlayCacheUtils.INSTANCE.getTimer());
    }

    @Test
    public void mvPlaysFromSearchAndFromNowPlaying() {
        search("晴天");
        // The MV tab of the results lists the video, and its name must match the keyword.
        click("MV");
        TextView video = NavManager.getCurrentFragment().getView().findViewById(R.id.text_name);
        assertEquals("晴天", video.getText().toString());
        AppRun.clickable(video).performClick();
        settle();
        assertMvPlays();
        View mvPage = NavManager.getCurrentFragment().getView();
        mvPage.findViewById(R.id.tv_quality).performClick();
        TextView higher = mvPage.findViewById(R.id.tv_high_quaity);
        // Chooses the higher quality, and the quality label must then show that choice's text.
        higher.performClick();
        settle();
        assertEquals(higher.getText().toString(), ((TextView) mvPage.findViewById(R.id.tv_quality)).getText().toString());

        NavManager.popBackStack();
        settle();
        // Back on the search results, R.id.text is the first song row, and tapping it plays the
        // song.
        AppRun.clickable(NavManager.getCurrentFragment().getView().findViewById(R.id.text)).performClick();
        settle();
        main.findViewById(R.id.ll_play_small).performClick();
        settle();
        View mv = NavManager.getCurrentFragment().getView().findViewById(R.id.iv_mv);
        // The MV button is enabled only for a song that has an MV, and 晴天 is expected to have one.
        assertTrue(mv.isEnabled());
        mv.performClick();
        settle();
        assertMvPlays();
    }

    private static void assertMvPlays() {
        assertTrue(NavManager.isCurrentFragment(MvFragment.class));
        // A playing KwVideoPlayer shows that the MV actually started, not just that the page
        // opened.
        KwVideoPlayer player = NavManager.getCurrentFragment().getView().findViewById(R.id.videoview);
        assertTrue(player.isPlaying());
    }

    @Test
    public void karaokeTurnsOnFromNowPlayingAndTakesSpeedPitchAndVocalVolume() throws Exception {
        // AppRun.scanQrCode must sign in before karaoke opens.
        assertTrue(AppRun.scanQrCode(10001)); // karaoke asks for a signed-in user
        search("晴天");
        AppRun.clickable(NavManager.getCurrentFragment().getView().findViewById(R.id.text)).performClick();
        settle();
        main.findViewById(R.id.ll_play_small).performClick();
        settle();
        assertTrue(NavManager.isCurrentFragment(NowPlayingFragment.class));
        View playing = NavManager.getCurrentFragment().getView();
        playing.findViewById(R.id.ll_karaoke_open).performClick();
        settle();
        // Opening karaoke must both switch the mode on and play the karaoke track.
        assertTrue(PlayerManager.getPlayControl().isKaraokeOpen());
        assertTrue(PlayerManager.getPlayControl().isPlayKaraoke());

        playing.findViewById(R.id.img_karaoke).performClick();
        settle();
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        View speed = settings.findViewById(R.id.dot_progress_speed);
        // A tap at the speed bar's right edge (width − 1) sets the top speed, 2.0. A tap at x 0 on
        // dot_progress_rebut sets pitch to its lowest, −12.
        tap(speed, speed.getWidth() - 1);
        tap(settings.findViewById(R.id.dot_progress_rebut), 0);
        assertEquals(2.0f, PlayerManager.getInstance().getSpeed(), 0.001f);
        assertEquals(-12f, PlayerManager.getInstance().getPitch(), 0.001f);

        // The vocal and accompaniment knob's volumes reach the song player's control.
        PlayerManager.getInstance().setKaraokeVolume(0.6f, 1.0f, KaraokeSettingSrc.USER);
        settle();
        // Reflection reads the private playCtrl and its vocalWeight, which must equal the first
        // volume passed, 0.6.
        Object control = ReflectionHelpers.getField(OnlinePlayManager.getInstance(), "playCtrl");
        assertEquals(0.6f, (float) ReflectionHelpers.getField(control, "vocalWeight"), 0.001f);
    }

    /** Lyrics dragged up by less than a line seek on from the playing place, not back to its line's start. */
    @Test
    public void lyricsDraggedUpALittleSeekForward() {
        search("晴天");
        AppRun.clickable(NavManager.getCurrentFragment().getView().findViewById(R.id.text)).performClick();
        settle();
        main.findViewById(R.id.ll_play_small).performClick();
        settle();
        assertEquals(LyricsDefine.LyricsSearchStatus.SUCCESS, LyricManager.getInstance().getSearchStatus());
        View lyrics = NavManager.getCurrentFragment().getView().findViewById(R.id.lyric_view);
        // 2200 ms is near the end of the line that spans 1000 to 2500 ms. A seek back to the
        // line's start would give 1000, which is below before.
        PlayerManager.getPlayer().seek(2200); // late in the line from 1.0 s to 2.5 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int before = PlayerManager.getPlayer().getCurrentPos();
        // The drag runs at x 100 from mid-height and goes up 10 px and then 15 px, less than one
        // line. It then lifts at the same place.
        float y = lyrics.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        lyrics.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, y, 0));
        lyrics.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 100, y - 10, 0));
        lyrics.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, 100, y - 15, 0));
        lyrics.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 100, y - 15, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(PlayerManager.getPlayer().getCurrentPos() >= before);
    }

    @Test
    public void qualityChosenOnNowPlayingRestartsTheSongInIt() {
        AtomicInteger sourcesSet = new AtomicInteger();
        // The provider runs once for each source the player loads, so the counter counts song
        // loads.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sourcesSet.incrementAndGet();
            return new ShadowMediaPlayer.MediaInfo(180000, 0);
        });
        search("晴天");
        AppRun.clickable(NavManager.getCurrentFragment().getView().findViewById(R.id.text)).performClick();
        settle();
        main.findViewById(R.id.ll_play_small).performClick();
        settle();
        int before = sourcesSet.get();
        View quality = NavManager.getCurrentFragment().getView().findViewById(R.id.ll_quality);
        // The click is retried until an AlertDialog with a list appears, for up to 60.
        assertTrue(AppRun.waitFor(60, () -> { // its click guard keeps the clock of an earlier test's click
            quality.performClick();
            return ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null;
        }));
        ListView qualities = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks whichever entry is not checked: 1 if entry 0 is checked, otherwise 0. This way the
        // quality always changes.
        int chosen = qualities.getCheckedItemPosition() == 0 ? 1 : 0;
        shadowOf(qualities).performItemClick(chosen);
        settle();
        // Exactly one new load proves the song restarted once in the chosen quality.
        assertEquals(before + 1, sourcesSet.get());
    }

    /** 电台, then the audiobook tab, which the user scrolls down to. */
    private void openAudiobooks() {
        // Opens the radio tab, climbs from the 音乐电台 label to its tab RecyclerView, and scrolls to
        // position 2 so the 有声书 tab is laid out before it is clicked.
        main.findViewById(R.id.fra_item_radio).performClick();
        settle();
        View tabs = find(main.getWindow().getDecorView(), "音乐电台");
        while (!(tabs instanceof RecyclerView)) {
            tabs = (View) tabs.getParent();
        }
        ((RecyclerView) tabs).scrollToPosition(2);
        settle();
        click("有声书");
    }

    private void search(String keyword) {
        // Opens search from its hint text, types the keyword and fires the IME search action as
        // the keyboard would.
        click("搜索歌曲、歌手");
        EditText edit = NavManager.getCurrentFragment().getView().findViewById(R.id.edit_search);
        edit.setText(keyword);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    /**
     * A down and an up 50 ms apart at x, at half the view's height.
     */
    private static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }

    private void click(String text) {
        // Finds the text anywhere in the window, takes its clickable view, clicks it and settles.
        AppRun.clickable(find(main.getWindow().getDecorView(), text)).performClick();
        settle();
    }


    /**
     * Returns null when the text is absent, which the assertNull checks rely on.
     */
    private static View find(View view, String text) {
        return AppRun.findText(view, text);
    }

    /** Runs the main thread's work while the app's network and player threads answer. */
    private static void settle() {
        // Thirty rounds of 100 ms of looper time and a real 50 ms sleep, giving 3 s of app time
        // and about 1.5 s of wall time. An interrupt ends the wait early.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
