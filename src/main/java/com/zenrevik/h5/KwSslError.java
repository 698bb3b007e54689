package com.zenrevik.h5;

import com.tencent.smtt.export.external.interfaces.SslError;

/**
 * The SSL error of a page load, as the app's web clients see it.
 */
public class KwSslError {
    private final SslError error;

    public KwSslError(SslError error) {
        this.error = error;
    }

    @Override
    public String toString() {
        if (error == null) {
            return "KwSslError{}";
        }
        return "KwSslError{primaryError=" + error.getPrimaryError() + ", url=" + error.getUrl() + "}";
    }
}
