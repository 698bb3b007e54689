/*
 * Builds a description of one server request and logs it at info level under TAG. CgiProperties
 * gathers the request's name, source, type, tag, song id and HTTP result through chained setters.
 * Its toString turns them into one line, and report or send writes that line.
 */
package cgi;

import android.util.Log;

import cn.zenrevik.base.http.HttpResult;

/**
 * Reports of server calls (CGI requests): one line per request with its name, outcome and
 * timing, written to the log.
 */
public final class CgiModel {
    private static final String TAG = "CgiModel";

    private CgiModel() {
    }

    /** What one request reports; every setter returns this so calls chain. */
    public static class CgiProperties {
        private final String name;
        private String source;
        private String type;
        private String requestTag;
        private long musicRid;
        private HttpResult httpResult;

        public CgiProperties(String name) {
            this.name = name;
        }

        public CgiProperties setSource(String source) {
            this.source = source;
            return this;
        }

        public CgiProperties setType(String type) {
            this.type = type;
            return this;
        }

        public CgiProperties setRequestTag(String requestTag) {
            this.requestTag = requestTag;
            return this;
        }

        public CgiProperties setMusicRid(long musicRid) {
            this.musicRid = musicRid;
            return this;
        }

        public CgiProperties setHttpResult(HttpResult httpResult) {
            this.httpResult = httpResult;
            return this;
        }

        /**
         * Same effect as setHttpResult, as is parse below.
         */
        public CgiProperties withResult(HttpResult httpResult) {
            return setHttpResult(httpResult);
        }

        public CgiProperties parse(HttpResult httpResult) {
            return setHttpResult(httpResult);
        }

        public String getName() {
            return name;
        }

        public HttpResult getHttpResult() {
            return httpResult;
        }

        @Override
        public String toString() {
            // A null name is written as "CGI". Each other field is written only when set, and a
            // musicRid of 0 counts as unset. For example, new
            // CgiProperties("songInfo").setMusicRid(42) gives "songInfo rid=42".
            StringBuilder sb = new StringBuilder(name == null ? "CGI" : name);
            if (source != null) sb.append(" src=").append(source);
            if (type != null) sb.append(" type=").append(type);
            if (musicRid != 0) sb.append(" rid=").append(musicRid);
            if (requestTag != null) sb.append(" tag=").append(requestTag);
            // Without an HTTP result the line has no outcome, status code, timing or address.
            if (httpResult != null) {
                sb.append(" ok=").append(httpResult.isSuccess())
                        .append(" code=").append(httpResult.code)
                        .append(" time=").append(httpResult.totalTime).append("ms")
                        .append(" url=").append(httpResult.url);
            }
            return sb.toString();
        }
    }

    public static void report(CgiProperties properties) {
        // A null report logs nothing.
        if (properties != null) {
            Log.i(TAG, properties.toString());
        }
    }

    /**
     * Does the same as report.
     */
    public static void send(CgiProperties properties) {
        report(properties);
    }
}
