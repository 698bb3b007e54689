/*
 * Turns radio response bytes into lists of Music or MusicInfo. Both list methods decode the bytes
 * as UTF-8 JSON and continue only when "state" equals "success". They then save the response
 * "offset" in the "quku" preferences under "radio" plus the fid, which RadioAccessorImpl reads for
 * the next request. Each element of "lists" is converted by parseMusic or parseMusicInfo. Those
 * methods reject items that lack a positive id and prefer "n_minfo" over "minfo" for resource
 * data.
 */
package app.radio;

import logging.DebugLog;
import logging.Logger;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.MusicInfo;
import cn.zenrevik.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import prefs.PreferenceStore;

import parser.MusicExtraParser;

import hash.Hasher;

public class RadioJsonParser {

    private static String tag = "RadioJsonParser";

    protected static Music parseMusic(JSONObject info) {
        if (info == null) {
            DebugLog.warn(tag, "[getMusicInfo] empty param");
            return null;
        }

        Music music = new Music();

        // 只有识别出rid，才是有效的结果
        music.musicRid = StringUtils.parseLong(info.optString("id"));
        // A missing or non-positive id rejects the whole item, so no partially filled Music is
        // returned.
        if (music.musicRid <= 0) {
            DebugLog.info(tag, "[getMusicInfo] rid invalid: " + info.optString("id"));
            return null;
        }
        music.artist = info.optString("artist");
        music.name = info.optString("songname");
        music.artistId = info.optInt("artistid");
        music.bitSwitch=info.optInt("bitSwitch");

        // optJSONObject gives null when "token" is absent, so extraJson may be null.
        music.extraJson = info.optJSONObject("token");

        MusicExtraParser.parseExtra(music,info);

        try {
            // 付费标签
            int paytag = StringUtils.parseInt(info.optString("paytag"));
            music.setPayFlag(paytag);
            // payInfo is a hash of a fixed prefix joined with the paytag. For paytag 3, the input
            // is the prefix followed by "3".
            String payInfo = Hasher.hash("kuwo" + paytag);
            music.setPayInfo(payInfo);
            music.payVersion = StringUtils.parseInt(info.optString("tpay"));
            // Only fpay equal to 1 sets ignoreFlag. A missing fpay defaults to 0, which gives
            // false.
            if (info.optInt("fpay", 0) == 1) {
                music.ignoreFlag = true;
            } else {
                music.ignoreFlag = false;
            }

            String minfo=info.optString("minfo");
            String n_minfo=info.optString("n_minfo");

            // 优先使用n_minfo
            if(StringUtils.isNotEmpty(n_minfo)){
                music.parseQukuResources(n_minfo);
            }else {
                music.parseQukuResources(minfo);
            }
        } catch (Exception e) {
            Logger.error(tag, " m:getMusic " + e.getMessage());
        }

        // 版权信息
        music.overseasCopyright = info.optString("overseas_copyright");
        music.duration = info.optInt("duration");
        music.album = info.optString("album");
        music.setResourceTag( info.optString("traceid"));

        return music;
    }

    /**
     * Follows the same shape as parseMusic but fills a MusicInfo. Pay info, red-song and bitSwitch
     * are set before the rid check, and fpay is stored as its raw string.
     */
    protected static MusicInfo parseMusicInfo(JSONObject info) {
        if (info == null) {
            DebugLog.warn(tag, "[getMusicInfo] empty param");
            return null;
        }

        MusicInfo music = new MusicInfo();

        // Runs before the rid check, so it also runs for items that are then rejected.
        MusicExtraParser.parsePayInfo(music,info.optString("payInfo"));
        music.setRid(StringUtils.parseLong(info.optString("id")));
        // Only an isRedSong value of exactly 1 counts as a red song. A missing value reads as 0.
        music.setRedSong(info.optInt("isRedSong")==1);
        music.setBitSwitch(info.optInt("bitSwitch"));
        if (music.getRid() <= 0) {
            DebugLog.info(tag, "[getMusicInfo] rid invalid: " + info.optString("id"));
            return null;
        }
        music.setArtist(info.optString("artist"));
        music.setName(info.optString("songname"));

        try {
            music.setPayFlag(StringUtils.parseInt(info.optString("paytag")));
            music.setPayVersion(StringUtils.parseInt(info.optString("tpay")));
            music.setFpay(info.optString("fpay"));
            String minfo=info.optString("minfo");
            String n_minfo=info.optString("n_minfo");

            // 优先使用n_minfo
            if(StringUtils.isNotEmpty(n_minfo)){
                music.parseQukuResources(n_minfo);
            }else {
                music.parseQukuResources(minfo);
            }
        } catch (Exception e) {
            Logger.error(tag, " m:getMusicInfo " + e.getMessage());
        }

        // 版权信息
        music.setOverseasCopyright(info.optString("overseas_copyright"));
        music.setDuration(info.optInt("duration"));
        music.setAlbum(info.optString("album"));

        return music;
    }

    /**
     * Returns null when the state is not success or when any exception occurs. It returns an empty
     * list when the state is success but "lists" is missing or empty. The offset is saved before
     * any items are parsed.
     */
    public static List<Music> parseMusicList(byte[] data, int fid,String psrc) {

        String jsonText = null;
        List<Music> musicList = null;
        try {
            // A null data array throws here; the exception is caught below and gives a null
            // result.
            jsonText = new String(data, "utf-8");
            JSONObject json = new JSONObject(jsonText);
            // The comparison ignores case, so "SUCCESS" also passes. A missing state reads as ""
            // and fails.
            if ("success".equalsIgnoreCase(json.optString("state"))) {
                // A response without "offset" stores 0, so the next request starts from offset 0.
                int offset = json.optInt("offset");
                String key = "radio"+fid;
                PreferenceStore.put("quku",key,offset,false);
                DebugLog.debug("RadioOffset","set fid = "+fid+"offset = "+offset);
                JSONArray array = json.optJSONArray("lists");
                musicList = new ArrayList<>();
                if (array != null && array.length() > 0) {
                    for (int index = 0; index < array.length(); index++) {
                        JSONObject item = array.optJSONObject(index);
                        Music music = parseMusic(item);
                        if (music != null) {
                            // psrc and originPsrc both receive the caller's psrc, and only on
                            // items that parsed.
                            music.psrc = psrc;
                            music.originPsrc = psrc;
                        }
                        musicList.add(music);
                    }
                }
            }
        } catch (Exception e) {
            Logger.exception(tag, " m:parse ", e);
        }
        return musicList;
    }

    /**
     * Follows the same flow as parseMusicList, including the offset save, but builds MusicInfo
     * items and sets no psrc.
     */
    public static List<MusicInfo> parseMusicInfoList(byte[] data, int fid) {

        String jsonText = null;

        List<MusicInfo> songList = null;
        try {
            jsonText = new String(data, "utf-8");
            JSONObject json = new JSONObject(jsonText);
            if ("success".equalsIgnoreCase(json.optString("state"))) {
                int offset = json.optInt("offset");
                String key = "radio"+fid;
                PreferenceStore.put("quku",key,offset,false);
                DebugLog.debug("RadioOffset","set fid = "+fid+"offset = "+offset);
                JSONArray array = json.optJSONArray("lists");
                songList = new ArrayList<>();
                if (array != null && array.length() > 0) {

                    for (int index = 0; index < array.length(); index++) {
                        JSONObject item = array.optJSONObject(index);
                        songList.add(parseMusicInfo(item));
                    }
                }
            }
        } catch (Exception e) {
            Logger.exception(tag, " m:parseInfo ", e);
        }
        return songList;
    }

}
