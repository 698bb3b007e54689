package download;

import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.service.DownloadProxy;

/**
 * Names of parts of download file names.
 */
public final class DownloadNaming {

    private DownloadNaming() {
    }

    /**
     * The tag that stands for the bitrate in the names of files kept by quality: the quality's code,
     * with the download type after it for other than play files ("ar501", "ar501_song").
     */
    public static String getQualityTag(MusicQuality quality, DownloadProxy.DownType type) {
        String code = quality.getCode();
        if (type == null || type == DownloadProxy.DownType.PLAY || type == DownloadProxy.DownType.PREFETCH) {
            return code;
        }
        return code + "_" + type.name().toLowerCase(java.util.Locale.ROOT);
    }
}
