package cn.zenrevik.commercialization;

/**
 * The state of free mode: hidden when the service does not offer it, closed, or open for a time.
 */
public enum FreeModeType {
    HIDDEN,
    CLOSE,
    OPEN
}
