/*
 * Cache callbacks: start and completion each carry a DownloadStateInfo, progress an int, and the
 * final result a Music with a code and message.
 */
package app.player;

import cn.zenrevik.base.bean.Music;
import app.listener.BaseListener;
import download.DownloadStateInfo;

public interface MusicCacheListener extends BaseListener {
    void onCacheComplete(DownloadStateInfo downloadStateInfo);

    void onCacheProgress(int progress);

    void onCacheResult(Music music, int code, String message);

    void onCacheStart(DownloadStateInfo downloadStateInfo);
}
