package com.zenrevik.h5;

import com.tencent.smtt.export.external.interfaces.WebResourceError;

/**
 * A resource load error of the web view; -1 and an empty description when none was given.
 */
public class KwWebResourceError {
    private final WebResourceError error;

    public KwWebResourceError(WebResourceError error) {
        this.error = error;
    }

    public int getErrorCode() {
        return error == null ? -1 : error.getErrorCode();
    }

    public CharSequence getDescription() {
        return error == null ? "" : error.getDescription();
    }

    @Override
    public String toString() {
        return "KwWebResourceError{" + getErrorCode() + ", " + getDescription() + "}";
    }
}
