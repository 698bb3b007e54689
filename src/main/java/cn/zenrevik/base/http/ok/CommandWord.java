package cn.zenrevik.base.http.ok;

/**
 * What a file request is for; kept on the request's tag and reported with it.
 */
public enum CommandWord {
    OTHER,
    CDN_PLAY,
    CDN_PREFETCH,
    CDN_DOWN,
    CDN_PLAY_TS,
    CDN_PREFETCH_TS,
    CDN_DOWNLOAD_TS,
    CDN_2496,
    CDN_51
}
