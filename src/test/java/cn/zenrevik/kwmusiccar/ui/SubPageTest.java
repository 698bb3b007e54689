/*
 * Opens sub-pages, either from the main screen or through NavManager, with no server started, lets
 * the main looper run two simulated seconds after each step, and then checks which fragment
 * NavManager reports on top. The settings test scrolls the page's list until rowTitled finds the
 * 省流设置 row and taps it with real touch events. The back-key test checks that back returns to
 * MainFragment without finishing the activity.
 */
package cn.zenrevik.kwmusiccar.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.fragment.BatchOperationFragment;
import cn.zenrevik.kwmusiccar.ui.fragment.DailyRecommendFragment;
import cn.zenrevik.kwmusiccar.ui.fragment.LocalMusicListFragment;
import cn.zenrevik.kwmusiccar.ui.fragment.ProvincialTrafficFragment;
import cn.zenrevik.kwmusiccar.ui.fragment.SettingFragment;
import cn.zenrevik.kwmusiccar.ui.view.SettingsSelectionItem;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import navigation.BundleUtils;
import navigation.NavManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sub-pages of the main screen open without a crash, take their taps, and the back key returns. */
@RunWith(RobolectricTestRunner.class)
public class SubPageTest {

    private MainActivity main;

    @After
    public void endProcess() {
        AppRun.end(main);
    }

    @Test
    public void dailyRecommendOpensAndBackReturnsToTheMainScreen() {
        main = AppRun.start();
        main.findViewById(R.id.rl_recommend).performClick();
        // idleFor runs the main looper's tasks due within two seconds of simulated time, so
        // delayed navigation work is done before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(NavManager.isCurrentFragment(DailyRecommendFragment.class));

        // Both halves of the key press are sent, as a hardware back key would send them.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(NavManager.isCurrentFragment(MainFragment.class));
        // Back is taken by the navigation and does not close the screen.
        assertFalse(main.isFinishing());
    }

    @Test
    public void batchOperationAndLocalMusicListOpen() {
        main = AppRun.start();
        NavManager.navigateToFragmentWithArgs(BatchOperationFragment.class,
                BundleUtils.newBuilder().put("type", 1).put("pos", -1).build()); // 1: 最近播放
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(NavManager.isCurrentFragment(BatchOperationFragment.class));

        NavManager.navigateToFragmentWithArgs(LocalMusicListFragment.class, BundleUtils.newBuilder().put("pos", 0).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(NavManager.isCurrentFragment(LocalMusicListFragment.class));
    }

    /** The 省流设置 row of the settings page takes a tap on its content. */
    @Test
    public void provincialTrafficRowOpensItsPage() {
        main = AppRun.start();
        NavManager.navigateToFragmentWithArgs(SettingFragment.class, BaseKuwoFragment.createArguments("设置", null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView content = NavManager.getCurrentFragment().getView().findViewById(R.id.rv_content);
        View row = null;
        // The row may sit below the first screenful, so the list is scrolled 300 px at a time, up
        // to 10 times (3000 px in all). An idle follows each scroll so new rows are laid out
        // before the search.
        for (int i = 0; i < 10 && row == null; i++) {
            content.scrollBy(0, 300);
            shadowOf(Looper.getMainLooper()).idle();
            row = rowTitled(content, "省流设置");
        }

        long now = SystemClock.uptimeMillis();
        // A down at (100, 30) in the row's own coordinates, then an up at the same point 50 ms
        // later, make a tap. This tests the row's own touch handling rather than performClick.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 30, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 30, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(NavManager.isCurrentFragment(ProvincialTrafficFragment.class));
    }

    /**
     * Searches the tree depth-first for a SettingsSelectionItem whose setting_item_title matches;
     * a settings item with another title ends that branch without looking inside it, and null
     * means no match.
     */
    private static View rowTitled(View view, String title) {
        if (view instanceof SettingsSelectionItem) {
            TextView text = view.findViewById(R.id.setting_item_title);
            return title.contentEquals(text.getText()) ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = rowTitled(((ViewGroup) view).getChildAt(i), title);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }
}
