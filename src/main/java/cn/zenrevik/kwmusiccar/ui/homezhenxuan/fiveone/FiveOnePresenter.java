/*
 * Loads a page of albums and the track list of one chosen album through FiveOneService, then hands
 * the results to the attached FiveOneView. Album results are filtered down to FiveOneAlbumInfo
 * entries whose category matches the substitution text. Track results are stamped with the
 * caller's uniqueId before display. Each request's Cancelable handle is kept in a field so a newer
 * track request, or onDestroy, can cancel it. Every call into the view first checks getView() for
 * null, because a response may arrive after the view has gone.
 */
package cn.zenrevik.kwmusiccar.ui.homezhenxuan.fiveone;

import presenter.BasePresenter;

import app.model2.RequestResult;

import service.FiveOneService;

import task.Cancelable;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.bean.quku.FiveOneAlbumInfo;

import java.util.ArrayList;
import java.util.List;

class FiveOnePresenter extends BasePresenter<FiveOneView> {

    private Cancelable albumsCall;
    private Cancelable musicsCall;

    /**
     * Only a non-empty album list is filtered; an empty page goes to onLoadFailed(3) and the view
     * is never given a list. The filtered list may still end up empty, and it is shown as is.
     */
    private void filterSelectedAlbums(RequestResult<KwList<AlbumInfo>> result) {
        KwList<AlbumInfo> list = result.getData();
        if (list.getCount() == 0) {
            onLoadFailed(3);
            return;
        }
        String substitutionText = "精选";
        // Splitting on a literal pipe lets the text hold several categories; "精选" has no pipe, so
        // the array has one entry and only that exact category (after trimming) passes.
        String[] substitution = substitutionText.split("\\|");
        final List<AlbumInfo> filterList = new ArrayList<>();
        for (AlbumInfo album : list.getList()) {
            // Entries that are plain AlbumInfo have no category and are dropped, not shown.
            if (!(album instanceof FiveOneAlbumInfo)) {
                continue;
            }
            FiveOneAlbumInfo info = (FiveOneAlbumInfo) album;
            String text = info.getCategory().trim();
            for (String sub : substitution) {
                if (sub.trim().equals(text)) {
                    filterList.add(album);
                }
            }
        }
        // The filtered albums replace the list inside the same KwList, so its other fields go to
        // the view unchanged.
        list.setList(filterList);
        showAlbums(list);
    }

    private void onMusicsLoaded(RequestResult<KwList<Music>> result, final AlbumInfo album, final String uniqueId) {
        KwList<Music> list = result.getData();
        // An empty track list is reported to the view as error code 3 instead of showing an empty
        // list.
        if (list.size() == 0) {
            if (getView() != null) {
                getView().showError(3);
            }
            return;
        }
        List<Music> filterList = new ArrayList<>();
        List<Music> musics = list.getList();
        for (int i = 0; i < musics.size(); i++) {
            Music music = musics.get(i);
            // Each track is tagged with the caller's uniqueId in both psrc and auxTag, so tracks
            // from this album can be told apart by where they came from.
            music.psrc = uniqueId;
            music.auxTag = uniqueId;
            filterList.add(music);
        }
        list.setList(filterList);
        if (getView() != null) {
            getView().showMusics(list, album);
        }
    }

    private void onAlbumsLoaded(RequestResult result) {
        // A code of 0 marks success here, whereas track results use isOk(). A failure code is
        // passed to onLoadFailed as is, without the toErrorCode mapping.
        if (result.getCode() == 0) {
            filterSelectedAlbums(result);
        } else {
            onLoadFailed(result.getCode());
        }
    }

    private void onMusicsResult(final AlbumInfo album, final String uniqueId, RequestResult result) {
        if (result.isOk()) {
            onMusicsLoaded(result, album, uniqueId);
        } else {// 歌曲列表加载失败 提示请求错误
            if (getView() != null) {
                // The request code is mapped through toErrorCode before it reaches the view.
                int code = BasePresenter.toErrorCode(result.getCode());
                getView().showError(code);
            }
        }
    }

    public void loadAlbums(int page, int pageSize) {
        // Runs the base presenter's load-start handling before the request. The handle is kept
        // only so onDestroy can cancel it.
        super.onLoadStart();
        albumsCall = FiveOneService.requestAlbums(page, pageSize, result -> onAlbumsLoaded(result));
    }

    public void loadMusics(final AlbumInfo album, final String uniqueId) {
        // Any track request still outstanding is cancelled first, so results for an earlier album
        // should not overwrite the newer one.
        if (musicsCall != null) {
            musicsCall.cancel();
        }
        musicsCall = FiveOneService.requestAlbumMusics(album, result -> onMusicsResult(album, uniqueId, result));
    }

    protected void showAlbums(KwList<AlbumInfo> list) {
        if (getView() != null) {
            getView().showAlbums(list);
        }
    }

    @Override
    public void onDestroy() {
        // Both outstanding requests are cancelled and cleared so their callbacks do not act on a
        // destroyed presenter.
        super.onDestroy();
        if (albumsCall != null) {
            albumsCall.cancel();
            albumsCall = null;
        }
        if (musicsCall != null) {
            musicsCall.cancel();
            musicsCall = null;
        }
    }
}
