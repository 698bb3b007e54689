package urlutil;

/**
 * Tidies a download address before it is fetched.
 */
public final class UrlHelper {
    private UrlHelper() {
    }

    /** Trimmed, with spaces escaped and a scheme: "//host/x" and "host/x" become "http://host/x". */
    public static String normalize(String url) {
        if (url == null) {
            return null;
        }
        String u = url.trim().replace(" ", "%20");
        if (u.isEmpty()) {
            return u;
        }
        if (u.startsWith("//")) {
            return "http:" + u;
        }
        if (!u.contains("://")) {
            return "http://" + u;
        }
        return u;
    }
}
