package com.zenrevik.h5;

import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

/**
 * The web view's resource request as the app's web clients see it.
 */
public class KwWebResourceRequest {
    private final WebResourceRequest request;
    private boolean requested;

    public KwWebResourceRequest(WebResourceRequest request) {
        this.request = request;
    }

    public Uri getUrl() {
        return request == null ? null : request.getUrl();
    }

    /**
     * Marks the request as left to the web view's own loading.
     */
    public void markRequested() {
        requested = true;
    }

    @Override
    public String toString() {
        return "KwWebResourceRequest{url=" + getUrl() + ", requested=" + requested + "}";
    }
}
