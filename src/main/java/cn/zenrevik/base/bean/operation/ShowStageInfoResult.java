package cn.zenrevik.base.bean.operation;

/**
 * Whether a stage card was shown.
 */
public enum ShowStageInfoResult {
    SUCCESS, FAILED
}
