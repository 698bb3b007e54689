package player;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.fm.FMContent;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.bean.BookBean;

import app.fm.MusicInfo2;

/**
 * Which content a cover image belongs to: the content type (1 song, 4 book, 5 station) and its id.
 */
public class ImageInfo implements MusicInfo2 {
    private final int contentType;
    private final long rid;

    public ImageInfo(int contentType, long rid) {
        this.contentType = contentType;
        this.rid = rid;
    }

    public static ImageInfo fromMusic(Music music) {
        return new ImageInfo(1, music == null ? 0 : music.musicRid);
    }

    public static ImageInfo fromBook(BookBean book) {
        return new ImageInfo(4, book == null ? 0 : book.mBookId);
    }

    /** A station id that is not a number counts as 0. */
    public static ImageInfo fromFm(FMContent content) {
        String id = content == null ? null : content.getId();
        return new ImageInfo(5, id == null ? 0 : StringUtils.parseLong(id));
    }

    public int getContentType() {
        return contentType;
    }

    public long getRid() {
        return rid;
    }

    @Override
    public String toString() {
        return "ImageInfo{type=" + contentType + ", rid=" + rid + "}";
    }
}
