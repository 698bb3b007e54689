/*
 * Fetches song lists, either the recommended set or a tag search, telling the view it is loading
 * first, and maps each answer to a list or an error state. playSongList fetches a page of a song
 * list's songs, stamps their play source and hands them, with the list, to the view to play. Every
 * request goes through addRequest. Answers that arrive after the view is gone are dropped.
 */
package presenter;

import java.util.List;

import api.MusicApi;
import app.model2.RequestResult;
import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.SongListInfo;
import cn.zenrevik.open.base.FetchSongLitMusicType;
import cn.zenrevik.statistics.SourceType;
import contract.QualityViewHolder;

/**
 * Loads the recommended song lists, all of them or those of one tag, and plays a song list.
 */
public class RecommendPresenter extends BasePresenter<QualityViewHolder> {

    /**
     * The size used both for the tag search and for the songs fetched to play.
     */
    private static final int PAGE_SIZE = 100;

    public void requestAll() {
        onLoading();
        addRequest(MusicApi.fetchRecommendedSongLists(this::onSongLists));
    }

    public void requestByKey(String tag) {
        onLoading();
        // The tag is used as the search keyword, and only page 0 is asked for.
        addRequest(MusicApi.searchSongLists(tag, 0, PAGE_SIZE, this::onSongLists));
    }

    private void onLoading() {
        if (getView() != null) {
            getView().onLoading();
        }
    }

    private void onSongLists(RequestResult<KwList<SongListInfo>> result) {
        QualityViewHolder view = getView();
        if (view == null) {
            return;
        }
        KwList<SongListInfo> lists = result.getData();
        if (!result.isOk()) {
            view.onError(mapErrorCode(result.getCode()));
        } else if (lists == null || lists.getList() == null || lists.getList().isEmpty()) {
            view.onError(STATE_EMPTY);
        } else {
            view.onSuccess(lists.getList());
        }
    }

    /**
     * Fetches the song list's songs and plays them, marked as played from the given page path.
     */
    public void playSongList(SongListInfo songList, int start, SourceType sourceType) {
        // start is passed as the page number of the song list request, with 100 songs per page and
        // Filter.
        addRequest(MusicApi.fetchSongListMusic(songList.getId(), start, PAGE_SIZE, FetchSongLitMusicType.Filter,
                result -> {
                    QualityViewHolder view = getView();
                    if (view == null) {
                        return;
                    }
                    List<Music> musics = result.getData() == null ? null : result.getData().getList();
                    if (!result.isOk()) {
                        view.onError(mapErrorCode(result.getCode()));
                    } else if (musics == null || musics.isEmpty()) {
                        view.onError(STATE_EMPTY);
                    } else {
                        // With no source type, the path here is the empty string, whereas
                        // MusicListPresenter uses null.
                        String path = sourceType == null ? "" : sourceType.generatePath();
                        for (Music music : musics) {
                            music.psrc = path;
                        }
                        view.playMusicList(musics, songList);
                    }
                }));
    }
}
