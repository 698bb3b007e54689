package request;

import org.json.JSONObject;

import cn.zenrevik.base.bean.vinylquku.VinylAlbumDetailInfo;
import cn.zenrevik.base.bean.vinylquku.VinylAlbumInfo;
import cn.zenrevik.base.http.ServerCall;
import cn.zenrevik.mod.quku.QukuRequestState;
import parser.JsonBeans;
import parser.ParserFactory;
import quku.VinylQukuManager;
import task.Cancelable;

/**
 * Loads the details of a vinyl album (/api/vinyl/detail): its tracks and recommendation. A new
 * request cancels the one before.
 */
public class VinylAlbumDetailRequest {

    /** The outcome: its state, the server's message and, on SUCCESS, the details. */
    public interface Callback {
        void onResult(QukuRequestState state, String msg, VinylAlbumDetailInfo data);
    }

    private Cancelable pending;

    public void request(VinylAlbumInfo album, Callback callback) {
        if (pending != null) {
            pending.cancel();
        }
        java.util.Map<String, Object> query = new java.util.HashMap<>();
        query.put("albumId", album.getAlbumId());
        pending = ServerCall.get("/api/vinyl/detail", query,
                ParserFactory.forData(data -> JsonBeans.fill(VinylAlbumDetailInfo.class, (JSONObject) data)),
                result -> callback.onResult(VinylQukuManager.stateOf(result), result.getMessage(), result.getData()));
    }
}
