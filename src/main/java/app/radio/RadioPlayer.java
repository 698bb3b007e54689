package app.radio;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.playcontrol.PlayControlImpl;
import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.thread.KwThreadPool;
import cn.zenrevik.unkeep.base.bean.BytesResult;
import cn.zenrevik.unkeep.base.bean.PlayFrom;
import cn.zenrevik.unkeep.mod.list.MusicListInner;
import lists.MusicListStore;
import logging.Logger;

/**
 * Plays a radio: asks the server for a page of the radio's songs (RadioAccessor), reads them with
 * RadioJsonParser, makes them the songs of the radio list ("电台") and plays it from its first song
 * through the song player.
 */
public class RadioPlayer implements RadioPlayback {
    private static final String TAG = "RadioPlayer";

    private final RadioAccessor accessor = new RadioAccessorImpl();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final AtomicInteger latestRequest = new AtomicInteger();

    /** Sends the request and returns true; the songs play when they arrive. */
    @Override
    public boolean playTrack(final int radioID, final String radioName, final long timeDiv, final String source) {
        final int seq = latestRequest.incrementAndGet();
        KwThreadPool.runJob(KwThreadPool.JobType.NET, () -> {
            BytesResult result = accessor.requestRadio(new int[]{radioID}, timeDiv, 0);
            final List<Music> songs = new ArrayList<>();
            if (result != null && result.data != null) {
                List<Music> parsed = RadioJsonParser.parseMusicList(result.data, radioID, source);
                if (parsed != null) {
                    for (Music music : parsed) {
                        if (music != null) {
                            songs.add(music);
                        }
                    }
                }
            }
            main.post(() -> {
                if (seq == latestRequest.get()) {
                    play(radioID, radioName, songs);
                }
            });
        });
        return true;
    }

    @Override
    public boolean playRadio(int radioId, String radioName, String source, PlayFrom playFrom) {
        PlayControlImpl.getInstance().setPlayFrom(playFrom);
        return playTrack(radioId, radioName, 0, source);
    }

    private void play(int radioId, String radioName, List<Music> songs) {
        if (songs.isEmpty()) {
            Logger.warn(TAG, "radio " + radioName + " has no songs");
            return;
        }
        String name = ListType.LIST_RADIO.getListName();
        MusicListStore store = MusicListStore.getInstance();
        store.clearPlaylist(name);
        store.appendMusics(name, songs);
        // The list plays under the radio's id: the radio pages ask by it whether their radio plays.
        MusicListInner playing = new MusicListInner(ListType.LIST_RADIO);
        playing.setId(radioId);
        playing.setName(name);
        playing.addMusics(songs);
        PlayControlImpl.getInstance().play(playing, 0, 0);
    }

    /** Nothing to set up: each play asks the server anew. */
    @Override
    public void init() {
    }

    /** Stops the song player when it plays the radio list. */
    @Override
    public void release() {
        MusicList current = PlayControlImpl.getInstance().getNowPlayingList();
        if (current != null && current.getType() == ListType.LIST_RADIO) {
            PlayControlImpl.getInstance().stop();
        }
    }
}
