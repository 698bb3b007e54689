package presenter;

import api.MusicApi;
import app.model2.RequestResult;
import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.statistics.SourceType;
import contract.AlbumDetailView;

/**
 * Loads an album's songs page by page for AlbumDetailView.
 */
public class AlbumDetailPresenter extends BasePresenter<AlbumDetailView> {

    public void loadAlbumMusic(AlbumInfo album, int page, int pageSize) {
        addRequest(MusicApi.fetchAlbumMusic(album, page, pageSize, result -> onAlbumMusic(page, result)));
    }

    /**
     * An empty first page is the empty state; an empty later page is delivered, so the view
     * learns that the list has ended.
     */
    private void onAlbumMusic(int page, RequestResult<KwList<Music>> result) {
        AlbumDetailView view = getView();
        if (view == null) {
            return;
        }
        if (!result.isOk()) {
            view.onLoadError(mapErrorCode(result.getCode()));
        } else if (result.getData() == null || (page == 0 && result.getData().getList().isEmpty())) {
            view.onLoadError(STATE_EMPTY);
        } else {
            view.onLoadSuccess(result.getData());
        }
    }

    /**
     * Marks the song as played from the given page path.
     */
    public void bindSourceType(Music music, SourceType sourceType) {
        if (music != null && sourceType != null) {
            music.psrc = sourceType.generatePath();
        }
    }
}
