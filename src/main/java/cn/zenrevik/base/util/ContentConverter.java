package cn.zenrevik.base.util;

import account.AccountManager;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.fm.FMContent;
import cn.zenrevik.bean.PlayContent;

/**
 * Turns FM stations into the play content the players take (content type 5), and back.
 */
public final class ContentConverter {
    private static final int TYPE_FM = 5;

    private ContentConverter() {
    }

    /** The station as play content: it carries the station and a Music with its name, host and picture. */
    public static PlayContent toPlayContent(FMContent fm) {
        PlayContent content = new PlayContent();
        content.contentType = TYPE_FM;
        content.fmContent = fm;
        if (fm != null) {
            content.id = StringUtils.parseLong(fm.getId());
            Music music = new Music();
            music.name = fm.getName();
            music.artist = fm.getArtist();
            music.imageUrl = fm.getImageUrl();
            content.music = music;
        }
        return content;
    }

    public static FMContent toFmContent(PlayContent content) {
        return content == null ? null : content.fmContent;
    }

    /** The song a play content stands for. */
    public static Music convert(PlayContent content) {
        return content == null ? null : content.music;
    }

    public static boolean isNoCopyright(Music music) {
        return AccountManager.getInstance().isNoCopyright(music);
    }
}
