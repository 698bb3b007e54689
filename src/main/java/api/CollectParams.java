package api;

import cn.zenrevik.mod.quku.QukuRequestState;

/**
 * Receives the outcome of a collect request: its state and the service's message.
 */
public interface CollectParams {
    void onResult(QukuRequestState state, String message);
}
