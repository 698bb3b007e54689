/*
 * Declares shared MediaType constants, exposed to Java as static fields through @JvmField. Also
 * provides helpers that store a RequestConfig as an OkHttp request's typed tag and read it back.
 */
package net.jalvovia

import cn.zenrevik.base.http.ok.RequestTag as RequestConfig
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request

@JvmField
val octetStreamType: MediaType = "application/octet-stream".toMediaType()

@JvmField
val plainTextType: MediaType = "text/plain".toMediaType()

@JvmField
val jsonType: MediaType = "application/json".toMediaType()

@JvmField
val formUrlEncodedType: MediaType = "application/x-www-form-urlencoded".toMediaType()

/**
 * Returns null when no tag of this class was attached; passing null to setRequestConfig removes an
 * existing tag.
 */
fun Request.getRequestConfig(): RequestConfig? {
    return tag(RequestConfig::class.java)
}

fun Request.Builder.setRequestConfig(config: RequestConfig?): Request.Builder {
    return tag(RequestConfig::class.java, config)
}
