/*
 * Holds a recommendation list's song ids, its type and an order-sensitive signature of those ids;
 * for type 0 it also holds a display name built from distinct artists and the first song's cover.
 * One constructor derives all of this from songs, and the other rebuilds it from cached values.
 */
package app.quarania;

import cn.zenrevik.base.bean.Music;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 每日推荐信息
 */
public class QuaraNiaInfo {
    private int type = 0;
    private long sig = 0;//由歌曲ID计算出的签名
    private String placeHolderName = "";//歌手名字拼接
    private String placeHolderPic = "";//封面图地址
    private List<Long> rids = new ArrayList<>();

    public QuaraNiaInfo(List<Music> musics, int type) {
        this.type = type;
        for (Music music : musics) {
            rids.add(music.musicRid);
            sig = sig ^ music.musicRid;
            // After each XOR this rotates the low 32 bits right by one, so order matters: ids
            // [1,2] give 1073741825 while [2,1] give 0.
            sig = (sig & 1) << 31 | sig >> 1 & 0x7fffffffL;
        }
        
        if (type == 0) {
            placeHolderName = buildPlaceHolderName(musics);
            // Type 0 needs a non-empty list here, since get(0) throws otherwise.
            placeHolderPic = musics.get(0).imageUrl;
        }
    }

    public QuaraNiaInfo(List<Long> rids, int type, long sig, String nameText, String picUrl) {
        this.type = type;
        this.sig = sig;
        this.placeHolderName = nameText;
        this.placeHolderPic = picUrl;

        this.rids.addAll(rids);
    }

    private String buildPlaceHolderName(List<Music> musics) {
        String result = "";
        if (musics == null || musics.isEmpty()) {
            return result;
        }

        Set<String> set = new HashSet<>();
        StringBuilder builder = new StringBuilder();
        int i = 0;
        for (Music music : musics) {
            String artist = music.artist;
            if (!set.add(artist)) {
                continue;
            }

            builder.append(i > 0 ? "," : "");
            builder.append(artist);
            i++;
            // Stops after three distinct artists and appends the marker even if no more follow:
            // artists A,A,B,C give A,B,C...
            if (i >= 3) {
                builder.append("...");
                break;
            }
        }
        if (builder.length() > 0) {
            result = builder.toString();
        }
        return result;
    }

    public String getPlaceHolderName() {
        return placeHolderName;
    }

    public String getPlaceHolderPic() {
        return placeHolderPic;
    }

    public int getType() {
        return type;
    }

    public List<Long> getRids() {
        return rids;
    }

    public long getSig() {
        return sig;
    }
}
