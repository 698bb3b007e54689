/*
 * Installs an interceptor that rewrites every request URL through the customizer's UrlTransformer.
 * When the customizer supplies no transformer, install adds nothing and requests pass through
 * unchanged.
 */
package net.jalvovia

import apk.customizer.CustomizerLocator
import logging.Logger
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import transformer.UrlTransformer

object HttpInterceptorManager {
    class UrlRewriteInterceptor(private val urlTransformer: UrlTransformer) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request: Request = chain.request()
            val orgUrl = request.url.toUrl().toString()
            // The full URL string goes through transform, and the result must be an absolute http
            // or https URL, because Request.Builder.url(String) throws IllegalArgumentException
            // otherwise.
            val newUrl = urlTransformer.transform(orgUrl)
            Logger.d(TAG, "[intercept] newUrl: $newUrl")
            return chain.proceed(
                request
                    .newBuilder()
                    .url(newUrl)
                    .build()
            )
        }
    }

    fun install(builder: OkHttpClient.Builder) {
        val urlTransformer: UrlTransformer? = CustomizerLocator.customizer.getUrlTransformer()
        Logger.i(TAG, "[addTo] urlTransformer: $urlTransformer")
        if (urlTransformer == null) {
            return
        }
        // addInterceptor registers an application interceptor, which sees each call once, before
        // retries and redirects.
        builder.addInterceptor(UrlRewriteInterceptor(urlTransformer))
    }

    private val TAG: String = "HttpInterceptorManager"
}
