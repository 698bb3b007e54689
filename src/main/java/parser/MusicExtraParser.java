package parser;

import org.json.JSONException;
import org.json.JSONObject;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.StringUtils;
import hash.Hasher;

/**
 * Reads songs from server JSON. A song object holds "id" (or "rid"), "name" (or "songname"),
 * "artist", "artistid", "album", "duration", "pic", "isRedSong", "minfo" (its files as
 * "quality.bitrate.format.size;..."), "payInfo" and, as RadioJsonParser reads them, "paytag",
 * "tpay" and "fpay".
 */
public final class MusicExtraParser {

    static {
        JsonBeans.setElementReader((type, json) -> type == Music.class && json instanceof JSONObject
                ? parseMusic((JSONObject) json) : null);
    }

    private MusicExtraParser() {
    }

    /** Makes JsonBeans read songs in lists and pages with {@link #parseMusic}. */
    public static void install() {
        // the static initializer does the work
    }

    /** A song, or null without a positive id. */
    public static Music parseMusic(JSONObject info) {
        long rid = info.optLong("id", info.optLong("rid"));
        if (rid <= 0) {
            return null;
        }
        Music music = new Music();
        music.musicRid = rid;
        music.name = info.optString("name", info.optString("songname"));
        music.artist = info.optString("artist");
        music.artistId = info.optLong("artistid");
        music.album = info.optString("album");
        music.duration = info.optInt("duration");
        String minfo = info.optString("minfo");
        if (!minfo.isEmpty()) {
            music.parseResources(minfo);
        }
        parseExtra(music, info);
        int paytag = StringUtils.parseInt(info.optString("paytag"), 0);
        music.setPayFlag(paytag);
        music.setPayInfo(Hasher.hash("kuwo" + paytag));
        music.payVersion = StringUtils.parseInt(info.optString("tpay"), 0);
        music.trialFlag = music.payVersion != 0;
        music.ignoreFlag = info.optInt("fpay", 0) == 1;
        return music;
    }

    /** Cover, red-song and MV marks and pay strings of a song object. */
    public static void parseExtra(Music music, JSONObject info) {
        if (music == null || info == null) {
            return;
        }
        if (info.has("pic")) {
            music.imageUrl = info.optString("pic");
        }
        music.redSong = info.optInt("isRedSong") == 1;
        music.hasMv = info.optInt("hasmv") == 1;
        parsePayInfo(music, info.optString("payInfo"));
    }

    /**
     * Reads {"play","download","overseas_play","overseas_download","paytagindex"} into a song's pay
     * strings, or into the playPay, downloadPay, overseasPlayPay and overseasDownloadPay fields of
     * another bean. Empty or malformed text changes nothing.
     */
    public static void parsePayInfo(Object target, String payInfo) {
        if (target == null || payInfo == null || payInfo.isEmpty()) {
            return;
        }
        try {
            JSONObject p = new JSONObject(payInfo);
            String play = p.optString("play");
            String download = p.optString("download");
            String overseasPlay = p.optString("overseas_play");
            String overseasDownload = p.optString("overseas_download");
            if (target instanceof Music) {
                ((Music) target).setPayStrings(play, overseasPlay, download, overseasDownload, p.optString("paytagindex"));
                return;
            }
            JSONObject fields = new JSONObject();
            fields.put("playPay", play);
            fields.put("downloadPay", download);
            fields.put("overseasPlayPay", overseasPlay);
            fields.put("overseasDownloadPay", overseasDownload);
            JsonBeans.fillInto(target, fields);
        } catch (JSONException e) {
            // not pay info: left as it was
        }
    }
}
