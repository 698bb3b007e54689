/*
 * Builds the query strings and JSON bodies for the app's network requests. Each one gets the same
 * identity fields (user id, q36, version, source, package name and signature, car model) plus
 * fields for its own request. The change-music, audiobook-pay and song-URL JSON builders all end
 * in buildSignedPostData, which signs the serialized body through RequestSigner. The string
 * builders join "key=value" pairs with "&" and mostly leave a trailing "&" so the caller can keep
 * appending. buildSongUrl instead passes its finished URL through kw.kpk and returns that result.
 */
package cn.zenrevik.base.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.zenrevik.application.App;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.service.DownloadProxy;

import com.kwpass.kw;

import cn.zenrevik.unkeep.vip.charge.ChargeInfo;


import logging.Logger;

import player.model.BaseCgiParam;
import player.model.ChangeMusicParams;
import player.SongUrlRequest;

import prefs.PreferenceStore;

import device.Q36Util;

import songurl.SongUrlType;

import app.network.StorageDirs;

import user.UserIdProvider;

import java.util.List;

import org.json.JSONObject;

/**
 * 基础模块请求处理工具类 使用 json 传输
 */
public class BasicModeRequestParam {
    private static final String TAG = "BasicModeRequestParam";

    /**
     * Throws if either argument is empty. Otherwise it starts with appId, q36 and appUid, adds
     * useHttps=1 when DeviceUtils2 enables it, and then appends requestData parsed as JSON and
     * converted by StringUtils.jsonToQuery. That output is attached right after the last pair with
     * no "&" added, so any separator must come from jsonToQuery itself.
     */
    public static String buildRequestData(String requestData, String appId) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(requestData)) {
            throw new RuntimeException("appid或者requestData 为空");
        }

        StringBuilder stringBuilder = new StringBuilder();
        // If requestData is not valid JSON, the exception is only logged and the identity prefix
        // built so far is still returned.
        try {
            stringBuilder.append("appId=").append(appId)
                    .append("&q36=")
                    .append(Q36Util.getQ36())
                    .append("&appUid=")
                    .append(UserIdProvider.INSTANCE.getUserId());

            final boolean useHttps = DeviceUtils2.isUseHttps();
            if (useHttps) {
                stringBuilder.append("&useHttps=1");
            }

            JSONObject jsonRequestData = new JSONObject(requestData);
            String geneRequestDataFromJsonData
                    = StringUtils.jsonToQuery(jsonRequestData);
            if (!TextUtils.isEmpty(geneRequestDataFromJsonData)) {
                stringBuilder.append(geneRequestDataFromJsonData);
            }
        } catch (Exception e) {
            Logger.e(TAG, " m:geneRequestData", e);
        }

        return stringBuilder.toString();
    }

    /**
     * Builds a JSON body with empty uid/sid/login fields and virtualUid -1, plus channel, version,
     * source and car model. The useHttps and autiolite flags are added only when DeviceUtils2
     * turns them on. buildSignedPostData also uses this as its default body when given null.
     */
    public static JSONObject createBandListPostData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", "");
            jsonObject.put("sid", "");
            jsonObject.put("loginUid", "");
            jsonObject.put("loginSid", "");
            jsonObject.put("sFrom", "kuwo_sdk");
            jsonObject.put("channel", DeviceUtils2.getChannel());
            jsonObject.put("version", DeviceInfo.VERSION);
            jsonObject.put("user_type", "AP");
            jsonObject.put("carSource", DeviceInfo.SOURCE);
            jsonObject.put("carModel", App.getInstance().getCarModel());
            jsonObject.put("virtualUid", -1);
            jsonObject.put("virtualSid", "");


            if (DeviceUtils2.isUseHttps()) {
                jsonObject.put("useHttps", "1");
            }

            if (DeviceUtils2.isAudioLite()) {
                jsonObject.put("autiolite", 1);
            }
        } catch (Exception e) {
            Logger.d(TAG, " m:getBandListInfoPostData" + e.getMessage());
        }
        return jsonObject;
    }

    /**
     * 获取常见请求参数
     */
    public static String getCommonParam() {
        // Passes null; buildCommonParam never reads its argument, so the result depends only on
        // device and user state.
        return buildCommonParam(null);
    }

    /**
     * Query-string form of the identity fields. randomcode, appuid, appUid, loginUid and loginSid
     * are sent as empty values rather than left out. autiolite=1, use_https_img=1 and useHttps=1
     * appear only when their DeviceUtils2 switches are on.
     */
    private static String buildCommonParam(@Nullable BaseCgiParam request) {
        StringBuilder param = new StringBuilder();
        param.append("user=").append(UserIdProvider.INSTANCE.getUserId());
        param.append("&randomcode=").append("");
        param.append("&prod=").append(DeviceInfo.PROD);
        param.append("&corp=kuwo");
        param.append("&vipver=").append(DeviceInfo.VERSION);
        param.append("&source=").append(DeviceInfo.SOURCE);
        param.append("&packageName=").append(DeviceInfo.getPackageName());
        param.append("&packageSign=").append(DeviceInfo.getSignature());
        param.append("&q36=").append(Q36Util.getQ36());
        param.append("&appuid=").append("");
        param.append("&appUid=").append("");
        if (DeviceUtils2.isAudioLite()) {
            param.append("&autiolite=1");
        }
        param.append("&loginUid=").append("");
        param.append("&loginSid=").append("");

        if (DeviceUtils2.isUseHttps()) {
            param.append("&use_https_img=1");
            param.append("&useHttps=1");
        }

        param.append("&carModel=").append(App.getInstance().getCarModel());

        // The trailing "&" lets buildRequestUrl append clienttimestamp directly after this string.
        return param.append("&").toString();
    }

    /**
     * Signs the serialized body. It falls back to createBandListPostData when the body is null.
     */
    public static JSONObject buildSignedPostData(JSONObject jsonObject, BaseCgiParam baseUrlCgiProxyParam) {
        if (jsonObject == null) {
            jsonObject = createBandListPostData();
        }
        // The key pair first comes from StorageDirs.getDataDir and getCacheRoot. If either one is
        // empty, both are replaced by the stored appId and appKey, so a pair is never mixed from
        // the two sources.
        String secretKey = StorageDirs.getDataDir();
        String publicKey = StorageDirs.getCacheRoot();
        if (TextUtils.isEmpty(secretKey) || TextUtils.isEmpty(publicKey)) {
            secretKey = PreferenceStore.getString("", "appId", "");
            publicKey = PreferenceStore.getString("", "appKey", "");
        }

        // The signature covers jsonObject.toString() as it is at this moment, so every field must
        // be put before this call.
        return RequestSigner.sign(jsonObject.toString(), secretKey, publicKey, baseUrlCgiProxyParam);
    }

    /**
     * Builds the signed body for a change-music query. uid -1 becomes "", and any other value
     * becomes its decimal text (for example 1234 gives "1234"). A null or empty sid becomes "". If
     * chargeInfo is null, the exception is caught after uid, sid, ver, src and op are set, and
     * that partial body is still signed and returned.
     */
    public static JSONObject getChangeMusicListPostData(ChangeMusicParams changeMusicParams) {

        JSONObject jsonObject = new JSONObject();

        try {
            int userUid = changeMusicParams.getUid();
            String uid = "";

            if (userUid != -1) {
                uid += userUid;
            }

            String userSid = changeMusicParams.getSid();
            String sid = "";

            if (!TextUtils.isEmpty(userSid)) {
                sid = userSid;
            }
            ChargeInfo chargeInfo = changeMusicParams.getChargeInfo();


            jsonObject.put("uid", uid);
            jsonObject.put("sid", sid);
            jsonObject.put("ver", DeviceInfo.VERSION);
            jsonObject.put("src", DeviceInfo.SOURCE);
            jsonObject.put("op", "query");
            jsonObject.put("action", chargeInfo.getAction());
            jsonObject.put("signver", "new");

            jsonObject.put("filter", "no");

            // playQuality is sent as the enum's ordinal, so reordering that enum changes the value
            // the server receives.
            if (chargeInfo.getPlayQuality() != null) {
                jsonObject.put("playQuality", chargeInfo.getPlayQuality().ordinal());
            }

            if (changeMusicParams.isAcctType()) {
                jsonObject.put("accttype", "1");
            }

            // anymatch=1 is sent unless the preference has been explicitly stored as false,
            // because the default here is true.
            if (PreferenceStore.getBoolean("open_new_anymatch", true)) {
                jsonObject.put("anymatch", "1");
            }

            // In audio-lite mode, both autiolite and allpay are set to "1".
            if (DeviceUtils2.isAudioLite()) {
                jsonObject.put("autiolite", "1");
                jsonObject.put("allpay", "1");
            }

            jsonObject.put("source", DeviceInfo.SOURCE);
            jsonObject.put("carSource", DeviceInfo.SOURCE);

            List<Music> consumeSureList = chargeInfo.getMusicList();
            StringBuilder stringBuilder = new StringBuilder();

            // Joins each non-null entry's musicRid with commas, for example rids 11 and 22 give
            // "11,22". A null or empty list gives an empty ids value rather than leaving the key
            // out.
            if (consumeSureList != null && consumeSureList.size() > 0) {
                for (int i = 0; i < consumeSureList.size(); i++) {
                    Music mMusic = consumeSureList.get(i);
                    if (mMusic != null) {
                        stringBuilder.append(mMusic.musicRid);

                        if (i != consumeSureList.size() - 1) {
                            stringBuilder.append(",");
                        }
                    }
                }
            }

            jsonObject.put("ids", stringBuilder.toString());

            Logger.d(TAG, " m:getChangeMusicListByPidPostData postData:" + jsonObject.toString());
        } catch (Exception e) {
            Logger.info(TAG, " m:getChangeMusicListByPidPostData e:" + e);
        }

        // Signing happens even when the try block failed partway.
        return buildSignedPostData(jsonObject, changeMusicParams);
    }

    /**
     * JSON form of the identity fields, used as the base for the audiobook-pay and song-URL
     * bodies. Login fields are empty and localUid is -1.
     */
    private static JSONObject createProxyBaseParam() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user", UserIdProvider.INSTANCE.getUserId());
            jsonObject.put("randomcode", "");
            jsonObject.put("prod", DeviceInfo.PROD);
            jsonObject.put("corp", "kuwo");
            jsonObject.put("vipver", DeviceInfo.VERSION);
            jsonObject.put("source", DeviceInfo.SOURCE);

            jsonObject.put("carSource", DeviceInfo.SOURCE);
            jsonObject.put("packageName", DeviceInfo.getPackageName());
            jsonObject.put("packageSign", DeviceInfo.getSignature());
            jsonObject.put("q36", Q36Util.getQ36());
            jsonObject.put("appuid", "");

            jsonObject.put("loginUid", "");
            jsonObject.put("loginSid", "");
            jsonObject.put("localUid", -1);
            jsonObject.put("carModel", App.getInstance().getCarModel());
        } catch (Exception e) {
            Logger.d(TAG, "jsonObject put user error:" + e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Query-string base used by buildSongUrl. Unlike buildCommonParam, it takes randomcode from
     * DeviceInfo.getRandomCode and adds localUid=-1. It has no autiolite or https flags, and it
     * ends with "&" so the song parameters attach directly.
     */
    private static String buildBaseQueryString() {
        return "user=" + UserIdProvider.INSTANCE.getUserId()
                + "&randomcode=" + DeviceInfo.getRandomCode()
                + "&prod=" + DeviceInfo.PROD
                + "&corp=kuwo"
                + "&vipver=" + DeviceInfo.VERSION
                + "&source=" + DeviceInfo.SOURCE
                + "&packageName=" + DeviceInfo.getPackageName()
                + "&packageSign=" + DeviceInfo.getSignature()
                + "&q36=" + Q36Util.getQ36()
                + "&appuid="
                + "&loginUid="
                + "&loginSid="
                + "&localUid=-1"
                + "&carModel=" + App.getInstance().getCarModel()
                + "&";
    }

    /**
     * Adds ver, apiversion 1, kwapp 1, op "query", the charge action, an optional playQuality
     * ordinal and the comma-joined rids to the proxy base fields. android_id is always sent empty.
     */
    public static JSONObject getProxyAudioBookPayParam(int source, String androidID, ChargeInfo chargeInfo
            , BaseCgiParam baseUrlCgiProxyParam) {

        JSONObject jsonObject = createProxyBaseParam();

        try {
            jsonObject.put("ver", DeviceInfo.VERSION);
            jsonObject.put("apiversion", 1);
            jsonObject.put("android_id", "");
            jsonObject.put("kwapp", 1);
            jsonObject.put("op", "query");
            jsonObject.put("action", chargeInfo.getAction());

            if (chargeInfo.getPlayQuality() != null) {
                jsonObject.put("playQuality", chargeInfo.getPlayQuality().ordinal());
            }

            StringBuilder stringBuilder = new StringBuilder();
            List<Music> consumeSureList = chargeInfo.getMusicList();

            // Entries are used without a null check. A null entry throws, the catch logs it, and
            // the body is signed without ids.
            if (consumeSureList != null && consumeSureList.size() > 0) {
                for (int i = 0; i < consumeSureList.size(); i++) {
                    stringBuilder.append(consumeSureList.get(i).musicRid);

                    if (i != consumeSureList.size() - 1) {
                        stringBuilder.append(",");
                    }
                }
            }

            jsonObject.put("ids", stringBuilder.toString());

            Logger.info(TAG, " m:getProxyAudioBookPayParam jsonObject:" + jsonObject);
        } catch (Exception e) {
            Logger.d(TAG, " m:getProxyAudioBookPayParam e:" + e);
        }

        return buildSignedPostData(jsonObject, baseUrlCgiProxyParam);
    }

    /**
     * 获取包名
     */
    public static String getPackageName() {
        return UrlConfig.getPackageName();
    }

    /**
     * Builds the signed song-URL body. An empty bitrate or sig is sent as "0". token goes in only
     * when non-empty, timestamp only when positive, and surl=1 only when https is on. uid here is
     * always "", unlike buildSongUrl, which sends the real user id.
     */
    public static JSONObject getProxySongUrlParam(SongUrlRequest request) {

        JSONObject jsonObject = createProxyBaseParam();

        try {
            jsonObject.put("type", SongUrlType.getType());
            jsonObject.put("br", TextUtils.isEmpty(request.getBitrate()) ? "0" : request.getBitrate());
            jsonObject.put("format", request.getFormat());
            jsonObject.put("sig", !TextUtils.isEmpty(request.getSig()) ? request.getSig() : "0");
            jsonObject.put("rid", request.getRid());
            jsonObject.put("priority", request.getPriority());
            jsonObject.put("network", NetworkUtils.getNetworkType());

            // SONG maps to "download" and PREFETCH to "prefetch". Every other value, including
            // null, maps to "play", since == comparisons do not throw on null.
            DownloadProxy.DownType downloadType = request.getDownType();
            if (downloadType == DownloadProxy.DownType.SONG) {
                jsonObject.put("mode", "download");
            } else if (downloadType == DownloadProxy.DownType.PREFETCH) {
                jsonObject.put("mode", "prefetch");
            } else {
                jsonObject.put("mode", "play");
            }


            jsonObject.put("uid", "");


            if (!StringUtils.isEmpty(request.getToken())) {
                jsonObject.put("token", request.getToken());
            }

            if (request.getTimestamp() > 0) {
                jsonObject.put("timestamp", request.getTimestamp());
            }

            if (DeviceUtils2.isUseHttps()) {
                jsonObject.put("surl", 1);
            }

            Logger.info(TAG, " m:getProxySongUrlParam jsonObject:" + jsonObject);
        } catch (Exception e) {
            Logger.info(TAG, " m:getChangeMusicListByPidPostData e:" + e);
        }

        return buildSignedPostData(jsonObject, request);
    }

    public static String getProxyBaseUrl() {
        return UrlConfig.getProxyBaseUrl();
    }

    /**
     * Builds the song URL in plain form and then encodes it. The host depends on the
     * "open_new_anymatch" preference, whose default here is DeviceUtils2.isOpenNewAnyMatch()
     * rather than true as in getChangeMusicListPostData. Example: rid 12345, br "", sig null,
     * downType PREFETCH, token "", timestamp 0 and https off give a string ending in
     * "&br=0&format=…&sig=0&rid=12345&priority=…&network=…&mode=prefetch&uid=<user id>".
     */
    public static String buildSongUrl(long musicRid, String format, String br
            , String sig, String priority, String token, long timestamp
            , DownloadProxy.DownType downType) {

        StringBuilder stringBuilder = new StringBuilder();

        if (PreferenceStore.getBoolean("open_new_anymatch", DeviceUtils2.isOpenNewAnyMatch())) {
            stringBuilder.append(UrlConfig.getAnyMatchSongProxyHost());
        } else {
            stringBuilder.append(UrlConfig.getSongProxyHost());
        }


        // No "?" is inserted between host and query, so the host string from UrlConfig is used
        // exactly as returned.
        stringBuilder.append(buildBaseQueryString())
                .append("type=")
                .append(SongUrlType.getType())
                .append("&br=").append(TextUtils.isEmpty(br) ? "0" : br)
                .append("&format=").append(format)
                .append("&sig=")
                .append(TextUtils.isEmpty(sig) ? "0" : sig)
                .append("&rid=").append(musicRid)
                .append("&priority=").append(priority)
                .append("&network=")
                .append(NetworkUtils.getNetworkType());

        if (downType == DownloadProxy.DownType.SONG) {
            stringBuilder.append("&mode=download");
        } else if (downType == DownloadProxy.DownType.PREFETCH) {
            stringBuilder.append("&mode=prefetch");
        } else {
            stringBuilder.append("&mode=play");
        }

        stringBuilder.append("&uid=").append(UserIdProvider.INSTANCE.getUserId());

        if (!StringUtils.isEmpty(token)) {
            stringBuilder.append("&token=").append(token);
        }

        if (timestamp > 0) {
            stringBuilder.append("&timestamp=").append(timestamp);
        }

        boolean useHttps = DeviceUtils2.isUseHttps();
        if (useHttps) {
            stringBuilder.append("&surl=").append(1);
        }

        String params = stringBuilder.toString();

        // The trace log shows the plain parameters, not the encoded result that is returned.
        Logger.trace(TAG, "playProcess -> play -> getSongUrl Params:" + params);

        // The whole string, host included, is passed to kw.kpk, and its output is the return
        // value.
        String query = kw.kpk(params);

        return query;
    }

    /**
     * The common request URL followed by the common parameters. When haveTime is true,
     * clienttimestamp is appended as milliseconds since the epoch with its own trailing "&", so
     * the result always ends in "&".
     */
    public static String buildRequestUrl(boolean haveTime) {
        StringBuilder urlParam = new StringBuilder(UrlConfig.getCommonRequestUrl());
        urlParam.append(getCommonParam());


        if (haveTime) {
            urlParam.append("clienttimestamp=")
                    .append(System.currentTimeMillis())
                    .append("&");
        }

        return urlParam.toString();
    }

    /**
     * Same fields as createBandListPostData, plus devId (empty), the real appUid, platform "car"
     * and q36. The result is not signed here.
     */
    public static JSONObject getCarBandListPostData() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", "");
            jsonObject.put("sid", "");
            jsonObject.put("loginUid", "");
            jsonObject.put("loginSid", "");
            jsonObject.put("devId", "");
            jsonObject.put("appUid", UserIdProvider.INSTANCE.getUserId());
            jsonObject.put("sFrom", "kuwo_sdk");
            jsonObject.put("platform", "car");
            jsonObject.put("q36", Q36Util.getQ36());
            jsonObject.put("channel", DeviceUtils2.getChannel());
            jsonObject.put("version", DeviceInfo.VERSION);
            jsonObject.put("user_type", "AP");
            jsonObject.put("carSource", DeviceInfo.SOURCE);
            jsonObject.put("carModel", App.getInstance().getCarModel());
            jsonObject.put("virtualUid", -1);
            jsonObject.put("virtualSid", "");

            if (DeviceUtils2.isUseHttps()) {
                jsonObject.put("useHttps", "1");
            }

            if (DeviceUtils2.isAudioLite()) {
                jsonObject.put("autiolite", 1);
            }
        } catch (Exception e) {
            Logger.d(TAG, " m:getBandListInfoPostData" + e.getMessage());
        }
        return jsonObject;
    }
}
