/*
 * Checks the page registry's map from class name to PageInfo. Each page is keyed by its own class
 * name and has a positive id, and no two pages share an id or URL. Exactly one page, the main
 * fragment, is the start page, and the deep links that screens open are present.
 */
package page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class PageRegistryTest {

    @Test
    public void pagesHaveDistinctIdsAndUrlsAndOneStart() {
        Map<String, PageInfo> pages = PageRegistry.getAll();
        Set<Integer> ids = new HashSet<>();
        Set<String> urls = new HashSet<>();
        int starts = 0;
        for (Map.Entry<String, PageInfo> entry : pages.entrySet()) {
            assertEquals(entry.getKey(), entry.getValue().getClassName());
            assertTrue(entry.getValue().getId() > 0);
            // Set.add returns false on a repeat, so a duplicate id or URL fails here.
            assertTrue(ids.add(entry.getValue().getId()));
            assertTrue(urls.add(entry.getValue().getPageUrl()));
            starts += entry.getValue().isStart() ? 1 : 0;
        }
        assertEquals(1, starts);
        assertTrue(pages.get("cn.zenrevik.kwmusiccar.ui.MainFragment").isStart());
    }

    @Test
    public void deepLinksThatTheScreensOpenAreRegistered() {
        Set<String> urls = new HashSet<>();
        for (PageInfo page : PageRegistry.getAll().values()) {
            urls.add(page.getPageUrl());
        }
        // These URLs must match the registered page URLs exactly; a change on either side breaks
        // navigation to those pages.
        assertTrue(urls.contains("content://cn.zenrevik.kwmusiccar.nowPlayingFrg"));
        assertTrue(urls.contains("content://cn.zenrevik.kwmusiccar.ui.fragment.albumMusicFragment"));
        assertNotNull(PageRegistry.getAll().get("cn.zenrevik.kwmusiccar.ui.fragment.SongListDetailFragment"));
    }
}
