package http

import cn.zenrevik.base.http.ok.RequestTag
import net.jalvovia.getRequestConfig
import net.jalvovia.octetStreamType
import net.jalvovia.setRequestConfig
import okhttp3.MediaType
import okhttp3.Request

/** The type of a body sent without a Content-Type of its own. */
@JvmField
val DEFAULT_MEDIA_TYPE: MediaType = octetStreamType

/** The tag of the request, or null when none was set. */
fun requestTag(request: Request): RequestTag? = request.getRequestConfig()

fun setRequestTag(builder: Request.Builder, tag: RequestTag?): Request.Builder = builder.setRequestConfig(tag)
