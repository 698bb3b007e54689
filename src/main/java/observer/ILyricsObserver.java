package observer;

import app.listener.BaseListener;
import cn.zenrevik.mod.lyric.LyricsDefine;

/**
 * Told, under EventKeys.LYRIC_OBSERVER, how the cover picture of the current song is coming: BEGIN
 * with no url while it is looked for, SUCCESS with its url, FAILED when the song has none.
 */
public interface ILyricsObserver extends BaseListener {
    void onPicDownloaded(LyricsDefine.DownloadStatus status, String url);
}
