package videoapi;

import org.json.JSONArray;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.zenrevik.base.bean.video.Video;
import cn.zenrevik.base.http.ServerCall;
import parser.JsonBeans;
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

    /** The qualities (by name, "|" between them) the video is offered in. */
    public static Cancelable requestQualities(long videoId, ResultCallback<String> callback) {
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("id", videoId);
        return ServerCall.get("/api/video/qualities", query, ParserFactory.forData(data -> {
            if (data instanceof JSONArray) {
                JSONArray array = (JSONArray) data;
                StringBuilder names = new StringBuilder();
                for (int i = 0; i < array.length(); i++) {
                    names.append(i == 0 ? "" : "|").append(array.optString(i));
                }
                return names.toString();
            }
            return String.valueOf(data);
        }), result -> callback.onResult(result.isOk() ? 0 : result.getCode(), result.getMessage(),
                result.getData()));
    }

    /** The videos of a song (by its rid) or the video with this id. */
    public static Cancelable requestVideos(long id, ResultCallback<List<Video>> callback) {
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("id", id);
        return ServerCall.get("/api/video/list", query, ParserFactory.forData(data -> JsonBeans.list(Video.class, data)),
                result -> callback.onResult(result.isOk() ? 0 : result.getCode(), result.getMessage(),
                        result.getData()));
    }
}
