/*
 * Sends the session finish request and uploads captured media, turning each outcome into a typed
 * result instead of throwing. process builds the finish body from the status, items and optional
 * features, sends it under the session id from sessionInfo, and maps the HTTP status to a
 * FinishEvent. uploadVideo and uploadDocument share uploadMedia and differ only in content type.
 * In both paths an IOException becomes an error result whose kind depends on whether
 * networkInformation reports readiness.
 */
package com.dramevik.capture.document.wrapper.remote

import com.dramevik.capture.document.api.remote.SessionInfo
import com.dramevik.capture.document.wrapper.adjudication.OptionalFeaturesCaptured
import com.dramevik.capture.document.wrapper.adjudication.model.AdjudicationItems
import com.dramevik.capture.document.wrapper.adjudication.model.CameraError
import com.dramevik.capture.document.wrapper.adjudication.model.CaptureStatus
import com.dramevik.capture.document.wrapper.adjudication.model.UploadForbidden
import com.dramevik.capture.document.wrapper.adjudication.model.DocumentError
import com.dramevik.capture.document.wrapper.adjudication.model.ErrorEvent
import com.dramevik.capture.document.wrapper.adjudication.model.FileError
import com.dramevik.capture.document.wrapper.adjudication.model.Event as FinishEvent
import com.dramevik.capture.document.wrapper.adjudication.model.UploadSuccess
import com.dramevik.capture.document.wrapper.adjudication.model.NetworkError
import com.dramevik.capture.document.wrapper.adjudication.model.NoInternetError
import com.dramevik.capture.document.wrapper.adjudication.model.BadRequestError as RequestError
import com.dramevik.capture.document.wrapper.adjudication.model.SuccessEvent as SessionFinished
import com.dramevik.capture.document.wrapper.adjudication.model.ConfigError as SessionNotFoundError
import com.dramevik.capture.document.wrapper.adjudication.model.UploadError
import com.dramevik.capture.document.wrapper.adjudication.model.CameraError as UnexpectedResponseError
import com.dramevik.capture.document.wrapper.adjudication.model.UploadResult
import com.dramevik.capture.document.wrapper.adjudication.service.processing.SessionRepository
import com.dramevik.capture.document.wrapper.session.finish.toFinishBody
import com.dramevik.capture.document.wrapper.session.model.MediaUploadApi as S3Api
import com.dramevik.capture.document.wrapper.session.model.SessionFinishApi
import com.dramevik.capture.document.wrapper.network.ReadinessChecker
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response

/**
 * Finishes the session on API and uploads captured media.
 */
internal class RemoteSessionRepository(
    private val sessionInfo: SessionInfo,
    private val networkInformation: ReadinessChecker,
    private val s3Api: S3Api,
    private val sessionApi: SessionFinishApi
) : SessionRepository {

    /**
     * Only IOException is caught, so any other exception from building the body or making the call
     * reaches the caller. An HTTP error status does not throw here, because the call returns the
     * Response and toFinishResult reads its code.
     */
    override suspend fun process(
        status: CaptureStatus,
        items: AdjudicationItems,
        optionalFeatures: OptionalFeaturesCaptured
    ): FinishEvent = try {
        sessionApi
            .finishSession(sessionInfo.sessionId, toFinishBody(status, items, optionalFeatures))
            .toFinishResult()
    } catch (e: IOException) {
        val errorMessage = e.message ?: "There is an issue with server connection."
        // When the readiness check fails, the result is NoInternetError without the exception
        // text. Otherwise the text, or the fixed fallback, is kept in NetworkError.
        if (networkInformation.isReady()) {
            ErrorEvent(
                NetworkError(
                    errorMessage
                )
            )
        } else {
            ErrorEvent(
                NoInternetError()
            )
        }
    }

    /**
     * The named error cases use the HTTP code plus 5000, so 404 gives 5404, while every code from
     * 500 to 505 shares 5500.
     */
    private fun Response<Void>.toFinishResult(): FinishEvent {
        return when (this.code()) {
            // Only 200 and 204 count as finished, so a 201 or any 3xx falls to the unknown branch.
            200, 204 -> SessionFinished()
            400 -> ErrorEvent(
                RequestError(
                    "Request is not properly formatted.", 5400
                )
            )

            401 -> ErrorEvent(
                FileError(
                    "Missing or invalid apiKey header.", 5401
                )
            )
            403 -> ErrorEvent(
                CameraError(
                    "Finish request has been already processed for this session.", 5403
                )
            )
            404 -> ErrorEvent(
                SessionNotFoundError(
                    "Session not found.", 5404
                )
            )
            409 -> ErrorEvent(
                CameraError(
                    "Missing data in finish request or hash verification failed.", 5409
                )
            )
            // Codes above 505 are not in this list and go to the else branch, which adds 5000 to
            // the code, so 418 becomes 5418.
            500,
            501,
            502,
            503,
            504,
            505 -> ErrorEvent(
                DocumentError(
                    "Issue on backend side. Request might be repeated.", 5500
                )
            )
            else -> ErrorEvent(
                UnexpectedResponseError(
                    "Unknown error occurred.", this.code() + 5000
                )
            )
        }
    }

    /**
     * Sends the bytes as an MP4 body, and result handling is in uploadMedia.
     */
    override suspend fun uploadVideo(url: String, bytes: ByteArray): UploadResult =
        uploadMedia(url, bytes, "video/mp4")

    /**
     * Takes the same path as uploadVideo, labelled as a JPEG image.
     */
    override suspend fun uploadDocument(url: String, bytes: ByteArray): UploadResult =
        uploadMedia(url, bytes, "image/jpeg")

    /**
     * Network failures are handled as in process, except the result is wrapped in UploadError
     * instead of ErrorEvent.
     */
    private suspend fun uploadMedia(
        url: String,
        bytes: ByteArray,
        contentType: String
    ): UploadResult = try {
        // The body is built in memory from the whole byte array. toMediaType throws
        // IllegalArgumentException on a malformed type string, which is not an IOException and is
        // not caught.
        s3Api.upload(url, bytes.toRequestBody(contentType.toMediaType())).toUploadResult()
    } catch (e: IOException) {
        val errorMessage = e.message ?: "There is an issue with server connection."
        if (networkInformation.isReady()) {
            UploadError(
                NetworkError(
                    errorMessage
                )
            )
        } else {
            UploadError(
                NoInternetError()
            )
        }
    }

    /**
     * Each listed 2xx code is a success carrying the S3 version id header, which is null when the
     * response lacks it. A 403 gets its own result. Every other code becomes UploadError with the
     * HTTP reason phrase and 4000 plus the code, so 500 gives 4500.
     */
    private fun Response<Void>.toUploadResult(): UploadResult = when (this.code()) {
        200, 201, 202, 204 -> UploadSuccess(this.headers()["x-amz-version-id"])
        403 -> UploadForbidden()
        else -> UploadError(
            CameraError(
                this.message(), 4000 + this.code()
            )
        )

    }
}
