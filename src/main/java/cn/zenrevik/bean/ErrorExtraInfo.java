package cn.zenrevik.bean;

/**
 * Details that come with a play or download error.
 */
public class ErrorExtraInfo {
}
