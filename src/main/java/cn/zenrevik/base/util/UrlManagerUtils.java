package cn.zenrevik.base.util;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import prefs.PreferenceStore;

/**
 * Builds the addresses of the app's server calls on {@link UrlConfig}'s server address.
 * <p>
 * A parameter object (a BaseCgiParam, a RequestSpec or any bean) is sent as its fields: a call's
 * path is {@code /api/} and the object's class name without a Param, Params or Request ending
 * (ConfigParam goes to /api/config), and its query holds each field that has a value.
 */
public final class UrlManagerUtils {
    private static final String[] NAME_SUFFIXES = {"Params", "Param", "Request", "Spec"};

    private UrlManagerUtils() {
    }

    public static String getBaseUrl() {
        return UrlConfig.getServerUrl() + "/";
    }

    /** The path of a call described by the given parameter object. */
    public static String getPath(Object param) {
        String name = param.getClass().getSimpleName();
        for (String suffix : NAME_SUFFIXES) {
            if (name.endsWith(suffix) && name.length() > suffix.length()) {
                name = name.substring(0, name.length() - suffix.length());
                break;
            }
        }
        return "/api/" + Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    /** The call's full address with its fields as query; empty for a null parameter. */
    public static String buildUrl(Object param) {
        if (param == null) {
            return "";
        }
        return buildUrl(getPath(param), fieldsOf(param));
    }

    /** As {@link #buildUrl(Object)}, with a sign parameter over the query appended. */
    public static String buildSignedUrl(Object param) {
        if (param == null) {
            return "";
        }
        Map<String, Object> fields = fieldsOf(param);
        String query = toQuery(fields);
        String url = buildUrl(getPath(param), fields);
        return url + (query.isEmpty() ? "?" : "&") + "sign=" + sign(query);
    }

    public static String resolveUrl(Object requestSpec) {
        return buildUrl(requestSpec);
    }

    /** The fields of param, with the signed-in user's uid and sid, as a JSON body. */
    public static JSONObject toJson(Object param) {
        JSONObject json = new JSONObject();
        if (param == null) {
            return json;
        }
        try {
            for (Map.Entry<String, Object> entry : fieldsOf(param).entrySet()) {
                try {
                    json.put(entry.getKey(), toJsonValue(entry.getValue(), 0));
                } catch (JSONException e) {
                    // a value JSON cannot hold (NaN) leaves the field out
                }
            }
            if (!json.has("uid")) {
                json.put("uid", PreferenceStore.getString("", "login_uid", ""));
            }
            if (!json.has("sid")) {
                json.put("sid", PreferenceStore.getString("", "login_sid", ""));
            }
        } catch (JSONException e) {
            // not thrown for a non-null key
        }
        return json;
    }

    public static JSONObject getUserFavoriteListPostData(Object pageParams) {
        return toJson(pageParams);
    }

    public static String getRadioUrl(int type, int[] fids, int pn, long timediv, int noCa, String nall) {
        Map<String, Object> q = new LinkedHashMap<>();
        q.put("type", type);
        q.put("fids", fids);
        q.put("pn", pn);
        q.put("timediv", timediv);
        q.put("no_ca", noCa);
        q.put("nall", nall);
        // ends with "&" so that the caller can append its offset parameter
        return buildUrl("/api/radio", q) + "&";
    }

    /** Favourite artists (type 4) or albums (type 7) of a user, size entries from offset. */
    public static String getFavoriteUrl(int uid, int size, int offset, int type) {
        Map<String, Object> q = new LinkedHashMap<>();
        q.put("uid", uid);
        q.put("type", type);
        q.put("rn", size);
        q.put("start", offset);
        return buildUrl("/api/user/favorite", q);
    }

    public static String getUserFavoriteListUrl(int uid, int size, int offset) {
        Map<String, Object> q = new LinkedHashMap<>();
        q.put("uid", uid);
        q.put("rn", size);
        q.put("start", offset);
        return buildUrl("/api/user/favorite/songlist", q);
    }

    /** Checks that a login is still valid; the answer is {"result":"ok"} or a reason. */
    public static String getUserAgentParams(String uid, String sid) {
        Map<String, Object> q = new LinkedHashMap<>();
        q.put("uid", uid);
        q.put("sid", sid);
        return buildUrl("/api/user/validate", q);
    }

    public static String buildUidSidUrl(int uid, String sid) {
        Map<String, Object> q = new LinkedHashMap<>();
        q.put("uid", uid);
        q.put("sid", sid);
        return buildUrl("/api/user/logout", q);
    }

    public static String buildBindVipUrlParams(String userId, String token, String phone, String channel) {
        Map<String, Object> q = new LinkedHashMap<>();
        q.put("uid", userId);
        q.put("token", token);
        q.put("phone", phone);
        q.put("channel", channel);
        return buildUrl("/api/vip/bind", q);
    }

    public static String getDeviceInfoUrl() {
        return UrlConfig.url("/api/device/info");
    }

    public static String getChannelInfoUrl(long id) {
        Map<String, Object> q = new LinkedHashMap<>();
        q.put("id", id);
        return buildUrl("/api/upgrade/channel", q);
    }

    public static String getAppInfoUrl() {
        return UrlConfig.url("/api/upgrade/app");
    }

    public static String getPartnerTypeUrl(String appId) {
        Map<String, Object> q = new LinkedHashMap<>();
        q.put("appId", appId);
        return buildUrl("/api/partner", q);
    }

    /** src encoded for a URL query, UTF-8. */
    public static String getEncodedParam(String src) {
        if (src == null) {
            return "";
        }
        try {
            return URLEncoder.encode(src, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return src;
        }
    }

    /** path on the server with the given values as query; null values are left out. */
    public static String buildUrl(String path, Map<String, Object> query) {
        String q = toQuery(query);
        String url = UrlConfig.url(path);
        return q.isEmpty() ? url : url + "?" + q;
    }

    private static String toQuery(Map<String, Object> query) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : query.entrySet()) {
            String value = toQueryValue(entry.getValue());
            if (value == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(getEncodedParam(entry.getKey())).append('=').append(getEncodedParam(value));
        }
        return sb.toString();
    }

    private static String toQueryValue(Object value) {
        if (value == null) {
            return null;
        }
        if (value.getClass().isArray()) {
            List<String> parts = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                parts.add(String.valueOf(Array.get(value, i)));
            }
            return TextUtils.join(",", parts);
        }
        if (value instanceof Collection) {
            return TextUtils.join(",", (Collection<?>) value);
        }
        if (isSimple(value)) {
            return String.valueOf(value);
        }
        return toJsonValue(value, 0).toString();
    }

    private static boolean isSimple(Object value) {
        return value instanceof CharSequence || value instanceof Number || value instanceof Boolean
                || value instanceof Character || value instanceof Enum;
    }

    private static Object toJsonValue(Object value, int depth) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (isSimple(value) || value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }
        if (value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                array.put(toJsonValue(Array.get(value, i), depth + 1));
            }
            return array;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Iterator<?> it = ((Collection<?>) value).iterator(); it.hasNext(); ) {
                array.put(toJsonValue(it.next(), depth + 1));
            }
            return array;
        }
        if (depth > 4) {
            return String.valueOf(value);
        }
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : fieldsOf(value).entrySet()) {
            try {
                json.put(entry.getKey(), toJsonValue(entry.getValue(), depth + 1));
            } catch (JSONException e) {
                // left out
            }
        }
        return json;
    }

    /** Non-static, non-null fields of the object's own classes, superclasses first. */
    static Map<String, Object> fieldsOf(Object param) {
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = param.getClass(); c != null && c != Object.class
                && !c.getName().startsWith("java.") && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            chain.add(0, c);
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        for (Class<?> c : chain) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(param);
                    if (value != null) {
                        fields.put(field.getName(), value);
                    }
                } catch (IllegalAccessException | RuntimeException e) {
                    // an unreadable field is not sent
                }
            }
        }
        return fields;
    }

    private static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return "";
        }
    }
}
