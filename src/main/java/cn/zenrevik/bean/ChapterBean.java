package cn.zenrevik.bean;

import java.io.Serializable;

import app.lanvotec.PlaybackController;

/**
 * One chapter of a book. Filled from the server's JSON by field name and kept in the recent-play
 * and now-playing tables (see DbUtils) with the columns named below.
 */
public class ChapterBean implements Serializable {

    /** The download button a chapter shows while it has no download task. */
    public enum DownIconType {
        NORMAL, VIP, MONEY
    }

    @PlaybackController(name = "chapter_id")
    public long mRid;
    @PlaybackController(name = "book_id")
    public long mBookId;
    @PlaybackController(name = "chapter_name")
    public String mName;
    @PlaybackController(name = "artist")
    public String mArtist;
    @PlaybackController(name = "book_name")
    public String mBookName;
    @PlaybackController(name = "img_url")
    public String mImgUrl;
    @PlaybackController(name = "chapter_index")
    public int mIndex;
    /** Played position, ms. */
    @PlaybackController(name = "progress")
    public int mProgress;
    /** Length, s. */
    @PlaybackController(name = "duration")
    public int mDuration;
    /** 0 charged and not bought, 1 free, 2 bought, 3 free for the book VIP. */
    @PlaybackController(name = "pay_type")
    public int mPayType;
    @PlaybackController(name = "release_date")
    public String mReleaseData;
    @PlaybackController(name = "play_num")
    public long mPlayNum;
    @PlaybackController(name = "timestamp")
    public long mTimestamp;
    @PlaybackController(name = "down_link_info")
    public String mDownLinkInfo;
    @PlaybackController(name = "play_link_info")
    public String mPlayLinkInfo;
    @PlaybackController(name = "last_access_time")
    public long lastAccessTime;
    @PlaybackController(name = "can_play")
    public boolean canplay = true;
    @PlaybackController(name = "can_download")
    public boolean candownload = true;

    public DownIconType getDownIcon() {
        if (candownload) {
            return DownIconType.NORMAL;
        }
        return mPayType == 3 ? DownIconType.VIP : DownIconType.MONEY;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChapterBean)) {
            return false;
        }
        ChapterBean other = (ChapterBean) o;
        return mRid == other.mRid && mBookId == other.mBookId;
    }

    @Override
    public int hashCode() {
        return (int) (mRid ^ (mRid >>> 32)) * 31 + (int) (mBookId ^ (mBookId >>> 32));
    }

    @Override
    public String toString() {
        return "ChapterBean{rid=" + mRid + ", bookId=" + mBookId + ", index=" + mIndex + ", name=" + mName
                + ", payType=" + mPayType + "}";
    }
}
