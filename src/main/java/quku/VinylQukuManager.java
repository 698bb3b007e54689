package quku;

import java.util.List;

import app.model2.RequestResult;
import cn.zenrevik.base.bean.vinylquku.VinylAlbumInfo;
import cn.zenrevik.base.http.ServerCall;
import cn.zenrevik.mod.quku.QukuRequestState;
import parser.JsonBeans;
import parser.ParserFactory;
import service.OnVinylListChangeListener;
import task.Cancelable;

/**
 * The vinyl section of the music library: the list of vinyl albums (/api/vinyl/albums), answered on
 * the main thread.
 */
public final class VinylQukuManager {
    /** The codes of a request that found no network, and of an answer that could not be read. */
    private static final int NO_NETWORK = 1000;
    private static final int UNREADABLE = 3102;

    private VinylQukuManager() {
    }

    public static Cancelable requestAlbumList(OnVinylListChangeListener listener) {
        return ServerCall.get("/api/vinyl/albums", new java.util.HashMap<String, Object>(),
                ParserFactory.forData(data -> JsonBeans.list(VinylAlbumInfo.class, data)),
                result -> listener.onResult(stateOf(result), result.getMessage(), result.getData()));
    }

    /** SUCCESS for an answer, NET_UNAVAILABLE without network, FAILURE for an unreadable answer. */
    public static QukuRequestState stateOf(RequestResult<?> result) {
        if (result.isOk()) {
            return QukuRequestState.SUCCESS;
        }
        if (result.getCode() == NO_NETWORK) {
            return QukuRequestState.NET_UNAVAILABLE;
        }
        return result.getCode() == UNREADABLE ? QukuRequestState.FAILURE : QukuRequestState.HTTP_ERROR;
    }
}
