/*
 * Finishes PLAY, TYPE_2496 and TYPE_51VOICE downloads with the base path rules but its own
 * completion step. It rejects empty paths, then either encrypts the temp file into the save path
 * or picks a copy-based move, a direct move or a copy. On success it tags the file with track
 * info, runs onAfterSuccess and registers the file in the media store.
 */
package download.strategy;

import android.text.TextUtils;

import audio.settings.EncryptKeyParams;
import logging.Logger;
import cn.zenrevik.p2p.EKeyUtil;
import cn.zenrevik.unkeep.service.downloader.DownloadCache;
import download.DownloadTask;

public class PlayDownloadStrategy extends BaseDownloadStrategy {

    @Override
    public String getCachePath(DownloadTask task) {
        return super.getCachePath(task);
    }

    @Override
    public String getTempPath(DownloadTask task) {
        return super.getTempPath(task);
    }

    @Override
    public boolean finishDownload(DownloadTask task) {
        boolean re = false;
        String tempPath = task.tempPath;
        String savePath = task.savePath;
        // Returns false before touching any file when either path is missing, so neither the hook
        // nor the media store step runs.
        if (TextUtils.isEmpty(tempPath) || TextUtils.isEmpty(savePath)) {
            Logger.error("PlayMusicStrategy", "playProcess -> onSuccess - > path null");
            return re;
        }
        if (needsKwmEncryption(task)) {
            Logger.info("PlayMusicStrategy", "playProcess -> onSuccess - >needEncryptKwm");
            String encryptFormat = EKeyUtil.getEncryptFormat(task.bitrate, task.fileFormat);
            EncryptKeyParams akey = new EncryptKeyParams();
            if (task.encryptInfo != null && task.encryptInfo.getKeyParams() != null) {
                akey = task.encryptInfo.getKeyParams();
            }
            re = DownloadCache.encryptTempFile2SavePath(tempPath, savePath, akey, encryptFormat, task.music, task.bitrate);
            DownloadCache.deleteTempFile(tempPath);
        } else {
            // needsCopyMove is checked first, so a temp path that also qualifies for a direct move
            // still takes the copy-based move; the final copy branch covers paths that neither
            // check accepts.
            if (DownloadCache.needsCopyMove(task.tempPath)) {
                Logger.info("PlayMusicStrategy", "playProcess -> onSuccess - > moveTempFile2SavePathByCopy");
                re = DownloadCache.moveTempFile2SavePathByCopy(task.tempPath, task.savePath);
            } else if (DownloadCache.canMoveDirectly(task.tempPath)) {
                Logger.info("PlayMusicStrategy", "playProcess -> onSuccess - > moveTempFile2SavePath");
                re = DownloadCache.moveTempFile2SavePath(task.tempPath, task.savePath);
            } else {
                Logger.info("PlayMusicStrategy", "playProcess -> onSuccess - > copyTempFile2SavePath");
                re = DownloadCache.copyTempFile2SavePath(task.tempPath, task.savePath);
            }
            if (re) {
                Logger.info("PlayMusicStrategy", "playProcess -> onSuccess - > copyTempFile2SavePath savepath:" + task.savePath);
                DownloadCache.attachMusicInfo(task.savePath, task.music);
            }
        }
        // onAfterSuccess comes before saveToMediaStore, so any work a subclass does in the hook
        // finishes before the file is registered.
        if (re) {
            onAfterSuccess(task);
            saveToMediaStore(task);
        }
        return re;
    }

}
