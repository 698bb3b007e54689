package page;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The pages that navigation can reach, by fragment class name. NavManager builds its graph from
 * them: each page gets its id, its deep link and the deep link with a "/{params}" segment. Pages
 * that the code opens by uri keep the uri it uses; the others answer to "content://" + class name.
 */
public final class PageRegistry {

    /**
     * Prefixes shared by the class names and most uris; changing one changes both the map keys and
     * the derived uris of every page built from it.
     */
    private static final String UI = "cn.zenrevik.kwmusiccar.ui.";
    private static final String IXROVIK = "cn.zenrevik.ixrovik.fragment.";

    /**
     * Filled during class initialization, before any call to getAll can run, so readers never see
     * a partly built map.
     */
    private static final Map<String, PageInfo> PAGES = build();

    private PageRegistry() {
    }

    /**
     * Returns the same unmodifiable view on each call; put or remove on it throws
     * UnsupportedOperationException.
     */
    public static Map<String, PageInfo> getAll() {
        return PAGES;
    }

    private static Map<String, PageInfo> build() {
        // LinkedHashMap keeps the order of the add calls below, which fixes the order in which
        // callers iterate the pages.
        Map<String, PageInfo> pages = new LinkedHashMap<>();
        // the start page: reaching it again clears the pages above it
        add(pages, new PageInfo(1, UI + "MainFragment", "content://" + UI + "MainFragment", true, true, true));
        // This uri is not built from the class name, so the page answers only to the uri given
        // here.
        add(pages, new PageInfo(2, UI + "nowplaying.NowPlayingFragment", "content://cn.zenrevik.kwmusiccar.nowPlayingFrg", false, true, false));
        add(pages, new PageInfo(3, UI + "nowplayingfm.NowPlayingFmFragment", "content://cn.zenrevik.kwmusiccar.nowPlayingFmFrg", false, true, false));
        add(pages, new PageInfo(4, IXROVIK + "TSNowPlayingFragment", "content://" + IXROVIK + "TSNowPlayingFragment", false, true, false));
        add(pages, new PageInfo(5, UI + "fragment.SongListDetailFragment", "content://" + UI + "fragment.SongListDetailFragment", false, false, false));
        // The uri lowercases the first letter of the simple name (albumMusicFragment against
        // AlbumMusicFragment), so it cannot be rebuilt from the key and must be read from the
        // PageInfo.
        add(pages, new PageInfo(6, UI + "fragment.AlbumMusicFragment", "content://" + UI + "fragment.albumMusicFragment", false, false, false));
        add(pages, new PageInfo(7, UI + "fragment.ArtistMusicFragment", "content://" + UI + "fragment.artistMusicFragment", false, false, false));
        add(pages, new PageInfo(8, UI + "fragment.BillBoardDetailFragment", "content://" + UI + "fragment.billBoardDetailFragment", false, false, false));
        String[] others = {
                IXROVIK + "IxroVikAlbumDetailFragment",
                IXROVIK + "IxroVikDownloadAlbumDetailFragment",
                IXROVIK + "IxroVikClassifyFragment",
                IXROVIK + "TSRankFragment",
                UI + "mv.MvFragment",
                UI + "homezhenxuan.vinylmusic.VinylMusicFragment",
                UI + "homezhenxuan.vinyl.VinylFragment",
                UI + "homezhenxuan.vipsonglistdetail.VipSongListDetailFragment",
                UI + "homezhenxuan.vipsonglist.VipSongListFragment",
                UI + "homezhenxuan.fiveonemusic.FiveOneMusicsFragment",
                UI + "homezhenxuan.fiveone.FiveOneAlbumFragment",
                UI + "homezhenxuan.hires.HiResZoneFragment",
                UI + "homezhenxuan.hires.hiresmusics.HiResMusicFragment",
                UI + "homezhenxuan.hires.hiresalbum.HiResAlbumFragment",
                UI + "homeradio.radiomusic.RadioMusicFragment",
                UI + "nowplayingfm.FmProgramFragment",
                UI + "relax.RelaxSubFragment",
                UI + "fragment.LocalMusicListFragment",
                UI + "fragment.BatchOperationFragment",
                UI + "fragment.SongSheetFragment",
                UI + "fragment.ProvincialTrafficFragment",
                UI + "fragment.PathListFragment",
                UI + "fragment.SkinPickerFragment",
                UI + "fragment.SettingFragment",
                UI + "fragment.SettingTryQualityFragment",
                UI + "fragment.SettingDayNightFragment",
                UI + "fragment.RecommendFragment",
                UI + "fragment.DailyRecommendFragment",
                UI + "fragment.ClassifiedSongListFragment",
                UI + "fragment.CheckUpdateFragment",
                UI + "fragment.ArtistFragment",
                UI + "fragment.MyMusicListFragment",
                UI + "fragment.ClearCacheFragment",
                UI + "fragment.DownloadManageFragment",
                UI + "fragment.LocalHomeFragment",
                UI + "fragment.CloudDriverFragment",
                UI + "fragment.BillBoardFragment",
                UI + "soundeffect.SoundEffectFragment",
                UI + "soundeffect.CarEffectSettingDetailFragment",
                UI + "fragment.SearchFragment",
                UI + "fragment.RecentListFragment",
                UI + "fragment.MyCollectionFragment",
                UI + "relax.RelaxFragment",
                UI + "homeradio.radioaudio.RadioAudioFragment",
                UI + "homeradio.radiofm.radiofmlist.RadioFmListFragment",
                UI + "homeradio.radiofm.radiofmcategory.RadioFmCategoryFragment",
                UI + "homeradio.radiofm.radiofmlocation.RadioFmLocationFragment",
        };
        // Ids come from array position: the 47 names get 100 to 146, so inserting or reordering a
        // name shifts the id of every name after it.
        int id = 100;
        for (String className : others) {
            add(pages, new PageInfo(id++, className, "content://" + className, false, false, false));
        }
        return Collections.unmodifiableMap(pages);
    }

    /**
     * Keyed by class name: a second page with the same class replaces the first PageInfo but keeps
     * the first one's place in iteration order, and the replaced id is still used up.
     */
    private static void add(Map<String, PageInfo> pages, PageInfo page) {
        pages.put(page.getClassName(), page);
    }
}
