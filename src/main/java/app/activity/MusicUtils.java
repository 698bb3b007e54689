/*
 * Gathers static helpers around the current Music track and playlists: capability checks keyed on
 * musicType, favorite and vinyl-collect toggles, source-path tagging, deletion, and download with
 * a chosen quality. Many checks read the shared player through account.PlayerManager. The favorite
 * toggles go through isFavorite and the playlist manager, then show a toast, report statistics and
 * call logFavoriteChange. The code's own comments mark musicType 1 as vinyl and 3 as 5.1, and
 * several checks treat those two alike. The only state held here is the timestamp that throttles
 * cloud sync, and the tail of the class forwards alternative names to the helpers above.
 */
package app.activity;

import logging.Logger;
import logging.StatLogger;
import app.adapter.QualityItem;
import stats.StatisticsReporter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import user.UserIdProvider;
import cloud.CloudSyncManager;
import cn.zenrevik.application.App;
import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.base.bean.vinylquku.VinylAlbumInfo;
import cn.zenrevik.base.log.LogDef;
import cn.zenrevik.base.log.sevicelevel.bean.MusicOperationLog;
import cn.zenrevik.base.util.FileUtils;
import cn.zenrevik.base.util.NetworkUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccar.ui.dialog.ItemMatcher;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.lyric.LyricsDefine;
import cn.zenrevik.mod.lyric.LyricsLoader;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;
import cn.zenrevik.service.MainService;
import cn.zenrevik.statistics.SourceType;
import cn.zenrevik.ui.spectrum.SpectrumUtils;

import config.AppConfig;
import control.MusicPayUtils;
import prefs.PreferenceStore;
import db.ListTypeChecker;
import event.EventBus;
import feature.FeatureSwitch;
import userinfo.UserInfoHelper;
import vinyl.VinylCallback;
import vinyl.VinylManager;

import java.util.List;

public class MusicUtils {
    /**
     * Epoch millis of the last sync started by syncCloudThrottled. It is 0 until the first sync, so
     * the first call always syncs. It is static and unsynchronized, so concurrent callers can both
     * pass the check.
     */
    private static long lastCloudSyncTime = 0;

    /**
     * 判断当前歌曲是否可以试听
     *
     * @return true 可以试听，false 不可以试听
     */
    public static boolean isTrialAllowed() {
        // Audition is allowed only when the config switch is on and a track is playing whose type
        // is neither 1 (vinyl) nor 2; with no current track the result is false.
        Music mCurrentMusic = account.PlayerManager.getPlayer().getCurrentMusic();
        if (AppConfig.INSTANCE.isAuditionEnabled() && mCurrentMusic != null
                && mCurrentMusic.musicType != 1 && mCurrentMusic.musicType != 2) {
            return true;
        }
        return false;
    }

    /**
     * With the feature switch off no track gets an MV; with it on, a null track counts as allowed,
     * while vinyl, 5.1 and collected tracks are refused.
     */
    public static boolean canShowMv(Music music) {
        if (FeatureSwitch.isEnabled()) {
            if (music == null) return true;
            return music.musicType != 3 && music.musicType != 1 && !music.isCollectedMusic();
        }
        return false;
    }

    /**
     * A null track is allowed before the restricted-mode check runs; otherwise vinyl, 5.1 and
     * collected tracks cannot be downloaded.
     */
    public static boolean canDownload(Music music) {
        if (music == null) return true;
        if (isRestrictedMode()) return false;
        return music.musicType != 1 && music.musicType != 3 && !music.isCollectedMusic();
    }

    /**
     * A null track passes before the policy check; with the policy denied every non-null track is
     * refused, otherwise only vinyl and 5.1 tracks are.
     */
    public static boolean canSwitchQuality(Music music) {
        if (music == null) return true;
        if(!AppConfig.INSTANCE.isPolicyAllowed()){
            return false;
        }
        return music.musicType != 1 && music.musicType != 3;
    }

    /**
     * Unlike the can* checks, null gives false here; only vinyl and 5.1 types give true.
     */
    public static boolean isLargeFile(Music music) {
        if (music == null) return false;
        return music.getMusicType() == 1 || music.getMusicType() == 3;
    }

    /**
     * Builds a pipe-separated record of rid, name, artist, album, source type and psrc and logs it
     * as a stat; the appconfig switch defaults to true, so logging happens unless that switch was
     * stored as false.
     */
    public static void logFavoriteChange(Music music, int sourceType, boolean favorite) {
        if (!PreferenceStore.getBoolean("appconfig", "isIndividualLogShow", true)) {
            return;
        }

        if (music == null) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("RID:").append(music.musicRid);
        sb.append("|NA:").append(music.name);
        sb.append("|AR:").append(music.artist);
        sb.append("|AL:").append(music.album);
        sb.append("|SOURCE_TYPE:").append(sourceType);
        if (music.psrc != null) {
            sb.append("|PSRC:").append(music.psrc);
            music.getPlaySongPsrc();
        }
        // Unfavoring always logs RD_UNFAVOR_MUSIC; a favorite picks the local variant when the rid
        // is 0 or negative, the same test canFavorite uses for local songs.
        if (!favorite) {
            StatLogger.logStat(LogDef.LogType.RD_UNFAVOR_MUSIC.name(), sb.toString(), 0);
        } else {
            if (music.musicRid > 0) {
                StatLogger.logStat(LogDef.LogType.RD_FAVOR_MUSIC.name(), sb.toString(), 0);
            } else {
                StatLogger.logStat(LogDef.LogType.RD_FAVOR_MUSIC_LOCAL.name(), sb.toString(), 0);
            }
        }
    }

    /**
     * 判断是否支持收藏，只支持在线歌曲收藏，不支持本地歌曲收藏
     *
     * @param music 要判断的歌曲
     * @return true 可以收藏，false 不可以收藏
     */
    public static boolean canFavorite(Music music) {
        // Null counts as favorable; the chain then rejects 5.1, local (rid not above 0), collected
        // and VIP-paid-list tracks in that order, and the first match decides.
        if (music == null) return true;
        boolean ret = true;
        if (music.musicType == 3) {
            //51没有收藏
            ret = false;
        } else if (music.musicRid <= 0) {
            //本地歌曲没有收藏
            ret = false;
        } else if (music.isCollectedMusic()) {
            ret = false;
        } else if (SourceType.isVIPPaySongList(music.psrc)) {
            //付费歌单没有收藏
            ret = false;
        }

        return ret;
    }

    /**
     * 设置列表中歌曲的辅助路径
     */
    public static void setAuxTag(MusicList musicList, String path) {
        // Only auxTag is written; psrc keeps its value, and null entries are skipped.
        if (musicList == null) return;
        for (int i = 0; i < musicList.size(); i++) {
            Music music = musicList.get(i);
            if (music != null) {
                music.auxTag = path;
            }
        }
    }

    /**
     * 按来源设置列表中歌曲的辅助路径
     */
    public static void setSourceTypePath(MusicList musicList, SourceType sourceType) {
        // The path is the source type wrapped with its root, the same derivation that
        // setSourceTypeAll and setListSourceTypePath use.
        setAuxTag(musicList, SourceType.makeSourceTypeWithRoot(sourceType).generatePath());
    }

    public static void setSourceType(MusicList menuList, SourceType fromTracePath) {
        // Writes psrc only and leaves auxTag untouched.
        setSourceTypeAll(menuList, fromTracePath, false);
    }

    /**
     * 按来源设置列表中歌曲的来源路径，可同时设置辅助路径
     */
    public static void setSourceTypeAll(MusicList musicList, SourceType fromTracePath, boolean modifyAux) {
        if (musicList == null) return;
        // The path is generated once, and that same string is assigned to every non-null track.
        String path = SourceType.makeSourceTypeWithRoot(fromTracePath).generatePath();
        for (int i = 0; i < musicList.size(); i++) {
            Music music = musicList.get(i);
            if (music != null) {
                music.psrc = path;
                if (modifyAux) {
                    music.auxTag = path;
                }
            }
        }
    }

    /**
     * 设置歌曲的来源路径
     */
    public static void setListPath(List<Music> musicList, String path) {
        // Sets psrc only; auxTag stays unchanged.
        setPsrcForListWithAux(musicList, path, false);
    }

    /**
     * 按来源设置歌曲的来源路径，可同时设置辅助路径
     */
    public static void setListSourceTypePath(List<Music> musicList, SourceType fromTracePath, boolean modifyAux) {
        // A null list returns before any path is generated.
        if (musicList == null) return;
        String path = SourceType.makeSourceTypeWithRoot(fromTracePath).generatePath();
        setPsrcForListWithAux(musicList, path, modifyAux);
    }

    /**
     * 设置歌曲的来源路径，可同时设置辅助路径
     */
    public static void setPsrcForListWithAux(List<Music> musicList, String path, boolean modifyAux) {
        if (musicList == null) return;
        for (Music music : musicList) {
            if (music != null) {
                music.psrc = path;
                if (modifyAux) {
                    music.auxTag = path;
                }
            }
        }
    }

    /**
     * 添加到对应的最近播放列表
     *
     * @param music
     */
    public static void addToRecentPlay(Music music) {
        if (music == null) { return; }
        // Each type has its own recent list, chosen by the name passed; tracks of any type other
        // than 0, 1 or 3 are not recorded.
        if (music.musicType == 0) {
            account.PlayerManager.getPlaylistManager().addMusicToList("最近播放", music, 0);
        } else if (music.musicType == 1) {
            // 黑胶歌曲
            account.PlayerManager.getPlaylistManager().addMusicToList("黑胶最近播放", music, 0);
        } else if (music.musicType == 3) {
            account.PlayerManager.getPlaylistManager().addMusicToList("51最近播放", music, 0);
        }
    }

    /**
     * A null track counts as ordinary, so effects are allowed; only vinyl and 5.1 tracks turn them
     * off.
     */
    public static boolean canShowEffect(Music mCurrentMusic) {
        if (mCurrentMusic != null && (mCurrentMusic.musicType == 1 || mCurrentMusic.musicType == 3)) {
            return false;
        }
        return true;
    }

    /**
     * Same rule as canShowEffect: null is ordinary, and types 1 and 3 are not.
     */
    public static boolean canShowLyric(Music mCurrentMusic) {
        if (mCurrentMusic != null && (mCurrentMusic.musicType == 1 || mCurrentMusic.musicType == 3)) {
            return false;
        }
        return true;
    }

    /**
     * Result hook for deleteMusics: onConfirm runs after the deletion branch, and onCancel runs
     * for any other button.
     */
    public static interface ActionCallback {
        void onConfirm();

        void onCancel();
    }

    /**
     * 清空播放列表
     */
    public static void clearPrePlayList() {
        // With no current list nothing happens; otherwise the playing list is cleared by its name,
        // the lyric download status is reset and "-1" is stored as the pre-play source.
        MusicList playlist = account.PlayerManager.getPlayer().getCurrentList();
        if (playlist != null) {
            String listName = playlist.getName();
            account.PlayerManager.getPlaylistManager().clearPlaylist(listName);
            LyricsLoader.updateStatus(null, LyricsDefine.DownloadStatus.NONE);
            PreferenceStore.putString("appconfig", "key_pre_play_list_from", "-1", true);
        }
    }

    public static void syncCloudThrottled() {
        long cur = System.currentTimeMillis();
        // 10秒内只同步一次
        if (Math.abs(cur - lastCloudSyncTime) >= 10000) {
            lastCloudSyncTime = cur;
            CloudSyncManager.getInstance().syncAll();
            Logger.log("cloudSyc", "cloudSyc");

        }

    }

    public static boolean showTrialBlockDialog(Activity activity) {
        // An activity that is finishing or destroyed cannot host the dialog, so the method returns
        // false before any other check.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        // The tip appears only when the player state reports 1 and the current track is vinyl or
        // 5.1; true means the dialog was shown.
        if (PlayerStateManager.getInstance().getPlayerState().getState() == 1) {
            if (MusicUtils.isVinylOr51Music(account.PlayerManager.getPlayer().getCurrentMusic())) {
                DialogUtils.showConfirmDialog(activity, activity.getString(R.string.dialog_title),
                        activity.getString(R.string.dialog_5_1_cannot_effect_tip),
                        activity.getString(R.string.i_know), null);
                return true;
            }
        }

        return false;
    }

    /**
     * 判断歌曲是否已下载，仅判断是否在已下载列表中，不判断文件是否已损坏
     *
     * @param music
     * @return
     */
    public static boolean isDownloaded(Music music) {
        if (music != null) {
            // 未识别歌曲判定为已下载
            if (music.isUnidentified()) {
                return true;
            }
            // Membership is tested with contains on the download-finished list, so it depends on
            // Music equality; a missing list gives false.
            MusicList downloadedList = account.PlayerManager.getPlaylistManager().getMusicList(ListType.LIST_DOWNLOAD_FINISHED.getId());
            if (downloadedList != null) {
                return downloadedList.contains(music);
            }
        }
        return false;
    }

    /**
     * 歌曲是否收藏，并输出日志
     *
     * @param music
     * @return
     */
    public static boolean isFavorite(Music music) {
        if (music == null) {
            return false;
        }

        // Favorites are the entries of the list named 我喜欢听; a missing list leaves the index at -1
        // and so gives false.
        MusicList mylist = account.PlayerManager.getPlaylistManager().getMusicList("我喜欢听");
        int index = -1;
        if (mylist != null) {
            index = mylist.indexOf(music);
        }

        boolean isFavorite = (index != -1);

        // Every call logs the list size (or "null"), the result, the name and the rid;
        // checkFavorite does the same lookup without this log.
        Logger.log("MusicListUtils", StringUtils.format(
                "listSize:%s isFavorite:%s Name:%s Rid:%s",
                mylist == null ? "null" : mylist.size(),
                isFavorite,
                music.name,
                music.musicRid

        ));
        return isFavorite;
    }


    /**
     * 歌曲是否收藏
     *
     * @param music
     * @return
     */
    public static boolean checkFavorite(Music music) {
        if (music == null) {
            return false;
        }

        MusicList myList = account.PlayerManager.getPlaylistManager().getMusicList("我喜欢听");
        int index = -1;
        if (myList != null) {
            index = myList.indexOf(music);
        }

        boolean isFavorite = (index != -1);
        return isFavorite;
    }

    /**
     * 是否为黑胶或5.1歌曲
     *
     * @param music
     * @return
     */
    public static boolean isVinylOr51Music(Music music) {
        if (music == null) {
            return false;
        }
        // Null gives false, unlike the can* checks above.
        return music.musicType == 3 || music.musicType == 1;
    }

    /**
     * Returns false, so canDownload's restricted check never refuses a track.
     */
    public static boolean isRestrictedMode() {
        return false;
    }


    /**
     * Shows a confirm dialog and deletes only from its click handler; a null context logs an error
     * and returns with no dialog and no callback.
     */
    public static void deleteMusics(final Context context, MusicList musicList, final List<Music> musics, final ActionCallback callback) {
        if (context == null) {
            Logger.error("AppLog", "delete music fail, context is null");
            return;
        }
        final MusicList m = musicList;
        DialogUtils.showTextButtonsDialog(context, context.getString(R.string.dialog_title),
                context.getString(R.string.del_music_msg),
                context.getString(R.string.delete_music),
                context.getString(R.string.cancle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name and type come from the list captured when the dialog was built,
                        // and the dialog is dismissed before any deletion runs.
                        String listName = m.getName();
                        ListType listtype = m.getListType();
                        dialog.dismiss();
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // For download lists the local files are deleted and the download
                            // records dropped; for any other list the tracks are only removed from
                            // the named playlist.
                            if (ListTypeChecker.isDownloadList(listtype)) {
                                account.PlayerManager.getLocalManager().deleteMusics(musics);
                                MainService.getDownloadProxy().removeDownloads(musics);
                            } else {
                                account.PlayerManager.getPlaylistManager().removeMusics(listName, musics);
                            }
                            if (callback != null) {
                                callback.onConfirm();
                            }
                        } else {
                            if (callback != null) {
                                callback.onCancel();
                            }
                        }
                    }
                });
    }

    /**
     * <pre>
     *     选择下载音质,并判定是否登陆。
     *     登陆就保存，没有登陆不保存。
     * </pre>
     */

    public static void downloadMusic(Context context, final Music music) {
        // Network and free space are checked before the context, so these toasts appear even when
        // the context is null; their strings come from the application.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.postToastForced(App.getApplication().getString(R.string.network_no_available));
            return;
        }

        if (!FileUtils.hasFreeSpace()) {
            ToastUtil.postToastForced(App.getApplication().getString(R.string.no_space_tip));
            return;
        }

        if (context == null) {
            return;
        }

        // The matcher runs when the user picks a quality row and returns true for every item, null
        // included.
        DialogUtils.showMusicGateDialog(context, music, new ItemMatcher<QualityItem>() {

            @Override
            public boolean matches(QualityItem item, int position) {
                if (item == null) {
                    Log.d("applog", "downloadMusic onItemClick null");
                    return true;
                }
                // Sort order 10001 downloads without choosing a quality; other rows map
                // item.quality to a MusicQuality by ordinal, so that value must be within the
                // range of values().
                if (item.sortOrder == 10001) {
                    account.PlayerManager.getDownloader().download(music);
                } else {
                    MusicQuality quality = MusicQuality.values()[item.quality];
                    Log.d("applog", "down quality:" + quality.toString());
                    account.PlayerManager.getQualityManager().downloadWithQuality(music, quality, true);
                }
                // The choice is saved as the sort order only for logged-in users, as the doc
                // comment above says.
                if (UserInfoHelper.isLoggedIn()) {
                    PreferenceStore.putInt("", "new_music_quality_when_download",
                            item.sortOrder, false);
                    Logger.log("applog", "set dwn quality:" + item.sortOrder);
                }
                return true;
            }
        });
    }

    /**
     * Returns -100 when the user is not logged in, after posting a task that shows the login
     * dialog on the active MainActivity if there is one; vinyl tracks go to toggleVinylCollect,
     * which returns 0 before its result arrives.
     */
    public static int toggleFavorite(Music music, int sourceType) {
        if (!UserInfoHelper.isLoggedIn()) {
            EventBus.getInstance().post(new EventBus.Task() {
                @Override
                public void call() {
                    MainActivity mainActivity = MainActivity.getActiveInstance();
                    if (mainActivity != null) {
                        DialogUtils.showLoginDialog(mainActivity);
                    }
                }
            });
            return -100;
        }
        if (music.musicType == 1) {
            return toggleVinylCollect(music);
        }

        if (!isFavorite(music)) {
            int ret = account.PlayerManager.getPlaylistManager().addMusicToList(
                    "我喜欢听", music, 0);
            // When adding, -1 and -2 are failures (-2 shows the list-full toast) and are returned
            // as they are; any other value counts as success and returns 0 after the toast, the
            // Like report and the favorite log.
            if (-1 == ret) {
                ToastUtil.postToastForced(App.getInstance().getString(R.string.favorite_fail_tips));
            } else if (-2 != ret) {
                ToastUtil.postToastForced(App.getInstance().getString(R.string.favorite_success_tips));
                StatisticsReporter.reportOperation(MusicOperationLog.OperationType.Like, music, null, -1);
                logFavoriteChange(music, sourceType, true);
                return 0;
            } else {
                ToastUtil.postToastForced("收藏失败，列表已达到上限");
            }
            return ret;
        }
        // Removal counts as success only when exactly 1 is returned. toggleFavoriteStrict
        // accepts any positive value.
        if (1 == account.PlayerManager.getPlaylistManager()
                .removeFromList("我喜欢听", music)) {
            ToastUtil.postToastForced(App.getInstance().getString(R.string.unfavorite_success_tips));
            StatisticsReporter.reportOperation(MusicOperationLog.OperationType.UnLike, music, null, -1);
            logFavoriteChange(music, sourceType, false);
            return 0;

        } else {
            // Any removal result other than exactly 1 returns -1 after the failure toast.
            ToastUtil.postToastForced(App.getInstance().getString(R.string.unfavorite_fail_tips));
            return -1;
        }
    }

    public static int toggleFavoriteStrict(Music music, int sourceType) {
        // Unlike toggleFavorite, a track that canFavorite rejects returns -1 with no toast and no
        // login prompt; a null track passes this check.
        if (!canFavorite(music)) {
            return -1;
        }

        if (!UserInfoHelper.isLoggedIn()) {
            EventBus.getInstance().post(new EventBus.Task() {
                @Override
                public void call() {
                    MainActivity mainActivity = MainActivity.getActiveInstance();
                    if (mainActivity != null) {
                        DialogUtils.showLoginDialog(mainActivity);
                    }
                }
            });
            return -100;
        }
        if (music.musicType == 1) {
            return toggleVinylCollect(music);
        }

        if (!isFavorite(music)) {

            int ret = account.PlayerManager.getPlaylistManager().addMusicToList(
                    "我喜欢听", music, 0);
            if (-1 == ret) {
                ToastUtil.postToastForced(App.getInstance().getString(R.string.favorite_fail_tips));
            } else if (-2 != ret) {
                ToastUtil.postToastForced(App.getInstance().getString(R.string.favorite_success_tips));
                StatisticsReporter.reportOperation(MusicOperationLog.OperationType.Like, music, null, -1);
                logFavoriteChange(music, sourceType, true);
                return 0;
            } else {
                ToastUtil.postToastForced("收藏失败，列表已达到上限");
            }
            return ret;
        }
        if (account.PlayerManager.getPlaylistManager()
                .removeFromList("我喜欢听", music) > 0) {
            ToastUtil.postToastForced(App.getInstance().getString(R.string.unfavorite_success_tips));
            StatisticsReporter.reportOperation(MusicOperationLog.OperationType.UnLike, music, null, -1);
            logFavoriteChange(music, sourceType, false);
            return 0;

        } else {
            ToastUtil.postToastForced(App.getInstance().getString(R.string.unfavorite_fail_tips));
            return -1;
        }
    }

    /**
     * Builds the collect request from the user id and the track's artist and album fields, with
     * type "0" for pay flag 0 and "1" otherwise. The outcome reaches the user only as a toast from
     * the callback, so 0 here means only that the request was issued.
     */
    private static int toggleVinylCollect(Music music) {
        if (music == null) return -101;

        VinylAlbumInfo info = new VinylAlbumInfo();
        info.setUserId(UserIdProvider.INSTANCE.getUserId());
        info.setArtist(music.artist);
        info.setAlbum(music.album);
        info.setAlbumId(music.albumId);
        info.setType(music.getPayFlag() == 0 ? "0" : "1");

        VinylManager.getInstance().toggleCollect(info, new VinylCallback() {
            @Override
            public void onResult(int code) {
                // Codes 3 and 5 share the collected toast and codes 4 and 6 the uncollected one;
                // codes not listed show nothing.
                switch (code) {
                    case 1:
                        ToastUtil.postToastForced(App.getApplication().getString(R.string.login_tip_dialog1));
                        break;
                    case 2:
                        ToastUtil.postToastForced(App.getApplication().getString(R.string.network_no_available));
                        break;
                    case 3:
                    case 5:
                        ToastUtil.postToastForced(App.getApplication().getString(R.string.collect_vinyl_success));
                        break;
                    case 4:
                    case 6:
                        ToastUtil.postToastForced(App.getApplication().getString(R.string.uncollect_vinyl_success));
                        break;
                    case 7:
                        ToastUtil.postToastForced(App.getApplication().getString(R.string.vinyl_fav_fail));
                        break;
                    default:
                        break;
                }
            }
        });
        return 0;
    }

    // Callers also use these names for the checks and helpers above.

    public static boolean isOnlineFavorable(Music music) {
        return canFavorite(music);
    }

    public static int setFavorite(Music music, int sourceType) {
        return toggleFavorite(music, sourceType);
    }

    public static boolean isUnrestricted(Music music) {
        return canDownload(music);
    }

    public static boolean isSpecialSource(Music music) {
        return isVinylOr51Music(music);
    }

    /**
     * Same test as isSpecialSource: the track is vinyl or 5.1.
     */
    public static boolean isLosslessSource(Music music) {
        return isVinylOr51Music(music);
    }

    public static void download(Context context, Music music) {
        downloadMusic(context, music);
    }

    public static void setSourceTypeAndPath(MusicList musicList, SourceType sourceType, boolean modifyAux) {
        setSourceTypeAll(musicList, sourceType, modifyAux);
    }

    public static void setSourceType(List<Music> musicList, SourceType sourceType, boolean modifyAux) {
        setListSourceTypePath(musicList, sourceType, modifyAux);
    }

    public static void attachSourceType(List<Music> musicList, SourceType sourceType, boolean modifyAux) {
        setListSourceTypePath(musicList, sourceType, modifyAux);
    }

    public static void applySourceType(List<Music> musicList, SourceType sourceType, boolean modifyAux) {
        setListSourceTypePath(musicList, sourceType, modifyAux);
    }

    /** The collection page syncs the cloud lists as the local pages do. */
    public static void prepareCollection() {
        syncCloudThrottled();
    }

    /** On while a spectrum style is selected. */
    public static boolean isSpectrumMode() {
        return SpectrumUtils.isFFTEnabled();
    }

    public static int resolveQuality(Music music, boolean checkRight, boolean checkResource) {
        // Passes both check flags straight to MusicPayUtils and returns its quality.
        return MusicPayUtils.getPlayQuality(music, checkRight, checkResource);
    }
}
