/*
 * Four states a screen's data load can be in: loading, loaded, empty, failed.
 */
package cn.zenrevik.kwmusiccar.ui.bean;

public enum UIState {
    LOADING, SUCCESS, EMPTY, FAIL
}
