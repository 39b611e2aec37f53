/*
 * Hands out the shared RequestManagerMBED instance as the RequestManager.
 */
package com.mivero.cardsdkandroid.managers

internal class RequestManagerFactory {

    companion object {
        fun getRequestManager() : RequestManager {
           return RequestManagerMBED.instance
        }
    }
}
