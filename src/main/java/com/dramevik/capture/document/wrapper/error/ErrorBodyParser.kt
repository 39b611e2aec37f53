package com.dramevik.capture.document.wrapper.error

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody

object ErrorBodyParser {
    /**
     * Parse API response to [ErrorBody]. Returns an empty [ErrorBody] when the body is null or can't be parsed.
     * @see ErrorBody
     */
    fun parse(body: ResponseBody?): ErrorBody {
        // A null body skips parsing, and any exception thrown while parsing, such as malformed
        // JSON, also falls back to a default ErrorBody, so this never throws.
        return body?.let { responseBody ->
            try {
                val gson = Gson()
                val type = object : TypeToken<ErrorBody>() {}.type
                gson.fromJson(responseBody.charStream(), type) as ErrorBody
            } catch (e: Exception) {
                e.message
                ErrorBody()
            }

        } ?: ErrorBody()
    }
}
