/*
 * Starts the app against StandInServer and waits for the home tab to show the 清晨的华语歌 list with its
 * 为你推荐 and 开车必听 headings. It then taps the 猜你喜欢 card and waits until the radio list's first song,
 * written as name-artist, matches the text the card showed.
 */
package cn.zenrevik.kwmusiccar.ui.homerecommend;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import lists.MusicListStore;

import cn.zenrevik.kwmusiccar.ui.AppRun;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/** From the app's start, the home recommend tab shows the server's recommend song lists, and 猜你喜欢 plays its radio from the song it shows. */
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
        // The lists load from the server after start, so the headings are checked only once a list
        // title is there.
        assertTrue(AppRun.waitFor(20, () -> AppRun.findText(root, "清晨的华语歌") != null));
        assertNotNull(AppRun.findText(root, "为你推荐"));
        assertNotNull(AppRun.findText(root, "开车必听"));
        View guess = main.findViewById(R.id.rl_guess_hobby); // 猜你喜欢 shows its song and plays from it
        TextView song = guess.findViewById(R.id.tv_top_music_name);
        assertTrue(AppRun.waitFor(20, () -> song.getText().length() > 0));
        guess.performClick();
        // The radio list is looked up by the name its ListType gives.
        String radio = ListType.LIST_RADIO.getListName();
        assertTrue(AppRun.waitFor(20, () -> {
            MusicList list = MusicListStore.getInstance().getList(radio);
            // A missing or empty radio list yields no first song, so the wait goes on until the
            // list fills.
            Music first = list == null || list.isEmpty() ? null : list.get(0);
            return first != null && song.getText().toString().equals(first.name + "-" + first.artist);
        }));
    }
}
