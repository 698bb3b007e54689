/*
 * Rebuilds an SDK WebResourceResponse as this subclass by passing its MIME type, encoding, status,
 * reason phrase, headers and data stream into the superclass constructor. KwWebViewClient uses it
 * for HTTP error responses.
 */
package com.zenrevik.h5

import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import java.io.InputStream

class KwWebResourceResponse : WebResourceResponse {

    constructor(response: WebResourceResponse) : this(
        response.mimeType,
        response.encoding,
        response.statusCode,
        response.reasonPhrase,
        response.responseHeaders,
        response.data
    )

    constructor(
        mimeType: String?,
        encoding: String?,
        statusCode: Int,
        reasonPhrase: String,
        responseHeaders: Map<String?, String?>?,
        data: InputStream?
    ) : super(mimeType, encoding, statusCode, reasonPhrase, responseHeaders, data)

}
