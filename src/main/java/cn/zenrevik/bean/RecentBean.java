package cn.zenrevik.bean;

import java.io.Serializable;

import app.lanvotec.PlaybackController;

/**
 * A recently played book with the chapter and position it was left at, kept in the
 * "prinedor_recent" table (see LanvoTecImpl).
 */
@PlaybackController(name = "prinedor_recent")
public class RecentBean implements Serializable {
    @PlaybackController(name = "book_id")
    public long bookId;
    @PlaybackController(name = "book_name")
    public String bookName;
    @PlaybackController(name = "artist")
    public String artist;
    @PlaybackController(name = "img_url")
    public String img;
    @PlaybackController(name = "chapter_id")
    public long chapterId;
    @PlaybackController(name = "chapter_name")
    public String chapterName;
    /** Index of the chapter in the book's list. */
    @PlaybackController(name = "chapter_index")
    public int index;
    /** Played position of the chapter, ms. */
    @PlaybackController(name = "progress")
    public int progress;
    /** Length of the chapter, s. */
    @PlaybackController(name = "duration")
    public int duration;
    /** 1 books; other kinds of content have other ids. */
    @PlaybackController(name = "category_id")
    public int categoryId = 1;
    @PlaybackController(name = "last_access_time")
    public long lastAccessTime;
}
