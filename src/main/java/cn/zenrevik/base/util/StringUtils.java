package cn.zenrevik.base.util;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    public static String orEmpty(String text) {
        return nullToEmpty(text);
    }

    public static String trim(String text) {
        return text == null ? "" : text.trim();
    }

    /** Formats with a fixed locale, so numbers always use '.' and ASCII digits. */
    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    public static String format(Locale locale, String format, Object... args) {
        return String.format(locale, format, args);
    }

    public static String formatTime(String format, int minute, int second) {
        return format(format, minute, second);
    }

    /** Throws NumberFormatException when the text is no integer. */
    public static int parseInt(String text) {
        return Integer.parseInt(text.trim());
    }

    public static int parseInt(String text, int defaultValue) {
        try {
            return parseInt(text);
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static int parseIntOrDefault(String text, int defaultValue) {
        return parseInt(text, defaultValue);
    }

    public static int toInt(String text) {
        return parseInt(text, 0);
    }

    public static int toInt(String text, int defaultValue) {
        return parseInt(text, defaultValue);
    }

    /** Gives 0 when the text is no number. */
    public static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return 0L;
        }
    }

    /** Throws NumberFormatException when the text is no number. */
    public static float parseFloat(String text) {
        return Float.parseFloat(text.trim());
    }

    /** True for a non-empty run of ASCII digits. */
    public static boolean isNumeric(String text) {
        if (isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /** A mainland China mobile number: 11 digits, starting with 1 and then 3 to 9. */
    public static boolean isMobileNumber(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /** Splits at each separator; empty pieces between separators are kept, trailing ones dropped. */
    public static String[] split(String text, char separator) {
        List<String> parts = new ArrayList<>();
        if (text == null) {
            return new String[0];
        }
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == separator) {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(text.substring(start));
        int size = parts.size();
        while (size > 0 && parts.get(size - 1).isEmpty()) {
            size--;
        }
        return parts.subList(0, size).toArray(new String[0]);
    }

    public static String join(Iterable<?> items, String separator) {
        StringBuilder builder = new StringBuilder();
        if (items != null) {
            boolean first = true;
            for (Object item : items) {
                if (!first) {
                    builder.append(separator);
                }
                builder.append(item);
                first = false;
            }
        }
        return builder.toString();
    }

    public static String encode(String text, String charset) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, charset);
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    public static String bytesToString(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }

    public static String fromBytes(byte[] bytes) {
        return bytesToString(bytes);
    }

    /** Turns each field of the object into "&amp;key=value", the value URL-encoded. */
    public static String jsonToQuery(JSONObject json) {
        StringBuilder builder = new StringBuilder();
        if (json == null) {
            return "";
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            builder.append('&').append(key).append('=').append(encode(json.optString(key), "UTF-8"));
        }
        return builder.toString();
    }
}
