package vinyladapter;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.adapter.MusicListAdapter3;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.vinylquku.VinylMusicInfo;

/**
 * The tracks of a vinyl album as song rows; tracks without a source path take the page's.
 */
public class VinylMusicAdapter extends MusicListAdapter3 {
    private final List<Music> musics = new ArrayList<>();
    private String psrc;

    public VinylMusicAdapter() {
        super(null);
    }

    public void setPsrc(String psrc) {
        this.psrc = psrc;
    }

    public void setVinylMusicList(List<VinylMusicInfo> list) {
        musics.clear();
        if (list != null) {
            for (VinylMusicInfo info : list) {
                Music music = info == null ? null : info.getMusic();
                if (music != null) {
                    if (TextUtils.isEmpty(music.psrc)) {
                        music.psrc = psrc;
                    }
                    musics.add(music);
                }
            }
        }
        setItems(musics);
    }

    /** The rows take their colours from the skin when bound, so they are bound again. */
    public void setNightMode(boolean nightMode) {
        notifyDataSetChanged();
    }

    /** The album's songs, in order. */
    public List<Music> getMusicList() {
        return new ArrayList<>(musics);
    }
}
