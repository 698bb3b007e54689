/*
 * Holds one song and, when asked, sends its server id to the lyrics endpoint; the answer's data
 * object is filled into a LyricsResult and handed to the callback.
 */
package cn.zenrevik.mod.lyric;

import org.json.JSONObject;

import java.util.Collections;

import callback.ResultCallback;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.http.ServerCall;
import lyrics.LyricsResult;
import parser.JsonBeans;
import parser.ParserFactory;
import task.Cancelable;

/**
 * The lyric request of one song: asks the app's server for the song's lyric text.
 */
public class Lyric {
    protected final Music music;

    public Lyric(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }

    /**
     * The caller keeps the returned Cancelable to drop the call, as LyricsLoader does when another
     * song starts.
     */
    public Cancelable request(ResultCallback<LyricsResult> callback) {
        return ServerCall.get("/api/music/lyrics", Collections.singletonMap("id", music.musicRid),
                ParserFactory.forData(data -> JsonBeans.fill(LyricsResult.class, (JSONObject) data)), callback);
    }
}
