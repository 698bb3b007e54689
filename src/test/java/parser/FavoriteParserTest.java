/*
 * Checks FavoriteParser on favourite-list JSON. A code of 200 gives the page's items together with
 * the user's overall total. A failure code such as 401 throws, with the response's msg as the
 * exception message.
 */
package parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.open.FavoriteType;
import favorite.FavoriteList;

@RunWith(RobolectricTestRunner.class)
public class FavoriteParserTest {

    @Test
    public void albumsOfAPageKeepTheUsersTotal() throws Exception {
        FavoriteList list = FavoriteParser.parse("{\"code\":200,\"data\":{\"total\":5,"
                + "\"list\":[{\"id\":\"7\",\"name\":\"A\"},{\"id\":\"8\",\"name\":\"B\"}]}}", FavoriteType.Album);
        KwList<AlbumInfo> albums = list.toKwList(AlbumInfo.class);
        assertEquals(2, albums.getList().size());
        assertEquals("B", albums.getList().get(1).getName());
        // The total comes from data.total, which is 5, not from the 2 items on this page.
        assertEquals(5, albums.getTotal());
    }

    @Test
    public void aFailureCodeIsAnError() {
        try {
            FavoriteParser.parse("{\"code\":401,\"msg\":\"未登录\"}", FavoriteType.Artist);
            // fail() throws an AssertionError, which is an Error rather than an Exception. It
            // therefore escapes the catch and fails the test if parse does not throw.
            fail();
        } catch (Exception e) {
            assertEquals("未登录", e.getMessage());
        }
    }
}
