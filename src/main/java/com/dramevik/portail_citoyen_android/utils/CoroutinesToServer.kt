package com.dramevik.portail_citoyen_android.utils

import kotlinx.coroutines.withTimeout

class CoroutinesToServer {

    companion object{
        // Returns the request within the given timeout; on failure throws an exception
        // describing the request and the error
        suspend fun tryCatchWithTimeoutCoroutine(request: List<String?>?, timeOut: Long) : List<String?>{
            var response: List<String?>? = null

            try{
                  // The block only assigns the given list, so the timeout bounds no work done
                  // here.
                  withTimeout(timeOut) {
                    response = request
                }
                return response ?: listOf(null, "0")
            }
            catch(x : Exception){
                response = listOf("", "0")
                // Any exception is rethrown wrapped with the request's text, so callers never
                // receive a fallback value.
                throw Exception("error with ${request} and error is $x")
            }
        }

    }

}
