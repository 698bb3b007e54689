/*
 * Converts failures into RequestState: fromQuku and fromCode return CONNECT_FAILED for a few
 * listed values (two QukuRequestState members and three integer codes) and FAILED for all others,
 * so neither ever yields NONE, LOADING or SUCCESS.
 */
package cn.zenrevik.mvp.presenter

import cn.zenrevik.mod.quku.QukuRequestState

enum class RequestState {
    NONE, LOADING, SUCCESS, FAILED, CONNECT_FAILED;

    companion object {

        fun fromQuku(qukuRequestState: QukuRequestState): RequestState {
            return when (qukuRequestState) {
                QukuRequestState.NET_UNAVAILABLE, QukuRequestState.HTTP_ERROR -> CONNECT_FAILED
                else -> FAILED
            }
        }

        // 这几个错误码视为连接失败
        fun fromCode(code: Int): RequestState {
            return when (code) {
                1000, 2000, 2001 -> CONNECT_FAILED
                else -> FAILED
            }
        }
    }
}
