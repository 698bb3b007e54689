/*
 * Builds the vinyl collect and collected-list GET requests for the current user id and turns each
 * answer into a QukuRequestState for the caller's callback. Each method returns a CollectResult
 * that cancels its own request task. Only a successful collect answer is narrowed further, into
 * collected or uncollected.
 */
package collector;

import java.util.HashMap;
import java.util.Map;

import api.CollectParams;
import api.CollectResult;
import app.http.HttpRequestTask;
import callback.QualityViewHolder;
import cn.zenrevik.base.bean.vinylquku.VinylAlbumInfo;
import cn.zenrevik.base.http.ServerCall;
import cn.zenrevik.mod.quku.QukuRequestState;
import cn.zenrevik.open.VinylCollectAction;
import parser.JsonBeans;
import parser.ParserFactory;
import quku.VinylQukuManager;
import user.UserIdProvider;

/**
 * Sends the vinyl collect calls of the signed-in user (/api/vinyl/collect and
 * /api/vinyl/collected); answers arrive on the main thread. A collect call answers whether the album
 * is collected afterwards: VINYL_COLLECTED or VINYL_UNCOLLECTED.
 */
public class VinylCollectorImpl implements VinylCollector {

    @Override
    public CollectResult editAlbumCollect(String albumId, VinylCollectAction action, CollectParams params) {
        Map<String, Object> query = new HashMap<>();
        query.put("uid", UserIdProvider.INSTANCE.getUserId());
        query.put("albumId", albumId);
        query.put("action", action.name().toLowerCase(java.util.Locale.ROOT));
        HttpRequestTask<Boolean> task = ServerCall.get("/api/vinyl/collect", query,
                ParserFactory.forData(ParserFactory::readBoolean), result -> {
                    // Any state other than SUCCESS goes to the caller unchanged.
                    QukuRequestState state = VinylQukuManager.stateOf(result);
                    if (state == QukuRequestState.SUCCESS) {
                        // Boolean.TRUE.equals guards against null data: true gives
                        // VINYL_COLLECTED, while false or null gives VINYL_UNCOLLECTED.
                        state = Boolean.TRUE.equals(result.getData())
                                ? QukuRequestState.VINYL_COLLECTED : QukuRequestState.VINYL_UNCOLLECTED;
                    }
                    params.onResult(state, result.getMessage());
                });
        // The lambda is bound to this task, so cancelling the result stops only this request.
        return task::cancel;
    }

    @Override
    public CollectResult fetchCollectedAlbums(QualityViewHolder holder) {
        Map<String, Object> query = new HashMap<>();
        query.put("uid", UserIdProvider.INSTANCE.getUserId());
        // The data is parsed into a list of VinylAlbumInfo, and the holder gets the state, message
        // and list together, even when the call fails.
        HttpRequestTask<java.util.List<VinylAlbumInfo>> task = ServerCall.get("/api/vinyl/collected", query,
                ParserFactory.forData(data -> JsonBeans.list(VinylAlbumInfo.class, data)),
                result -> holder.onResult(VinylQukuManager.stateOf(result), result.getMessage(), result.getData()));
        return task::cancel;
    }
}
