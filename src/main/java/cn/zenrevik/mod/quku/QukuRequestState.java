package cn.zenrevik.mod.quku;

/**
 * Progress and outcome of a content request.
 */
public enum QukuRequestState {
    LOADING, SUCCESS, FAILURE, HTTP_ERROR, NET_UNAVAILABLE, VINYL_COLLECTED, VINYL_UNCOLLECTED
}
