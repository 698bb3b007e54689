/*
 * Declares the catalogue request contract. Every method returns a Cancelable and takes, as its
 * last parameter, a ResultCallback typed to that request's payload. Arguments come in a few
 * shapes: numeric ids, keywords, page and pageSize pairs, domain objects such as AlbumInfo,
 * ArtistInfo or BillboardInfo, and enum selectors. Many methods share exactly the same parameter
 * and callback types, so the compiler cannot catch a call to the wrong method of such a pair. With
 * this many abstract methods it is not a functional interface, so no lambda can implement it.
 */
package app.music.request;

import cn.zenrevik.base.bean.HiResZone;
import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.VipSongListInfo;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.bean.quku.ArtistCategoryInfo;
import cn.zenrevik.base.bean.quku.ArtistInfo;
import cn.zenrevik.base.bean.quku.BillboardInfo;
import cn.zenrevik.base.bean.quku.BillboardInfoV2;
import cn.zenrevik.base.bean.quku.CategoryListInfo;
import cn.zenrevik.base.bean.quku.RadioInfo;
import cn.zenrevik.base.bean.quku.SearchDirectInfo;
import cn.zenrevik.base.bean.quku.SongListInfo;
import cn.zenrevik.base.bean.quku.StartUpConfig;
import cn.zenrevik.open.base.ArtistTypeV2;
import cn.zenrevik.open.base.CollectStatusType;
import cn.zenrevik.open.base.FetchSongListType;
import cn.zenrevik.open.base.FetchSongLitMusicType;
import cn.zenrevik.open.base.SortArtistAlbumType;

import state.AlbumPlayState;
import app.playback.state.ArtistInfo2;
import app.playback.state.CollectState;
import state.ContextState;
import state.HomePage;
import app.playback.state.PaySwitchResult;
import app.playback.state.PlayQueueState;
import app.player.control.Player;
import state.PlayerStatus;
import app.playback.state.SwitchItem;
import app.playback.state.TrySwitchInfo;
import state.UserProfile;

import model2.CommentsResult;
import app.model2.LinkInfo;
import model2.SearchTag;
import model2.TagInfo;
import app.model2.VipInfo;

import model.AlbumListItem;
import model.BannerItem;
import model.BillboardMusicItem;
import player.model.PrileTraClassifyParams;
import player.model.PrileTraParams;

import lyrics.LyricsResult;

import callback.ResultCallback;
import task.Cancelable;

import java.util.List;

/**
 * No method has a default body, so each method added here must be written in every implementing
 * class before that class compiles again.
 */
public interface MusicApi {
    /**
     * fetchMusicPage, fetchMusicChart and fetchMusicByPage all take a single int and yield a
     * KwList<Music>; only the name tells them apart.
     */
    Cancelable fetchMusicPage(int page, ResultCallback<KwList<Music>> callback);

    /**
     * Takes a page but no pageSize. fetchPlaylistMusic takes the same long id and List<Music>
     * result, plus a pageSize.
     */
    Cancelable fetchMusicListById(long listId, int page, ResultCallback<List<Music>> callback);

    /**
     * fetchRelatedArtists, fetchSimilarArtists and fetchUserArtists share one signature: a long id
     * in, a List<ArtistInfo2> out.
     */
    Cancelable fetchRelatedArtists(long artistId, ResultCallback<List<ArtistInfo2>> callback);

    Cancelable fetchRecommendedSongLists(ResultCallback<KwList<SongListInfo>> callback);

    /**
     * checkCollected, checkArtistFollowed and checkUserFollowed all take a String id and an int
     * type, and each answers with a Boolean.
     */
    Cancelable checkCollected(String id, int type, ResultCallback<Boolean> callback);

    /**
     * fetchAlbumCategories, fetchNewAlbums and fetchAllAlbums take only the callback, and each
     * yields a List<AlbumInfo>.
     */
    Cancelable fetchAlbumCategories(ResultCallback<List<AlbumInfo>> callback);

    /**
     * Has the same signature as searchSongListsByName: a string, then page and pageSize, yielding
     * a KwList<SongListInfo>.
     */
    Cancelable searchSongLists(String keyword, int page, int pageSize, ResultCallback<KwList<SongListInfo>> callback);

    /**
     * Has the same parameters and result type as fetchBillboardMusicPage.
     */
    Cancelable fetchBillboardMusic(BillboardInfo billboard, int page, int pageSize, ResultCallback<KwList<Music>> callback);

    Cancelable fetchSongListsByUser(long userId, int page, int pageSize, ResultCallback<KwList<SongListInfo>> callback);

    /**
     * Takes three ints in a row, page, pageSize and then categoryId, so a swapped order still
     * compiles. fetchBillboardMusicList has the same hazard with page, pageSize and type.
     */
    Cancelable fetchAlbumList(int page, int pageSize, int categoryId, ResultCallback<List<AlbumListItem>> callback);

    Cancelable fetchBannerList(ResultCallback<List<PrileTraClassifyParams>> callback);

    /**
     * Has the same signature as fetchBillboardV2Page.
     */
    Cancelable fetchBillboardV2List(int page, int pageSize, ResultCallback<List<BillboardInfoV2>> callback);

    /**
     * Has the same signature as fetchAlbumInfo: a long album id in, one AlbumInfo out.
     */
    Cancelable fetchAlbumDetail(long albumId, ResultCallback<AlbumInfo> callback);

    Cancelable fetchNewAlbums(ResultCallback<List<AlbumInfo>> callback);

    Cancelable fetchVipSongLists(long userId, int page, int pageSize, ResultCallback<KwList<VipSongListInfo>> callback);

    /**
     * setCollectStatus and toggleCollectStatus take identical arguments, and both report a
     * CollectState.
     */
    Cancelable setCollectStatus(CollectStatusType type, long id, ResultCallback<CollectState> callback);

    Cancelable fetchPlayerConfig(ResultCallback<TrySwitchInfo> callback);

    Cancelable fetchArtistAlbumMusic(ArtistInfo artist, SortArtistAlbumType sortType, int page, int pageSize, ResultCallback<KwList<Music>> callback);

    Cancelable fetchHiResZones(ResultCallback<List<HiResZone>> callback);

    Cancelable fetchAlbumsPage(int page, int pageSize, ResultCallback<List<AlbumInfo>> callback);

    /**
     * Has the same signature as fetchKeywordList: one keyword in, a list of strings out.
     */
    Cancelable searchHotWords(String keyword, ResultCallback<List<String>> callback);

    Cancelable fetchStartUpConfig(ResultCallback<StartUpConfig> callback);

    /**
     * Takes its ids as a long array. fetchBillboardsByIds and fetchBillboardByIds differ only in
     * name, and fetchMusicByIds uses the same array form.
     */
    Cancelable fetchAlbumsByIds(long[] ids, ResultCallback<List<AlbumInfo>> callback);

    Cancelable fetchBillboardsByIds(long[] ids, ResultCallback<List<BillboardInfo>> callback);

    /**
     * Unlike AlbumRequestApi.loadAlbumMusic, this method takes page and pageSize as well as the
     * AlbumInfo, and it reports through a ResultCallback.
     */
    Cancelable fetchAlbumMusic(AlbumInfo album, int page, int pageSize, ResultCallback<KwList<Music>> callback);

    Cancelable fetchCategoryInfo(int page, int pageSize, ResultCallback<PlayQueueState> callback);

    /**
     * Has the same signature as fetchArtistProfile.
     */
    Cancelable fetchArtistDetail(long artistId, ResultCallback<ArtistInfo> callback);

    Cancelable fetchSwitchItems(String keyword, ResultCallback<List<SwitchItem>> callback);

    /**
     * Has the same signature as fetchArtistListByType, including the String filter between the
     * type and the page.
     */
    Cancelable fetchArtistsByType(ArtistTypeV2 type, String filter, int page, int pageSize, ResultCallback<KwList<ArtistInfo>> callback);

    Cancelable checkArtistFollowed(String artistId, int type, ResultCallback<Boolean> callback);

    Cancelable fetchRadioCategories(ResultCallback<PaySwitchResult> callback);

    Cancelable fetchPlaylistMusic(long playlistId, int page, int pageSize, ResultCallback<List<Music>> callback);

    Cancelable fetchArtistSongs(ArtistInfo artist, SortArtistAlbumType sortType, int page, int pageSize, ResultCallback<KwList<Music>> callback);

    /**
     * Has the same signature as searchArtistsByKeyword.
     */
    Cancelable searchArtists(String keyword, int page, int pageSize, ResultCallback<KwList<ArtistInfo>> callback);

    Cancelable submitFeedback(Player player, ResultCallback<PlayerStatus> callback);

    Cancelable fetchBillboardV2Page(int page, int pageSize, ResultCallback<List<BillboardInfoV2>> callback);

    Cancelable searchAlbums(String keyword, int page, int pageSize, ResultCallback<KwList<AlbumInfo>> callback);

    /**
     * searchMusicWithFilters and searchMusicByCriteria both take title, artist and album strings,
     * in that order, before page and pageSize. Swapping two of these String arguments compiles
     * without complaint.
     */
    Cancelable searchMusicWithFilters(String title, String artist, String album, int page, int pageSize, ResultCallback<KwList<Music>> callback);

    Cancelable fetchTagInfo(String tagId, ResultCallback<TagInfo> callback);

    Cancelable fetchSearchTags(ResultCallback<List<SearchTag>> callback);

    Cancelable fetchKeywordList(String keyword, ResultCallback<List<String>> callback);

    /**
     * Takes an id, a lastId and a String cursor in place of the page and pageSize pair that most
     * paged methods here use.
     */
    Cancelable fetchCommentsPage(long id, long lastId, String cursor, ResultCallback<CommentsResult> callback);

    Cancelable fetchSimilarArtists(long artistId, ResultCallback<List<ArtistInfo2>> callback);

    /**
     * Has the same signature as fetchSongListMusic: a long id, page and pageSize, yielding a
     * KwList<Music>.
     */
    Cancelable fetchUserMusic(long userId, int page, int pageSize, ResultCallback<KwList<Music>> callback);

    Cancelable fetchSongListMusic(long songListId, int page, int pageSize, ResultCallback<KwList<Music>> callback);

    Cancelable searchSongListTags(String keyword, ResultCallback<List<SearchDirectInfo>> callback);

    /**
     * Has the same signature as fetchArtistCategoryList.
     */
    Cancelable fetchArtistCategories(ResultCallback<KwList<ArtistCategoryInfo>> callback);

    Cancelable fetchCategoryDetail(ResultCallback<ContextState> callback);

    Cancelable searchSongListsByName(String name, int page, int pageSize, ResultCallback<KwList<SongListInfo>> callback);

    /**
     * Has the same signature as fetchRadioPage.
     */
    Cancelable fetchRadioList(int page, int pageSize, ResultCallback<List<RadioInfo>> callback);

    Cancelable fetchMusicByIds(long[] ids, ResultCallback<List<Music>> callback);

    Cancelable fetchBillboardByIds(long[] ids, ResultCallback<List<BillboardInfo>> callback);

    Cancelable fetchTopSongLists(ResultCallback<List<PrileTraParams>> callback);

    Cancelable fetchArtistCategoryList(ResultCallback<KwList<ArtistCategoryInfo>> callback);

    Cancelable toggleCollectStatus(CollectStatusType type, long id, ResultCallback<CollectState> callback);

    Cancelable fetchLinkInfo(int linkType, ResultCallback<LinkInfo> callback);

    Cancelable fetchArtistListByType(ArtistTypeV2 type, String filter, int page, int pageSize, ResultCallback<KwList<ArtistInfo>> callback);

    /**
     * Takes a whole AlbumInfo, whereas fetchAlbumDetail and fetchAlbumInfo take only a long album
     * id.
     */
    Cancelable fetchAlbumInfoDetail(AlbumInfo album, ResultCallback<AlbumPlayState> callback);

    Cancelable fetchLyrics(String songId, ResultCallback<LyricsResult> callback);

    /**
     * Has the same signature as fetchTagNames: an int type in, a list of strings out.
     */
    Cancelable fetchTagList(int type, ResultCallback<List<String>> callback);

    Cancelable fetchRadioPage(int page, int pageSize, ResultCallback<List<RadioInfo>> callback);

    /**
     * Has the same signature as fetchSongListBrief.
     */
    Cancelable fetchSongListDetail(long id, ResultCallback<SongListInfo> callback);

    Cancelable fetchSongListByType(FetchSongListType type, int page, int pageSize, ResultCallback<KwList<SongListInfo>> callback);

    Cancelable fetchTagNames(int type, ResultCallback<List<String>> callback);

    Cancelable searchMusicByCriteria(String title, String artist, String album, int page, int pageSize, ResultCallback<KwList<Music>> callback);

    Cancelable fetchUserArtists(long userId, ResultCallback<List<ArtistInfo2>> callback);

    /**
     * Takes the FetchSongLitMusicType after page and pageSize, the same position the deprecated
     * fetchSongListMusicLegacy uses. The two differ only in the first argument: a SongListInfo
     * here and a long id there.
     */
    Cancelable fetchSongListMusicByType(SongListInfo songList, int page, int pageSize, FetchSongLitMusicType type, ResultCallback<KwList<Music>> callback);

    Cancelable fetchAllAlbums(ResultCallback<List<AlbumInfo>> callback);

    Cancelable searchArtistsByKeyword(String keyword, int page, int pageSize, ResultCallback<KwList<ArtistInfo>> callback);

    Cancelable fetchMusicDetail(long musicId, ResultCallback<Music> callback);

    Cancelable fetchRecommendedMusic(int page, int pageSize, ResultCallback<List<Music>> callback);

    /**
     * Each outer element of the result is itself a KwList of CategoryListInfo, so the result holds
     * groups rather than single entries.
     */
    Cancelable fetchCategoryListGroups(ResultCallback<List<KwList<CategoryListInfo>>> callback);

    Cancelable fetchHomePage(ResultCallback<HomePage> callback);

    Cancelable fetchAlbumInfo(long albumId, ResultCallback<AlbumInfo> callback);

    /**
     * Takes the whole ArtistInfo, whereas checkArtistFollowed identifies the artist by a String
     * id.
     */
    Cancelable setArtistFollowed(ArtistInfo artist, int type, ResultCallback<Boolean> callback);

    Cancelable fetchBillboardMusicList(int page, int pageSize, int type, ResultCallback<List<BillboardMusicItem>> callback);

    Cancelable fetchBannerText(int type, ResultCallback<String> callback);

    Cancelable fetchBillboardMusicPage(BillboardInfo billboard, int page, int pageSize, ResultCallback<KwList<Music>> callback);

    Cancelable fetchArtistProfile(long artistId, ResultCallback<ArtistInfo> callback);

    Cancelable fetchMusicChart(int type, ResultCallback<KwList<Music>> callback);

    @Deprecated
    Cancelable fetchSongListMusicLegacy(long id, int page, int pageSize, FetchSongLitMusicType type, ResultCallback<KwList<Music>> callback);

    Cancelable checkUserFollowed(String userId, int type, ResultCallback<Boolean> callback);

    Cancelable fetchSongListBrief(long id, ResultCallback<SongListInfo> callback);

    Cancelable fetchMusicList(int type, ResultCallback<List<Music>> callback);

    Cancelable fetchBanners(ResultCallback<List<BannerItem>> callback);

    /**
     * Takes a String userId followed by a long userId2, whereas fetchUserMusic and
     * fetchUserArtists take only a long userId.
     */
    Cancelable fetchUserProfile(String userId, long userId2, ResultCallback<UserProfile> callback);

    Cancelable fetchMusicByPage(int type, ResultCallback<KwList<Music>> callback);

    Cancelable fetchUserStatus(ResultCallback<VipInfo> callback);
}
