/*
 * OkHttp interceptor that rebuilds each outgoing request with a fixed User-Agent.
 */
package com.valrirel.api

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/** Attach a `User-Agent` header to every request. */
class UserAgentInterceptor(private val userAgent: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder: Request.Builder = chain.request().newBuilder()
        // header() replaces any User-Agent already set rather than adding a second one.
        builder.header("User-Agent", userAgent)
        return chain.proceed(builder.build())
    }
}
