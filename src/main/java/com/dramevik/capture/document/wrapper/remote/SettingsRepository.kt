/*
 * Loads SDK settings for the current session and turns the outcome into a Result. read calls the
 * settings API with the session id. A successful response goes to parseSettingsResponse, which
 * builds a capture config from the body. An unsuccessful one goes to mapErrorResponse, which picks
 * an error type by HTTP status and takes the message from the error body. An IOException from the
 * call becomes NoInternetError when the readiness checker reports not ready, and a connection
 * error otherwise.
 */
package com.dramevik.capture.document.wrapper.remote

import com.dramevik.capture.document.api.remote.SessionInfo
import com.dramevik.capture.document.wrapper.adjudication.model.BadRequestError
import com.dramevik.capture.document.wrapper.adjudication.model.CameraError
import com.dramevik.capture.document.wrapper.adjudication.model.ConfigError
import com.dramevik.capture.document.wrapper.adjudication.model.NetworkError as ConnectionError
import com.dramevik.capture.document.wrapper.adjudication.model.DocumentError
import com.dramevik.capture.document.wrapper.adjudication.model.ErrorResult
import com.dramevik.capture.document.wrapper.adjudication.model.FileError
import com.dramevik.capture.document.wrapper.adjudication.model.NoInternetError
import com.dramevik.capture.document.wrapper.adjudication.model.Result
import com.dramevik.capture.document.wrapper.adjudication.model.SettingsResult as SettingsLoaded
import com.dramevik.capture.document.wrapper.adjudication.model.TimeoutError
import com.dramevik.capture.document.wrapper.error.ErrorBodyParser as ErrorResponseParser
import com.dramevik.capture.document.wrapper.sdksettings.AdjudicationSettingsDTO as AdjudicationSettings
import com.dramevik.capture.document.wrapper.adjudication.service.remote.SettingsReader
import com.dramevik.capture.document.wrapper.sdksettings.SettingsApi
import com.dramevik.capture.document.wrapper.createCaptureConfig
import com.dramevik.capture.document.wrapper.network.ReadinessChecker
import java.io.IOException
import retrofit2.Response

internal class SettingsRepository(
    private val sessionInfo: SessionInfo,
    private val networkInformation: ReadinessChecker,
    private val api: SettingsApi
): SettingsReader {

    /**
     * Only IOException is caught here, so any other exception thrown by the API call reaches the
     * caller unchanged.
     */
    override suspend fun read(): Result {
        return try {
            val adjudicationSettingsApiResponse = api.fetchSdkSettings(sessionInfo.sessionId)
            if (adjudicationSettingsApiResponse.isSuccessful) {
                parseSettingsResponse(adjudicationSettingsApiResponse)
            } else {
                mapErrorResponse(adjudicationSettingsApiResponse)
            }
        } catch (e: IOException) {
            // The readiness check runs after the failure. The same IOException is therefore
            // reported as no internet or as a connection problem, depending on the device state at
            // that moment.
            if (!networkInformation.isReady()) {
                ErrorResult(NoInternetError())
            } else {
                // Falls back to a fixed message when the exception carries none.
                ErrorResult(ConnectionError(e.message ?: "There is an issue with server connection."))
            }
        }
    }

    private fun extractErrorMessage(adjudicationSettingsResponse: Response<AdjudicationSettings>): String {
        return ErrorResponseParser.parse(adjudicationSettingsResponse.errorBody()).message
    }

    /**
     * A missing body and a body that createCaptureConfig rejects both end as TimeoutError with
     * code 3800, differing only in the message.
     */
    private fun parseSettingsResponse(adjudicationSettingsResponse: Response<AdjudicationSettings>): Result {
        val body = adjudicationSettingsResponse.body()
        return if (body != null) {
            try {
                val captureConfig = createCaptureConfig(body)
                SettingsLoaded(captureConfig)
            } catch (e: Exception) {
                ErrorResult(TimeoutError("Settings response body is incorrect.", 3800))
            }
        } else {
            ErrorResult(TimeoutError("Settings response body is null.", 3800))
        }
    }

    /**
     * For example, a 502 response matches no listed case and becomes CameraError with code 3502,
     * while a 404 becomes ConfigError with 3404.
     */
    private fun mapErrorResponse(adjudicationSettingsApiResponse: Response<AdjudicationSettings>): ErrorResult {
        // Error codes are the HTTP status code shifted by 3000
        val error = when (adjudicationSettingsApiResponse.code()) {
            400 -> BadRequestError(extractErrorMessage(adjudicationSettingsApiResponse), 3400)
            401 -> FileError(extractErrorMessage(adjudicationSettingsApiResponse), 3401)
            403 -> CameraError(extractErrorMessage(adjudicationSettingsApiResponse), 3403)
            404 -> ConfigError(extractErrorMessage(adjudicationSettingsApiResponse), 3404)
            500 -> DocumentError(extractErrorMessage(adjudicationSettingsApiResponse), 3500)
            else -> CameraError(extractErrorMessage(adjudicationSettingsApiResponse), adjudicationSettingsApiResponse.code() + 3000)
        }
        return ErrorResult(error)
    }
}
