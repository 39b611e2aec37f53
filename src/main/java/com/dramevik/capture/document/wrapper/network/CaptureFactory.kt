/*
 * Builds the objects behind one capture session from an Android context: the shared capture state,
 * an optional video recorder, the camera engine and the listener that receives capture callbacks.
 * Call createVideoRecorder first. Both createImageCapture and createCapture choose their branch by
 * whether a controller is present, and the remote path in createCapture requires one. For a
 * RemoteUseCase, createCapture joins a network monitor, a settings repository and an upload client
 * into a flow and a coordinator. Each of these network parts is backed by its own Retrofit
 * service, whose HTTP client adds the session's API key header. Any other use case gets a local
 * callback aggregator with an AAMVADecoder.
 */
package com.dramevik.capture.document.wrapper.network

import android.content.Context
import android.content.ContextWrapper
import com.dramevik.aamva.AAMVADecoder
import com.dramevik.capture.document.analytics.capture.RemoteCaptureState
import com.dramevik.capture.document.api.CaptureUseCase
import com.dramevik.capture.document.api.LicenseManager
import com.dramevik.capture.document.api.RemoteUseCase
import com.dramevik.capture.document.api.remote.SessionInfo
import com.dramevik.capture.document.wrapper.CaptureCallbackAggregator as CaptureSession
import com.dramevik.capture.document.wrapper.MscEngineWrapper as DocumentCaptureEngine
import com.dramevik.capture.document.wrapper.createCaptureConfig
import com.dramevik.capture.document.wrapper.DocumentCaptureListener
import com.dramevik.capture.document.wrapper.TimeoutCounter
import com.dramevik.capture.document.wrapper.adjudication.CaptureResultBuilder
import com.dramevik.capture.document.wrapper.adjudication.MandatoryCaptureRules
import com.dramevik.capture.document.wrapper.adjudication.AdjudicationAggregator as RemoteCaptureCoordinator
import com.dramevik.capture.document.wrapper.adjudication.AdjudicationFlow as RemoteCaptureFlow
import com.dramevik.capture.document.wrapper.adjudication.processing.ImageProcessor
import com.dramevik.capture.document.wrapper.remote.RemoteSessionRepository as UploadClient
import com.dramevik.capture.document.wrapper.session.model.MediaUploadApi as ContainerApi
import com.dramevik.capture.document.wrapper.session.model.SessionFinishApi as SessionApi
import com.dramevik.capture.document.wrapper.remote.SettingsRepository
import com.dramevik.capture.document.wrapper.sdksettings.SettingsApi
import com.dramevik.capture.document.wrapper.options.CaptureOptions
import com.dramevik.capture.document.wrapper.options.constants.OnOffState
import com.dramevik.capture.document.wrapper.capture.DeviceInfoProvider
import com.dramevik.capture.document.wrapper.capture.DocumentCaptureState
import com.dramevik.capture.document.wrapper.capture.LicenseInfo
import com.dramevik.capture.document.wrapper.processing.DocumentController
import com.dramevik.capture.document.wrapper.processing.FileVideoRecorder
import com.dramevik.capture.document.wrapper.processing.PreviewCaptureEngine as PreviewDocumentCapture
import com.dramevik.capture.document.wrapper.processing.VideoRecorderException
import com.dramevik.capture.document.wrapper.processing.VideoRecordingOptions
import com.dramevik.capture.document.wrapper.utils.toListeners
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Its only state is the context. That context is handed to the network monitor, decoder, engines
 * and recorder directory lookup, so each create call builds new components rather than reusing
 * earlier ones.
 */
internal class CaptureFactory internal constructor(
    private val context: Context
) {

    /**
     * Creates document capture implementation [DocumentCaptureListener]. This step uses
     * single use case.
     *
     * @param useCase          configuration for capture process.
     * @param timeoutCounter   [TimeoutCounter] instance.
     * @param documentRecorderObj video recording component, required for the remote use case.
     * @param documentCaptureState       state of the capture.
     * @return listener implementation.
     * @throws IllegalArgumentException if the video recording component is missing for the remote use case.
     */
    @Suppress("KDocUnresolvedReference")
    fun createCapture(
        @Suppress("SpellCheckingInspection") useCase: CaptureUseCase,
        timeoutCounter: TimeoutCounter,
        documentRecorderObj: DocumentController?,
        documentCaptureState: DocumentCaptureState
    ): DocumentCaptureListener {

        // The runtime type of the use case picks the branch. Inside it, useCase is smart-cast to
        // RemoteUseCase.
        return if (useCase is RemoteUseCase) {
            // Throws IllegalArgumentException with this message when the recorder is null. This
            // happens, for example, when createVideoRecorder returned null because
            // useCase.recordable was false.
            require(documentRecorderObj != null) {
                "Video recording component has not been initialized. Probably wrong use case has been selected."
            }

            // This one rules instance goes to both the flow and the coordinator, so they work on
            // the same object.
            val captureRules = MandatoryCaptureRules()

            // The settings repository, the upload client and the flow all share this one monitor.
            val networkMonitor = NetworkMonitor(context)

            // createHttpClient takes connect, write and read in that order, so this settings
            // service gets 60 s connect, 30 s write and 30 s read timeouts. Its base URL and API
            // key come from the session info.
            val settingsRepository = SettingsRepository(
                getSessionInfo(useCase),
                networkMonitor,
                Retrofit.Builder()
                    .client(
                        createHttpClient(60, 30, 30, getSessionInfo(useCase))
                    )
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(getSessionInfo(useCase).baseUrl)
                    .build()
                    .create(SettingsApi::class.java)
            )

            // The upload client receives two services on the same base URL. The media service has
            // 500 s connect, 250 s write and 250 s read timeouts. The session-finish service has
            // 120 s connect, 30 s write and 90 s read timeouts.
            val client = UploadClient(
                getSessionInfo(useCase),
                networkMonitor,
                Retrofit.Builder()
                    .client(
                        createHttpClient(500, 250, 250, getSessionInfo(useCase))
                    )
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(getSessionInfo(useCase).baseUrl)
                    .build()
                    .create(ContainerApi::class.java),
                Retrofit.Builder()
                    .client(
                        createHttpClient(120, 30, 90, getSessionInfo(useCase))
                    )
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(getSessionInfo(useCase).baseUrl)
                    .build()
                    .create(SessionApi::class.java)
            )

            // The flow gets the repositories, the recorder, a result builder with a new
            // ImageProcessor, a RemoteCaptureState made from the use case, the shared capture
            // state and the shared rules.
            val flow = RemoteCaptureFlow(
                settingsRepository,
                client,
                networkMonitor,
                documentRecorderObj,
                CaptureResultBuilder(ImageProcessor()),
                RemoteCaptureState(useCase),
                documentCaptureState,
                captureRules
            )

            // The same flow object fills both the adjudicationHandler and the finalizer roles. The
            // coordinator itself is what createCapture returns for the remote case.
            RemoteCaptureCoordinator(
                documentRecorderObj,
                adjudicationHandler = flow,
                finalizer = flow,
                useCase.toListeners(),
                documentCaptureState,
                captureRules
            )
        } else {
            // On the local path documentRecorderObj may be null, and it is passed on as it is.
            CaptureSession(
                useCase.toListeners(),
                useCase,
                AAMVADecoder(context),
                timeoutCounter,
                documentRecorderObj
            )
        }
    }

    fun createSession(
        useCase: CaptureUseCase,
        pluginLoader: PluginLoader,
        options: CaptureOptions,
        androidEnvironment: DeviceInfoProvider
    ): DocumentCaptureState {
        // LicenseManager.license must be set before this call, or the !! throws
        // NullPointerException. listFeatureFiles throws IllegalArgumentException when the asset
        // folder cannot be listed. shootStill is true only for OnOffState.ON.
        return DocumentCaptureState(
            useCase,
            pluginLoader.listFeatureFiles().toList(),
            options.additionalOptions.shootStill == OnOffState.ON,
            androidEnvironment,
            LicenseInfo(
                LicenseManager.license!!.version,
                LicenseManager.license!!.id
            )
        )
    }

    /**
     * Returns null when the use case is not recordable. Otherwise it returns a controller that
     * records into a new folder.
     */
    @Throws(VideoRecorderException::class, IOException::class)
    fun createVideoRecorder(useCase: CaptureUseCase): DocumentController? {
        return when {
            useCase.recordable -> {
                    val cw = ContextWrapper(context)
                    // getDir returns the app-private "images" directory and creates it if needed.
                    val directory = cw.getDir("images", Context.MODE_PRIVATE)
                    // The session folder is named after the current time in milliseconds.
                    val fileName = System.currentTimeMillis().toString()
                    val directoryScan = File(directory, fileName)
                    // mkdir returns false if the folder already exists or cannot be made. The
                    // recorder is built whatever it returns.
                    val created = directoryScan.mkdir()
                    val dir = "Video recording session directory: ${directoryScan.absolutePath} created:  $created"
                    // The recorder uses default VideoRecordingOptions. Its controller is the value
                    // callers pass to createImageCapture and createCapture.
                    FileVideoRecorder(
                        directoryScan,
                        VideoRecordingOptions()
                    ).createController()
            }
            else -> {
                null
            }
        }
    }

    fun createImageCapture(
        documentController: DocumentController?,
        options: CaptureOptions,
        pluginLoader: PluginLoader,
        documentCaptureState: DocumentCaptureState
    ): DocumentCaptureEngine {
        // With a controller, the preview engine is built and also given the controller. Without
        // one, the plain engine is used. Both get the same config, derived from the options'
        // subpreset.
        return when {
            documentController != null -> {
                PreviewDocumentCapture(
                    context,
                    options,
                    createCaptureConfig(options.captureConfiguration.subpreset),
                    pluginLoader,
                    documentController,
                    documentCaptureState
                )
            }

            else -> {
                DocumentCaptureEngine(
                    context,
                    options,
                    createCaptureConfig(options.captureConfiguration.subpreset),
                    pluginLoader,
                    documentCaptureState
                )
            }
        }
    }

    /**
     * Provides the session info of a remote use case.
     *
     * @return [SessionInfo] of the [RemoteUseCase]
     *
     * @throws IllegalArgumentException if invoked for another use case than remote
     */
    fun getSessionInfo(useCase: CaptureUseCase): SessionInfo {
        // createCapture calls this once for each service it builds. It only reads
        // useCase.sessionInfo.
        return when (useCase) {
            is RemoteUseCase -> {
                return useCase.sessionInfo
            }
            else -> {
                // Any use case that is not a RemoteUseCase ends up here.
                throw IllegalArgumentException("Can not acquire session info from use case. make sure correct one has been chosen.")
            }
        }
    }

    /**
     * Parameter order is connect, write, read, while the builder sets read before write. Each call
     * makes a new client with its own interceptor, which captures sessionInfo.
     */
    private fun createHttpClient(
        connectSeconds: Long,
        writeSeconds: Long,
        readSeconds: Long,
        sessionInfo: SessionInfo
    ): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(connectSeconds, TimeUnit.SECONDS)
            .readTimeout(readSeconds, TimeUnit.SECONDS)
            .writeTimeout(writeSeconds, TimeUnit.SECONDS)
            .addInterceptor(object : Interceptor {
                // Adds the "apikey" header to every request this client sends. addHeader appends
                // the header and keeps any existing one of the same name.
                override fun intercept(chain: Interceptor.Chain): Response {
                    return chain.proceed(
                        chain.request().newBuilder()
                            .addHeader("apikey", sessionInfo.apiKey)
                            .build()
                    )
                }
            }).build()
    }
}
