/*
 * Sends requests through native functions. Construction passes the configured host to
 * InitWithHost. Each call turns the parameters into JSON, lets SendMessage fill a response buffer
 * and maps the returned code to a Result. The completion handler runs on the calling thread after
 * SendMessage returns.
 */
package com.mivero.cardsdkandroid.managers

import com.mivero.cardsdkandroid.config.Configuration
import com.mivero.cardsdkandroid.exceptions.NetworkException
import com.mivero.cardsdkandroid.utils.RequestMethod

import kotlin.Result

import org.json.JSONObject

import timber.log.Timber

internal class RequestManagerMBED: RequestManager {

    external fun InitWithHost(host: String?) : Void?
    external fun SendMessage(method: Int, action: String, params: String, response: StringBuffer): Long
    private external fun updateHost(host: String)

    private var host: String = Configuration.Factory.instance.host

    init {
        InitWithHost(host)
    }

    override fun performActionWithRequest(
        method: RequestMethod,
        action: String,
        params: Map<String, Any>?,
        completionHandler: (Result<String>) -> Unit
    ) {

        var jsonParams = params

        val sbParams: String = if (jsonParams != null) JSONObject(
            jsonParams
        ).toString() else ""
        val sbResponse = StringBuffer()
        // The method is sent as its enum ordinal, so reordering the RequestMethod constants
        // changes the number the native side receives.
        val res: Long = SendMessage(method.ordinal, action, sbParams, sbResponse)
        val returnString: String = if (sbResponse.isNotEmpty()) sbResponse.toString() else ""
        // Zero means success. Any other code becomes a NetworkException whose message is the code,
        // then a colon, then the response text.
        if (res == 0L) {
            completionHandler(Result.success(returnString))
        } else {
            Timber.e("RequestManagerMBED code : $res" + " - message : $returnString")
            completionHandler(Result.failure(NetworkException("$res : $returnString")))
        }
    }

    companion object {
        private var INSTANCE: RequestManager?= null

        /**
         * Created on first access and reused after that.
         */
        val instance:RequestManager
            get() {
                if (INSTANCE == null) {
                    INSTANCE = RequestManagerMBED()
                }
                return INSTANCE!!
            }
    }
}
