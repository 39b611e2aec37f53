package com.dramevik.capture.document.wrapper.session.model

import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Url

/**
 * API interface for uploading captured media to a given URL.
 */
interface MediaUploadApi {

    @PUT
    suspend fun upload(
        @Url url: String,
        @Body requestBody: RequestBody
    ): Response<Void>
}
