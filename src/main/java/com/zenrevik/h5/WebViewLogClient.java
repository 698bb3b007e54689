/*
 * Routes the X5 web view SDK's log lines into the app's Logger under one tag, at the level the SDK
 * asked for. The SDK's own tag is kept in brackets at the front of the message, so lines from its
 * different parts stay apart.
 */
package com.zenrevik.h5;

import android.content.Context;

import com.tencent.smtt.utils.TbsLogClient;

import logging.Logger;

/**
 * Sends the X5 web view SDK's log lines to the app's log.
 */
public class WebViewLogClient extends TbsLogClient {
    private static final String TAG = "X5Log";

    public WebViewLogClient(Context context) {
        super(context);
    }

    @Override
    public void v(String tag, String msg) {
        // A call v("Core", "ready") logs "[Core] ready" under X5Log.
        Logger.verbose(TAG, "[" + tag + "] " + msg);
    }

    @Override
    public void d(String tag, String msg) {
        Logger.debug(TAG, "[" + tag + "] " + msg);
    }

    @Override
    public void i(String tag, String msg) {
        Logger.info(TAG, "[" + tag + "] " + msg);
    }

    @Override
    public void w(String tag, String msg) {
        Logger.warn(TAG, "[" + tag + "] " + msg);
    }

    @Override
    public void e(String tag, String msg) {
        Logger.error(TAG, "[" + tag + "] " + msg);
    }
}
