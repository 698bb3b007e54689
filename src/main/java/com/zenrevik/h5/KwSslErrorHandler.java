package com.zenrevik.h5;

import com.tencent.smtt.export.external.interfaces.SslErrorHandler;

/**
 * The web view's answer handle for an SSL error, as the app's web clients see it.
 */
public class KwSslErrorHandler {
    private final SslErrorHandler handler;

    public KwSslErrorHandler(SslErrorHandler handler) {
        this.handler = handler;
    }
}
