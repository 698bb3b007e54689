/*
 * Saves and restores the signed-in user in the preferences, with the uid and sid stored as strings
 * under their own keys and the other fields as one JSON text. readUserInfo accepts the JSON only
 * while its uid matches the separately saved uid, so saveUserInfo writes both together. A restored
 * user is marked offline when it has a positive uid and logged out otherwise.
 */
package cn.zenrevik.unkeep.mod.userinfo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import cn.zenrevik.base.bean.UserInfo;
import kotlin.Pair;
import prefs.PreferenceStore;

/**
 * Keeps the signed-in user in the preferences: the uid and sid under "login_uid" and
 * "login_sid", the rest of the user as JSON under "login_user".
 */
public final class UserInfoDataRWHelper {

    private static final String KEY_UID = "login_uid";
    private static final String KEY_SID = "login_sid";
    private static final String KEY_USER = "login_user";

    private UserInfoDataRWHelper() {
    }

    public static void saveLoginIds(String uid, String sid, boolean flush) {
        PreferenceStore.putString("", KEY_UID, uid, flush);
        PreferenceStore.putString("", KEY_SID, sid, flush);
    }

    public static Pair<Integer, String> readUidAndSid() {
        int uid;
        try {
            // A missing uid reads as "0", and a value that is not a number also gives 0.
            uid = Integer.parseInt(PreferenceStore.getString("", KEY_UID, "0"));
        } catch (NumberFormatException e) {
            uid = 0;
        }
        return new Pair<>(uid, PreferenceStore.getString("", KEY_SID, ""));
    }

    /**
     * Saves the user with its ids. The saved login status is that of a session restored without a
     * server check (2) while the user has a uid, else not logged in.
     */
    public static void saveUserInfo(UserInfo user, boolean flush) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", user.getUid());
            json.put("sid", user.getSid());
            json.put("userName", user.getUserName());
            json.put("password", user.getPassword());
            json.put("nickName", user.getNickName());
            json.put("headUrl", user.getHeadUrl());
            json.put("loginType", user.getLoginType());
            json.put("userType", user.getUserType());
        } catch (JSONException e) {
            // If building the JSON fails, nothing is saved: neither the JSON nor the ids.
            return;
        }
        PreferenceStore.putString("", KEY_USER, json.toString(), flush);
        // The ids are written after the JSON. A uid of 0 or less is saved as "0" with an empty
        // sid, so a uid of -5 gives uid "0" and sid "".
        saveLoginIds(String.valueOf(Math.max(user.getUid(), 0)), user.getUid() > 0 ? user.getSid() : "", flush);
    }

    public static UserInfo readUserInfo() {
        UserInfo user = new UserInfo();
        String saved = PreferenceStore.getString("", KEY_USER, "");
        if (!TextUtils.isEmpty(saved)) {
            try {
                JSONObject json = new JSONObject(saved);
                user.setUid(json.optInt("uid"));
                user.setSid(json.optString("sid"));
                user.setUserName(json.optString("userName"));
                user.setPassword(json.optString("password"));
                user.setNickName(json.optString("nickName"));
                user.setHeadUrl(json.optString("headUrl"));
                // A missing loginType stays null rather than becoming an empty string.
                user.setLoginType(json.optString("loginType", null));
                user.setUserType(json.optInt("userType"));
            } catch (JSONException e) {
                return new UserInfo();
            }
        }
        Pair<Integer, String> ids = readUidAndSid();
        // A saved JSON whose uid differs from the separately saved uid is discarded, and an empty
        // user is returned in its place.
        if (ids.getFirst() != user.getUid()) {
            return new UserInfo();
        }
        user.setLoginStatus(user.getUid() > 0 ? UserInfo.STATUS_OFFLINE : UserInfo.STATUS_LOGOUT);
        return user;
    }
}
