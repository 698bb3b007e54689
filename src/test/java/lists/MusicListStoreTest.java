/*
 * Checks MusicListStore, which keeps named song lists on the device in test-lists.db. New songs go
 * in at the given index, and a reopened store returns the same lists. Inserting songs that are
 * already in a list moves them, the recently-played list has a cap, and list names are validated
 * and made unique.
 */
package lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;

@RunWith(RobolectricTestRunner.class)
public class MusicListStoreTest {

    private static Music song(long rid, String name) {
        Music music = new Music();
        music.musicRid = rid;
        music.name = name;
        return music;
    }

    private static MusicListStore open() {
        // Each call opens a new store on the same database file, so reading through a second
        // instance shows what was persisted.
        return new MusicListStore(RuntimeEnvironment.getApplication(), "test-lists.db");
    }

    @Test
    public void favouritesAreKeptOnTheDeviceInTheirOrder() {
        MusicListStore store = open();
        String favourites = ListType.LIST_MY_FAVORITE.getListName();
        assertEquals(0, store.addMusicToList(favourites, song(1, "a"), 0));
        // Both adds go in at index 0 and return 0, so b ends up ahead of a.
        assertEquals(0, store.addMusicToList(favourites, song(2, "b"), 0));

        MusicList reloaded = open().getList(favourites);
        assertNotNull(reloaded);
        assertEquals(2, reloaded.size());
        assertEquals(2, reloaded.get(0).musicRid);
        assertEquals("a", reloaded.get(1).name);
    }

    @Test
    public void insertingKnownSongsMovesThemAndRecentListHasALimit() {
        MusicListStore store = open();
        String temp = ListType.LIST_TEMPORARY.getListName();
        store.insertMusics(temp, Arrays.asList(song(1, "a"), song(2, "b"), song(3, "c")), 0);
        // Inserting c and a again at index 0 moves them to the front in the given order instead of
        // adding duplicates, leaving c, a, b.
        assertEquals(0, store.insertMusics(temp, Arrays.asList(song(3, "c"), song(1, "a")), 0));
        MusicList list = store.getList(temp);
        assertEquals(3, list.size());
        assertEquals(3, list.get(0).musicRid);
        assertEquals(1, list.get(1).musicRid);
        assertEquals(2, list.get(2).musicRid);

        String recent = ListType.LIST_RECENTLY_PLAY.getListName();
        for (int i = 1; i <= 100; i++) {
            store.addMusicToList(recent, song(i, "s" + i), 0);
        }
        // With 100 songs already in the recent list, a further add returns -2 and the song is not
        // added. After deleting index 0, 99 songs remain.
        assertEquals(-2, store.addMusicToList(recent, song(1000, "new"), 0));
        assertEquals(0, store.deleteMusic(recent, 0));
        assertEquals(99, store.getList(recent).size());
    }

    @Test
    public void listNamesAreCheckedAndMadeUnique() {
        MusicListStore store = open();
        assertTrue(store.validateListName("我的歌单", null));
        // Checks return named results: a name already in use gives EXISTS_NAME, and a slash gives
        // ILLEGAL_CHAR.
        assertEquals("EXISTS_NAME", store.checkListName(ListType.LIST_MY_FAVORITE.getListName(), null).name());
        assertEquals("ILLEGAL_CHAR", store.checkListName("a/b", null).name());
        // A name already in use gets the suffix "(2)" to make it unique.
        assertEquals(ListType.LIST_MY_FAVORITE.getListName() + "(2)",
                store.getListName(ListType.LIST_MY_FAVORITE.getListName()));
    }
}
