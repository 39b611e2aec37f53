package com.dramevik.capture.document.wrapper.session.model

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * API interface for finishing a capture session.
 */
interface SessionFinishApi {

    /**
     * Finishes the capture session.
     *
     * @param sessionId The unique identifier of the session to finish
     */
    @POST("v1/document-sessions/{sessionId}/finish-session")
    suspend fun finishSession(
        @Path("sessionId") sessionId: String,
        @Body body: SessionFinishBody
    ): Response<Void>
}
