package cn.zenrevik.bean;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.fm.FMContent;

/**
 * What a play manager is asked to play. contentType tells the kind (1 song, 4 book, 5 station) and
 * id which one (the song's rid, the chapter's rid, the station's id);
 * continuePos is where to start, in ms; a song carries its Music, a station its FMContent (and a
 * Music that shows it).
 */
public class PlayContent {
    public int contentType;
    public long id;
    public int continuePos;
    public Music music;
    public FMContent fmContent;
}
