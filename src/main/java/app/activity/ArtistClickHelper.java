/*
 * Sends the user from an artist tap to that artist's page. For a multi-artist track or an album,
 * it first asks the backend for the artist list. A tap on the playing track uses its single artist
 * id directly, or opens a picker fed from a list cached by track rid. An album tap fetches by
 * album id and reuses the same two cache fields, so the cache holds whichever id was fetched last.
 * loadingRid marks the one request in flight: it blocks a repeat request for the same id and lets
 * album results for an older id be dropped.
 */
package app.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.bean.quku.ArtistInfo;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.kwmusiccar.ui.dialog.MultiArtistDialog;
import cn.zenrevik.kwmusiccar.ui.fragment.ArtistMusicFragment;

import account.PlayerManager;
import app.activity.ToastUtil;
import logging.Logger;
import app.playback.state.ArtistInfo2;
import app.model2.RequestResult;
import api.MusicApi;
import navigation.BundleUtils;
import navigation.NavManager;

import java.util.List;

public class ArtistClickHelper {

    private final Fragment fragment;
    /**
     * Id the cached multiArtistList belongs to: a track rid after fetchMultiArtistList, an album
     * id after fetchMultiArtistListById.
     */
    private long multiArtistMusicId;
    private List<ArtistInfo2> multiArtistList;
    /**
     * Artist id of the last clicked album, opened instead when the album artist request fails; 0
     * means none.
     */
    private long pendingAlbumId = 0L;
    /**
     * Id of the request in flight, 0 when idle. Only one id is tracked, so a new album fetch makes
     * any earlier album result stale.
     */
    private long loadingRid = 0L;

    public ArtistClickHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    public void onClick() {
        Music music = PlayerManager.getMusicPlayer().getNowPlayingMusic();
        if (music == null) {
            Logger.warn("ArtistClickHelper", "onClick music is null !");
            return;
        }
        if (music.isArtistMultiple()) {
            checkMultiArtists();
        } else {
            goToArtistPage(music.artistId);
        }
    }

    private void checkMultiArtists() {
        Music music = PlayerManager.getMusicPlayer().getNowPlayingMusic();
        if (music == null) {
            Logger.warn("ArtistClickHelper", "checkMultiArtists nowPlayingMusic is null !");
            return;
        }
        long rid = music.musicRid;
        // Reuse the cached artist list when it belongs to the current track
        if (rid == multiArtistMusicId && multiArtistList != null) {
            showMultiArtistsDialog();
        } else {
            fetchMultiArtistList();
        }
    }

    public void onAlbumClick(AlbumInfo info) {
        if (info == null) {
            Logger.warn("ArtistClickHelper", "onAlbumClick info is null !");
            return;
        }
        // Stored before the fetch so a failed request can still navigate, e.g. an album whose
        // artist id is 42 opens artist 42 on error.
        pendingAlbumId = info.getArtistId();
        resolveAlbumArtists(info.getAlbumId());
    }

    private void resolveAlbumArtists(long albumId) {
        // Clearing loadingRid on a cache hit also means any album request still in flight is
        // dropped when it returns, since its id no longer matches.
        if (albumId == multiArtistMusicId && multiArtistList != null) {
            loadingRid = 0L;
            handleArtistsDialog(albumId);
        } else {
            fetchMultiArtistListById(albumId);
        }
    }

    private void fetchMultiArtistList() {
        Music music = PlayerManager.getMusicPlayer().getNowPlayingMusic();
        if (music == null) {
            Logger.warn("ArtistClickHelper", "fetchMultiArtistList nowPlayingMusic is null !");
            return;
        }
        long rid = music.musicRid;
        // Ignores repeat taps while this rid is pending; onMultiArtistsFetched resets loadingRid
        // whatever the outcome.
        if (loadingRid == rid) {
            Logger.info("ArtistClickHelper", "fetchMultiArtistList Rid is loading !");
            return;
        }
        loadingRid = rid;
        // rid is captured so the list is cached under the track it was requested for, even if
        // playback has moved on.
        MusicApi.fetchMusicArtists(rid, (RequestResult<List<ArtistInfo2>> result) ->
                onMultiArtistsFetched(rid, result));
    }

    private void fetchMultiArtistListById(long id) {
        if (loadingRid == id) {
            Logger.warn("ArtistClickHelper", "fetchMultiArtistListById Rid is loading !");
            return;
        }
        loadingRid = id;
        MusicApi.fetchAlbumArtists(id, (RequestResult<List<ArtistInfo2>> result) ->
                onMultiArtistsFetchedById(id, result));
    }

    /**
     * Track results are not checked for staleness here; showMultiArtistsDialog refuses a list
     * whose rid no longer matches the playing track. A failure shows the server message only while
     * the fragment has a context.
     */
    private void onMultiArtistsFetched(long rid, RequestResult<List<ArtistInfo2>> result) {
        loadingRid = 0L;
        if (result.isOk()) {
            multiArtistMusicId = rid;
            multiArtistList = result.getData();
            showMultiArtistsDialog();
        } else {
            Context context = getContext();
            if (context != null) {
                ToastUtil.show(result.getMessage());
            }
        }
    }

    private void onMultiArtistsFetchedById(long id, RequestResult<List<ArtistInfo2>> result) {
        // Drops a reply whose id is no longer the one in flight. For example, album 7 is
        // requested, then album 9: when 7's reply arrives, loadingRid is 9, so it is ignored.
        if (loadingRid != id) {
            Logger.info("ArtistClickHelper", "onMultiArtistsFetchedById result for older id : " + id);
            return;
        }
        loadingRid = 0L;
        if (result.isOk()) {
            multiArtistMusicId = id;
            multiArtistList = (List<ArtistInfo2>) result.getData();
            handleArtistsDialog(id);
        } else {
            // With no context nothing is shown. Otherwise the album's own artist is opened if
            // known, and only without one does the error message appear.
            Context context = getContext();
            if (context == null) {
                Logger.warn("ArtistClickHelper", "fetchMultiArtistListById getContext is null !");
            } else if (pendingAlbumId != 0) {
                // Fall back to the artist known from the album itself
                goToArtistPage(pendingAlbumId);
            } else {
                ToastUtil.show(result.getMessage());
            }
        }
    }

    /**
     * Returns null after logging when no fragment was given; otherwise whatever the fragment
     * reports, which is null once it is detached.
     */
    private Context getContext() {
        Fragment fragment1 = this.fragment;
        if (fragment1 == null) {
            Logger.warn("ArtistClickHelper", "getContext fragment info is null !");
            return null;
        }
        return fragment1.getContext();
    }

    private View getView() {
        Fragment fragment1 = this.fragment;
        if (fragment1 == null) {
            Logger.warn("ArtistClickHelper", "getView fragment is null !");
            return null;
        }
        return fragment1.getView();
    }

    /**
     * Rejects id 0 and does nothing while the fragment has no view. The view is only checked; the
     * page itself opens through NavManager with an ArtistInfo holding the id as a string under the
     * key artistInfo.
     */
    private void goToArtistPage(long artistId) {
        if (artistId == 0) {
            Logger.warn("ArtistClickHelper", "goToArtistPage artistId == 0 !");
            return;
        }
        View view = getView();
        if (view == null) {
            Logger.warn("ArtistClickHelper", "goToArtistPage view is null !");
            return;
        }
        BaseQukuItem artistInfo = new ArtistInfo();
        artistInfo.setId(String.valueOf(artistId));
        Bundle args = BundleUtils.newBuilder()
                .put("artistInfo", artistInfo)
                .build();
        NavManager.navigateToFragmentWithArgs(ArtistMusicFragment.class, args);
    }

    /**
     * Chooses the album path by list size: two or more artists open the picker, exactly one
     * navigates directly, and an empty or absent list is only logged.
     */
    private void handleArtistsDialog(long albumId) {
        if (multiArtistList == null || multiArtistList.isEmpty()) {
            Logger.warn("ArtistClickHelper", "handleArtistsDialog list is null !");
        } else if (multiArtistList.size() > 1) {
            showMultiArtistsDialogForAlbum(albumId);
        } else {
            goToArtistPage(multiArtistList.get(0).getArtistId());
        }
    }

    private void onArtistItemClick(ArtistInfo2 item) {
        goToArtistPage(item.getArtistId());
    }

    private void onAlbumArtistItemClick(ArtistInfo2 item) {
        goToArtistPage(item.getArtistId());
    }

    /**
     * Shows the picker only if the list belongs to the track still playing; if the track changed
     * during the request, nothing appears. An empty list gives a retry toast instead.
     */
    private void showMultiArtistsDialog() {
        Music music = PlayerManager.getMusicPlayer().getNowPlayingMusic();
        if (music == null) {
            Logger.warn("ArtistClickHelper", "showMultiArtistsDialog nowPlayingMusic is null !");
            return;
        }
        if (music.musicRid != multiArtistMusicId) {
            Logger.warn("ArtistClickHelper", "showMultiArtistsDialog rid is diff !");
            return;
        }
        if (multiArtistList == null || multiArtistList.isEmpty()) {
            Logger.warn("ArtistClickHelper", "showMultiArtistsDialog artistList is null !");
            ToastUtil.show("未获取到歌手信息, 请稍后重试");
            return;
        }

        Context context = getContext();
        if (context == null) {
            Logger.warn("ArtistClickHelper", "showMultiArtistsDialog context is null !");
            return;
        }

        MultiArtistDialog dialog = new MultiArtistDialog(context, fragment);
        dialog.setArtists(multiArtistList);
        dialog.setArtistCallback(this::onArtistItemClick);
        dialog.show();
    }

    private void showMultiArtistsDialogForAlbum(long albumId) {
        // Skips the dialog if the cache has since been replaced by a track rid or another album.
        if (albumId != multiArtistMusicId) {
            Logger.info("ArtistClickHelper", "showMultiArtistsDialogForAlbum not same albumId : " + albumId + "multiArtistMusicId : " + multiArtistMusicId);
        } else if (multiArtistList == null || multiArtistList.isEmpty()) {
            Logger.warn("ArtistClickHelper", "showMultiArtistsDialogForAlbum artistList is null !");
            ToastUtil.show("未获取到歌手信息, 请稍后重试");
        } else {
            Context context = getContext();
            if (context == null) {
                Logger.warn("ArtistClickHelper", "showMultiArtistsDialogForAlbum context is null !");
                return;
            }

            MultiArtistDialog dialog = new MultiArtistDialog(context, fragment);
            dialog.setArtists(multiArtistList);
            dialog.setArtistCallback(this::onAlbumArtistItemClick);
            dialog.show();
        }
    }
}
