package download;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.mod.download.DownloadState;

/**
 * One song download as the download lists and observers see it: the song, its state and how far
 * it has come (0 to 1).
 */
public class DownloadStateInfo {
    public Music music;
    public DownloadState state = DownloadState.Waiting;
    public float progress;
}
