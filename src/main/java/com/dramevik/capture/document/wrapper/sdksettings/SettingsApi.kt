/*
 * Retrofit call that fetches one session's settings. Because it returns a Response, HTTP error
 * codes arrive as a value instead of an exception.
 */
package com.dramevik.capture.document.wrapper.sdksettings

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface SettingsApi {

    @GET("v1/document-sessions/{sessionId}/sdk-settings")
    suspend fun fetchSdkSettings(
        @Path("sessionId") sessionId: String
    ): Response<AdjudicationSettingsDTO>
}
