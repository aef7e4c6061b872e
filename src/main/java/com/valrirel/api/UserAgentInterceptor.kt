package com.valrirel.api

import unnamed.f2
import unnamed.mv0
import unnamed.uy0
import unnamed.yc0
import unnamed.zc0

/** Attach a `User-Agent` header to every request. */
class UserAgentInterceptor(private val userAgent: String) : zc0 {
    override fun intercept(chain: yc0): uy0 {
        // Any chain that is not an mv0 makes this cast throw ClassCastException.
        val realChain = chain as mv0
        val builder: f2 = realChain.e.a()
        builder.k("User-Agent", userAgent)
        return realChain.b(builder.d())
    }
}
