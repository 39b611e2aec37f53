/*
 * Wraps Kotlin lambdas as AsyncAction objects, whose call() runs the lambda on whichever thread
 * invokes it.
 */
package com.jalravik.mph_bio_sdk.android.sdk.content_provider.async

internal object AsyncActions {
    fun <A> action(body: () -> A): AsyncAction<A> {
        return object : AsyncAction<A> {
            override fun call(): A {
                return body()
            }
        }
    }

    fun voidAction(body: () -> Unit): AsyncAction<Void?> {
        return object : AsyncAction<Void?> {
            override fun call(): Void? {
                body.invoke()
                // A Unit body yields null to fit the Void? result type.
                return null
            }
        }
    }
}
