package cn.zenrevik.base.log;

/**
 * Where a searched keyword came from.
 */
public enum SearchFrom {
    active, history, hotword, suggestion
}
