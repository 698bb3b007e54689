/*
 * Two lyric download callbacks. One delivers a status with a primary and a secondary LyricLine and
 * a from-cache flag; the other delivers a status with a message.
 */
package app.player;

import cn.zenrevik.mod.lyric.LyricLine;
import cn.zenrevik.mod.lyric.LyricsDefine;
import app.listener.BaseListener;

public interface LyricDownloadListener extends BaseListener {
    void onLyricDownloadDone(LyricsDefine.DownloadStatus downloadStatus, LyricLine lyric, LyricLine secondLyric, boolean fromCache);

    void onLyricDownloadStatus(LyricsDefine.DownloadStatus downloadStatus, String message);
}
