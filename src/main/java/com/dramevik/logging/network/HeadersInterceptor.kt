/*
 * Adds each configured header to every request passing through OkHttp, then continues the chain
 * with the rebuilt request.
 */
package com.dramevik.logging.network

import com.dramevik.logging.InternalLogger
import okhttp3.Interceptor
import okhttp3.Response

internal class HeadersInterceptor(private val headers: Map<String, String>): Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val requestWithHeaders = original.newBuilder()
        headers.entries.forEach {
            InternalLogger.instance.error("Adding header ${it.key}")
            // addHeader appends rather than replaces, so a header already on the request is sent
            // with both values.
            requestWithHeaders.addHeader(it.key, it.value)
        }
        requestWithHeaders.method(original.method, original.body)
        return chain.proceed(requestWithHeaders.build())
    }

}
