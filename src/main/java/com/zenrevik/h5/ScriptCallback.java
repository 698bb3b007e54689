package com.zenrevik.h5;

/**
 * Receives the value of a script run in the page.
 */
public interface ScriptCallback {
    void onResult(String result);
}
