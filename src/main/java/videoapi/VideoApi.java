package videoapi;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.zenrevik.base.http.ServerCall;
import parser.ParserFactory;
import task.Cancelable;

/**
 * The video calls of the app's server. Answers reach the callback on the main thread.
 */
public final class VideoApi {

    private VideoApi() {
    }

    /** The address to play a video from, in the quality named. */
    public static Cancelable requestPlayUrl(long videoId, String quality, ResultCallback<String> callback) {
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("id", videoId);
        query.put("quality", quality == null ? "" : quality);
        return ServerCall.get("/api/video/url", query, ParserFactory.forData(data -> {
            if (data instanceof org.json.JSONObject) {
                return ((org.json.JSONObject) data).optString("url", null);
            }
            return data == null ? null : String.valueOf(data);
        }), result -> callback.onResult(result.isOk() ? 0 : result.getCode(), result.getMessage(),
                result.getData()));
    }
}
