/*
 * Contract for one request made of a method, an action and optional parameters, with the outcome
 * returned as a Result through completionHandler.
 */
package com.mivero.cardsdkandroid.managers

import com.mivero.cardsdkandroid.utils.RequestMethod

import kotlin.Result

internal interface RequestManager {

    fun  performActionWithRequest(
        method: RequestMethod, action: String, params:Map<String, Any>? = null,
        completionHandler: (Result<String>) -> Unit
    )
}
