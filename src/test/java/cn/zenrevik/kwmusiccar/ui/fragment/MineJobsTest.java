/*
 * Runs the Mine page's jobs on a 1920x1080 landscape screen; each test starts StandInServer and
 * MainActivity through startMain and then works the screen by its shown texts. find walks the view
 * tree for a visible text and returns the clickable view around it, and page gives the topmost
 * page of the navigation host. settle lets background threads and the main looper move on after
 * each step. Tests check both the page's views and the lists PlayerManager keeps, such as
 * download.finish, 最近播放 and 我喜欢听.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.time.Duration;

import account.PlayerManager;
import app.fm.PlayManager;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.base.bean.quku.BillboardInfo;
import cn.zenrevik.base.util.PathUtil;
import cn.zenrevik.base.util.UrlConfig;
import cn.zenrevik.kwmusiccar.ui.AppRun;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.cache.CacheInfo;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.statistics.SourceType;
import history.RecentPlayManager;
import navigation.NavManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import server.StandInServer;
import userinfo.UserInfoHelper;

/** The Mine page's jobs, from the app's start against the server stand-in: cloud drive, downloads, recent plays, favourites, song lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land")
public class MineJobsTest {

    /**
     * Counts startMain calls, so each start moves the clock one day further than the one before.
     */
    private static int starts;
    private View root;

    private MainActivity main;

    @After
    public void endProcess() {
        AppRun.end(main);
    }

    private void startMain() throws Exception {
        StandInServer.start();
        // The clock starts again with each test, the app's tap gate keeps the last tap's time.
        ShadowSystemClock.advanceBy(Duration.ofDays(++starts));
        main = AppRun.start();
        // The window's root view, which find and page search from.
        root = main.getWindow().getDecorView();
        settle();
    }

    private static void settle() throws InterruptedException {
        // Runs 20 rounds, each a real 100 ms sleep that lets other threads such as network replies
        // run, followed by 200 ms of simulated main-looper time: about 2 s of wall time and 4 s of
        // looper time in all.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /** The page on top of the navigation host. */
    private View page() {
        ViewGroup host = root.findViewById(R.id.nav_host_fragment);
        // The host's last child is the page added last, the one shown on top.
        return host.getChildAt(host.getChildCount() - 1);
    }

    /** The clickable view that holds the shown text, or null. */
    private static View find(View v, String text) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            // Climbs from the text to the first ancestor with a click listener; if there is none,
            // the climb stops at the top of the view tree and returns that view.
            while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void openMineItem(String item) throws InterruptedException {
        find(root, "我的").performClick();
        settle();
        // The item is looked up only inside rv_content, so a text with the same title elsewhere on
        // screen is not hit.
        find(root.findViewById(R.id.rv_content), item).performClick();
        settle();
    }

    @Test
    public void cloudDriveListsTheUsersSongs() throws Exception {
        startMain();
        UserInfoHelper.login("xiaoming", "123456");
        settle();
        openMineItem("云盘");
        // The capacity line comes from the server's cloud data for the signed-in user.
        assertEquals("云盘容量：0.05G/1G", ((TextView) page().findViewById(R.id.tv_cloud_size)).getText().toString());
        assertNotNull(find(page(), "晴天"));
        assertNotNull(find(page(), "夜空中最亮的星"));
    }

    @Test
    public void aDownloadedSongShowsInTheDownloadsListAndPlaysFromItsFileOffline() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        startMain();
        // Folder 2 is where the downloaded file is checked for below.
        File downloads = new File(PathUtil.getRootPath(2));
        downloads.mkdirs();
        // Registers 1 << 20 (1048576) total, free and available blocks for the folder, so the app
        // finds room for a download.
        ShadowStatFs.registerStats(downloads, 1 << 20, 1 << 20, 1 << 20);
        BillboardInfo billboard = new BillboardInfo();
        billboard.setId(17L); // its first song's download is paid: its qualities show the car VIP icon
        Bundle args = BaseKuwoFragment.createArguments("榜单", SourceType.makeSourceTypeWithRoot(null));
        args.putSerializable("billboardInfo", billboard);
        NavManager.navigateToFragmentWithArgs(BillBoardDetailFragment.class, args);
        settle();
        page().findViewById(R.id.iv_download).performClick();
        settle();
        RecyclerView qualities = ShadowDialog.getLatestDialog().findViewById(R.id.rv_content);
        ImageView vip = qualities.getChildAt(0).findViewById(R.id.iv_vip);
        assertNotNull(vip.getDrawable());
        assertEquals(R.drawable.car_vip_icon_v2, shadowOf(vip.getDrawable()).getCreatedFromResId());
        ShadowDialog.getLatestDialog().dismiss();
        NavManager.popBackStack();
        settle();
        // The same billboard object and args bundle are used for the second visit, now with id 16.
        billboard.setId(16L);
        NavManager.navigateToFragmentWithArgs(BillBoardDetailFragment.class, args);
        settle();
        page().findViewById(R.id.iv_download).performClick();
        Dialog quality = ShadowDialog.getLatestDialog();
        // The quality dialog's positive button starts the download.
        quality.findViewById(R.id.btn_positive_layout).performClick();
        settle();
        NavManager.popBackStack();
        settle();
        openMineItem("下载管理");
        // A finished download shows 删除 on the row's download button.
        assertEquals("删除", ((TextView) find(page(), "平凡之路").findViewById(R.id.iv_download)).getText().toString());
        File song = new File(downloads, "平凡之路-城南乐队.mp3");
        assertTrue(song.isFile());
        // setProperty returns the earlier address, which is kept in server and put back once
        // playback has started.
        String server = System.setProperty(UrlConfig.PROPERTY, "http://localhost:9"); // no server answers
        find(page(), "平凡之路").performClick();
        assertTrue(AppRun.waitFor(20, () -> PlayerManager.getInstance().getStatus() == PlayProxy.Status.PLAYING));
        System.setProperty(UrlConfig.PROPERTY, server);
        // Playback comes from the file in the downloads folder, since the server address leads
        // nowhere.
        assertEquals(song.getPath(), PlayerManager.getInstance().getCurrentMusic().filePath);
    }

    @Test
    public void clearingTheDownloadedSongsCacheEmptiesTheDownloadsList() throws Exception {
        startMain();
        Music song = new Music();
        song.musicRid = 9;
        song.name = "平凡之路";
        // The song goes straight into the download.finish list, so no download has to run.
        PlayerManager.getListMgr().addMusic("download.finish", song);
        // Clearing the 已下载歌曲 cache with folder id 2, the same id as the downloads folder above,
        // must also empty the list.
        new CacheInfo("已下载歌曲").addFolderIds(2).clear();
        assertEquals(0, PlayerManager.getInstance().getList("download.finish").size());
    }

    @Test
    public void aFavouriteShowsInMyFavouritesOffersTheUsersListsAndASecondTapRemovesIt() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        startMain();
        UserInfoHelper.login("xiaoming", "123456");
        // The home card appears only once the server's data arrives, so the test waits for it.
        assertTrue(AppRun.waitFor(20, () -> find(root, "清晨的华语歌") != null));
        find(root, "清晨的华语歌").performClick();
        assertTrue(AppRun.waitFor(20, () -> find(page(), "追光者") != null));
        find(page(), "追光者").performClick();
        assertTrue(AppRun.waitFor(20, () -> PlayerManager.getInstance().getStatus() == PlayProxy.Status.PLAYING));
        // Kept for the end of the test, where a second tap on the same view removes the favourite.
        View favourite = root.findViewById(R.id.iv_do_favorite); // the home player's 收藏
        favourite.performClick();
        settle();
        NavManager.popBackStack();
        settle();
        openMineItem("我喜欢");
        assertNotNull(find(page(), "追光者"));
        assertNull(AppRun.findText(page(), "MV")); // the rows bind no MV button
        assertTrue(AppRun.waitFor(20, () -> PlayerManager.getInstance().getList("清晨的华语歌") != null)); // the page syncs the cloud lists

        find(page(), "批量操作").performClick();
        settle();
        // The batch page opens with every row selected: 1 of the 1 favourite.
        assertEquals("已选1/1首歌曲", ((TextView) page().findViewById(R.id.selectPercent)).getText().toString());
        page().findViewById(R.id.btn_add).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog(); // the user's lists, not the app's own
        // Only one list of the user's is offered.
        assertEquals(1, ((RecyclerView) chooser.findViewById(R.id.rv_content)).getAdapter().getItemCount());
        chooser.dismiss();
        favourite.performClick();
        settle();
        // The favourites are kept in PlayerManager under 我喜欢听, and after the second tap that list
        // is empty.
        assertEquals(0, PlayerManager.getInstance().getList("我喜欢听").size());
    }

    @Test
    public void aPlayedSongShowsInRecentPlaysAndItsBatchPageDeletesIt() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        startMain();
        find(root, "搜索歌曲、歌手").performClick();
        settle();
        EditText edit = page().findViewById(R.id.edit_search);
        edit.setText("晴天");
        // The search runs as the keyboard's search key would run it.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        // AppRun.clickable gives the tappable view around the first result's text, and tapping it
        // plays the song.
        AppRun.clickable(page().findViewById(R.id.text)).performClick();
        settle();
        NavManager.popBackStack();
        settle();
        openMineItem("最近播放");
        assertNotNull(find(page(), "晴天"));

        find(page(), "批量操作").performClick();
        settle();
        TextView selected = page().findViewById(R.id.selectPercent);
        // The count is taken from the list itself rather than assumed to be 1.
        int played = PlayerManager.getInstance().getList("最近播放").size();
        // The batch page opens with all rows selected, so this first tap clears them; with 3 songs
        // the label would read 已选0/3首歌曲.
        page().findViewById(R.id.tvSelectAll).performClick();
        assertEquals("已选0/" + played + "首歌曲", selected.getText().toString());
        // The second tap selects all rows again before the delete.
        page().findViewById(R.id.tvSelectAll).performClick();
        page().findViewById(R.id.btn_delete).performClick();
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("已选0/0首歌曲", selected.getText().toString());
        assertEquals(0, PlayerManager.getInstance().getList("最近播放").size());
    }

    /** A book played in an earlier session plays from its row in recent plays while no book is loaded. */
    @Test
    public void aRecentBookPlaysFromRecentPlaysWhileNoBookIsLoaded() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        startMain();
        // the device keeps the book as an earlier session played it; this process has loaded no book
        BookBean book = new BookBean();
        book.mBookId = 701;
        book.mName = "长安旧梦";
        ChapterBean chapter = new ChapterBean();
        chapter.mRid = 70101;
        chapter.mName = "第一章 夜雨";
        chapter.mIndex = 1;
        RecentPlayManager.getInstance().record(book, chapter, 0);
        openMineItem("最近播放");
        // Books sit under their own 有声书 tab of the recent plays page.
        find(page(), "有声书").performClick();
        settle();
        View row = find(page(), "长安旧梦");
        // find stops at the first clickable ancestor of the title, which may lie inside the row,
        // so the climb goes on to the view that holds the cover.
        while (row.findViewById(R.id.book_item_icon) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.book_item_icon).performClick(); // the cover's play
        // Books play through PlayManager, whose PlayProxy is a different class from the one
        // imported above for songs.
        assertTrue(AppRun.waitFor(20, () -> PlayManager.getInstance().getStatus() == cn.zenrevik.changtingkit.core.play.PlayProxy.Status.PLAYING));
        assertEquals("第一章 夜雨", PlayManager.getInstance().getCurrentChapter().mName);
    }

    @Test
    public void theUsersCloudListsShowInMySongListsAndPlay() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        startMain();
        UserInfoHelper.login("xiaoming", "123456");
        settle();
        openMineItem("自建歌单");
        assertTrue(AppRun.waitFor(20, () -> find(page(), "清晨的华语歌") != null));
        find(page(), "清晨的华语歌").performClick();
        assertTrue(AppRun.waitFor(20, () -> find(page(), "追光者") != null));
        find(page(), "追光者").performClick();
        // The song's name and the status are checked together, so a different song that is playing
        // does not pass.
        assertTrue(AppRun.waitFor(20, () -> PlayerManager.getInstance().getCurrentMusic() != null
                && "追光者".equals(PlayerManager.getInstance().getCurrentMusic().name)
                && PlayerManager.getInstance().getStatus() == PlayProxy.Status.PLAYING));
    }
}
