package remote;

import cn.zenrevik.mod.quku.QukuRequestState;

/**
 * Maps a RequestResult code to a content request state.
 */
public final class RequestStates {
    private RequestStates() {
    }

    /** 0 success; 1000 no network; 2000 and 2001 HTTP errors; any other code a failure. */
    public static QukuRequestState fromCode(int code) {
        switch (code) {
            case 0:
                return QukuRequestState.SUCCESS;
            case 1000:
                return QukuRequestState.NET_UNAVAILABLE;
            case 2000:
            case 2001:
                return QukuRequestState.HTTP_ERROR;
            default:
                return QukuRequestState.FAILURE;
        }
    }
}
