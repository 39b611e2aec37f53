/*
 * Declaration order sets the ordinals: GET 0, POST 1, PUT 2.
 */
package com.mivero.cardsdkandroid.utils

/**
 * HTTP methods of the requests; RequestManagerMBED sends the ordinal to the native side, which
 * keeps the same order.
 */
enum class RequestMethod {
    GET,
    POST,
    PUT
}
