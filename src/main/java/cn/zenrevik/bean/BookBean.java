package cn.zenrevik.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

import app.lanvotec.PlaybackController;

/**
 * An audiobook (album of chapters). Filled from the server's JSON by field name, kept in the
 * "prinedor_books" table (see DbUtils) and handed between pages as a Parcelable.
 */
@PlaybackController(name = "prinedor_books")
public class BookBean implements Parcelable, Serializable {
    @PlaybackController(name = "book_id")
    public long mBookId;
    @PlaybackController(name = "book_name")
    public String mName;
    @PlaybackController(name = "img_url")
    public String mImgUrl;
    @PlaybackController(name = "artist")
    public String mArtist;
    @PlaybackController(name = "artist_id")
    public String mArtistId;
    @PlaybackController(name = "title")
    public String mTitle;
    @PlaybackController(name = "chapter_count")
    public int mCount;
    @PlaybackController(name = "play_count")
    public long mPlayCount;
    public String desc;
    public String rankInfo;
    public int rankId;
    public int rankChildId;
    /** The book's type, shown as a tag on its detail page. */
    public String tpCy;
    public long favcnt;
    public boolean isFavorite;
    public List<ArtistBean> artistBeans;
    /** The path of pages the book was opened from, for the play log. */
    public String lsrc;
    public String psrc;

    public BookBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<BookBean> CREATOR = new Creator<BookBean>() {
        @Override
        public BookBean createFromParcel(Parcel in) {
            return (BookBean) in.readSerializable();
        }

        @Override
        public BookBean[] newArray(int size) {
            return new BookBean[size];
        }
    };

    @Override
    public String toString() {
        return "BookBean{id=" + mBookId + ", name=" + mName + ", artist=" + mArtist + "}";
    }
}
