/*
 * A no-op LyricDownloadListener: both download callbacks ignore their arguments, so a subclass
 * overrides only the lyric result or status event it needs.
 */
package app.player.event;

import cn.zenrevik.mod.lyric.LyricLine;
import cn.zenrevik.mod.lyric.LyricsDefine;

import app.player.LyricDownloadListener;

public class EmptyLyricsListener implements LyricDownloadListener
{

    @Override
    public void onLyricDownloadDone(LyricsDefine.DownloadStatus aStatus,
            LyricLine aLyricLine, LyricLine aLyricLineD, boolean isOnline) {}

    @Override
    public void onLyricDownloadStatus(LyricsDefine.DownloadStatus status, String content) {}

}
