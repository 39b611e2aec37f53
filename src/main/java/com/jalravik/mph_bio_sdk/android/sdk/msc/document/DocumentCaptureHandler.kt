/*
 * Runs a document, MRZ or barcode capture on the MSC engine and turns the engine's numbered
 * callbacks into listener calls. The constructor picks a set of engine callbacks from the
 * configured app. Each callback checks isStarted, reads result parameters from the engine on the
 * calling thread, and posts the listener call to androidHandler. Most posted calls are skipped
 * once the handler is finished or destroyed. startCapture needs a running preview; it writes the
 * mode-dependent parameters and resets the per-attempt state before frames are collected. Document
 * results build up across callbacks (full image, MRZ lines, regions) until the completion callback
 * sends them, while captureAggregation records timing, successes and the last error for analytics.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.document

import android.content.Context
import com.dramevik.capturesdk.AnalyticsEvent
import com.dramevik.capturesdk.CaptureUtils
import com.dramevik.capturesdk.DocumentCaptureEventReporter
import com.dramevik.capturesdk.DocumentCaptureResultFactory
import com.dramevik.capturesdk.DocumentUserComment
import com.dramevik.capturesdk.EventFactory
import com.dramevik.capturesdk.MrzRecordMapper
import com.dramevik.capturesdk.MscEngineParameterApplier
import com.dramevik.capturesdk.PluginLister
import com.dramevik.capturesdk.Stopwatch
import com.dramevik.mrz.MrzParseException
import com.dramevik.mrz.MrzParser
import com.dramevik.mrz.MrzRecord
import com.dramevik.plugin.core.features.ConfigurationPluginLoader
import com.dramevik.plugin.core.features.configuration.document.DocumentMode
import com.dramevik.plugin.core.features.configuration.face.FeatureConfigurator
import com.dramevik.plugin.core.features.validators.PluginVariant
import com.dramevik.smartsdk.analytics.LoggingManager
import com.dramevik.smartsdk.video.VideoGenerationInProgressException
import com.jalravik.mph_bio_sdk.android.sdk.common.image.ColorSpace
import com.jalravik.mph_bio_sdk.android.sdk.common.image.Image
import com.jalravik.mph_bio_sdk.android.sdk.msc.AbstractCaptureHandler
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.App
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.CaptureError
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.ImageSource
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.AcquisitionMode
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.CodedMode
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.DocCaptureInfo
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.DocLevel
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.DocumentCaptureError
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.DocumentLocation
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.IDocumentCaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.QualityReflection
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.Rectification
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.IMRZLine
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.IMrzRecord
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.MRZLecture
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.MRZLine
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.results.DocumentImage
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.results.MorphoDocumentRegion
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.listeners.BarcodeListener
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.listeners.BarcodeRawDataListener
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.listeners.DocumentCaptureFeedbackListener
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.listeners.DocumentCaptureListener
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.listeners.DocumentCaptureTrackingListener
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.listeners.GenericDocumentCaptureListener
import com.jalravik.mph_bio_sdk.android.sdk.msc.error.exceptions.MSCException
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.VideoRecordingReadyForGenerationListener
import com.jalravik.mph_bio_sdk.android.sdk.utils.image.ImageUtils
import java.util.concurrent.CopyOnWriteArrayList
import morpho.rt.imageconvert.RotationType
import morpho.urt.msc.models.MSCCallback
import morpho.urt.msc.models.RTBuffer
import morpho.urt.msc.mscengine.MSCEngine

/**
 * The capture settings come from CaptureUtils.createFromDocumentOptions, using a plugin loader for
 * the DOCUMENT variant. The base class gets a parameter applier bound to the MSCEngine singleton,
 * and construction can throw MSCException. All callback registration happens in init, so a handler
 * built with an app value outside the three handled cases never delivers results.
 */
open class DocumentCaptureHandler @Throws(MSCException::class) constructor(
    context: Context,
    captureOptions: IDocumentCaptureOptions
) :
    AbstractCaptureHandler(
        context,
        CaptureUtils.createFromDocumentOptions(
            captureOptions,
            ConfigurationPluginLoader(
                PluginLister(context),
                FeatureConfigurator(),
                PluginVariant.DOCUMENT
            )
        ),
        captureOptions,
        MscEngineParameterApplier(MSCEngine.getInstance())
    ),
    IDocumentCaptureHandler {

    /**
     * Receives DocCaptureInfo codes from callback 278529, and DOCUMENT_NOT_DETECTED from callback
     * 278535 when a frame's region values are all zero.
     */
    private var documentCaptureFeedbackListener: DocumentCaptureFeedbackListener? = null
    /**
     * Stays null until a rectified field image is handled in callback 278532. sendDocumentImage
     * then attaches whatever value it holds to the full document image.
     */
    private var documentUserComment: DocumentUserComment? = null
    /**
     * Main result receiver for the document and MRZ paths. It gets failures, field images, the
     * full image, MRZ reads and the finish signal.
     */
    private var documentCaptureListener: DocumentCaptureListener? = null
    /**
     * Holds whichever of the two barcode listener kinds was set last. setProperBarcodeDataValue
     * picks decoded strings or the raw buffer from its runtime type.
     */
    private var barcodeListener: GenericDocumentCaptureListener? = null
    private var documentCaptureTrackingListener: DocumentCaptureTrackingListener? = null
    /**
     * Collects the MRZ lines of one attempt. startCapture replaces it with a new instance, and
     * parseLines removes lines numbered EMPTY_LINE from its list in place.
     */
    private var mrzLecture: MRZLecture? = null
    /**
     * Set by callback 278530 and read by callback 278534, which sends results only when this is
     * non-null. startCapture resets it to null.
     */
    private var tempDocumentImage: DocumentImage? = null
    /**
     * Regions saved by callback 278532 when rectification is disabled. Duplicates are skipped, the
     * list is cleared in startCapture, and sendDocumentImage appends it to the full image's region
     * list.
     */
    private var morphoDocumentRegions: MutableList<MorphoDocumentRegion?>? = ArrayList()
    /**
     * Shared analytics reporter. Callbacks report successes and last errors to it from the engine
     * thread, and saveCaptureError reads its stopwatch and session.
     */
    private var captureAggregation: DocumentCaptureEventReporter
    /**
     * Callback 278535 appends a region per frame, and callback 278536 copies then clears the list.
     * The copy-on-write list means taking that copy never fails because of a concurrent add.
     */
    private lateinit var trakingList: MutableList<MorphoDocumentRegion?>

    /**
     * The reporter, the MRZ lecture and the tracking list are created here, because every callback
     * registered below dereferences them when it fires.
     */
    init {
        captureAggregation = DocumentCaptureEventReporter(Stopwatch())
        mrzLecture = MRZLecture()
        trakingList = CopyOnWriteArrayList<MorphoDocumentRegion?>()
        // Only the callbacks for the configured app are registered. For example, MSC_APP_MRZ gets
        // the MRZ line and completion callbacks plus the feedback callback, but no image
        // callbacks.
        when (mscOptions.app) {
            App.MSC_APP_BARCODE -> {
                addStandardBarcodeCallbacks()
                addDocumentFeedBackInfoCallback()
            }

            App.MSC_APP_MRZ -> {
                addMRZCallbacks()
                addDocumentFeedBackInfoCallback()
            }

            App.MSC_APP_DOC -> {
                // The extra ID1 barcode callback (278533) is registered only in this document
                // mode, alongside the normal document callbacks.
                if (captureOptions.getDocumentCaptureMode() == DocumentMode.CAPTURE_DOCUMENT_IMAGE_BARCODE_VERY_LOW_ID1) {
                    addBarcodeID1Callback()
                }
                // Errors from writing the shoot-still parameter are swallowed inside
                // setShootStillOption, so they cannot stop construction.
                setShootStillOption(captureOptions.isSingleShootCaptureEnabled)
                addDocumentCallbacks()
                addDocumentFeedBackInfoCallback()
            }

            else -> {
            }
        }
        // Writes the generic rule parameters only in the barcode ID1 document mode. For every
        // other mode it writes nothing.
        setDocumentGenericRules(captureOptions)
        // The attempt number comes from the options object's hashCode.
        captureAggregation.setAttemptNumber(captureOptions.hashCode())
        captureAggregation.setCaptureFlag(captureOptions.isSingleShootCaptureEnabled)
        // setDatFiles must run first, because the next line hands the resulting datFiles to the
        // reporter.
        setDatFiles(PluginVariant.DOCUMENT)
        captureAggregation.setDatFiles(datFiles)
    }

    /**
     * Reports WRONG_MRZ_CHECKSUM only when a listener is set, the parse error message contains
     * that text, the handler is still active, and the mode is
     * CAPTURE_DOCUMENT_IMAGE_MRZ_MEDIUM_VERYLOW_ID. Every other parse error is dropped. The
     * listener is called directly on the calling thread, not posted to androidHandler.
     */
    private fun handleChecksumError(e: MrzParseException) {
        if (documentCaptureListener != null && e.message!!.contains("Wrong mrz checksum")) {
            if (!isFinishedOrDestroyed) {
                val documentCaptureMode =
                    getCaptureOptions().getDocumentCaptureMode()
                if (documentCaptureMode == DocumentMode.CAPTURE_DOCUMENT_IMAGE_MRZ_MEDIUM_VERYLOW_ID) {
                    captureAggregation.setLastError(DocumentCaptureError.WRONG_MRZ_CHECKSUM)
                    documentCaptureListener!!.onDocumentCaptureFailure(DocumentCaptureError.WRONG_MRZ_CHECKSUM)
                }
            }
        }
    }

    /**
     * Returns null whenever parsing fails, including the plain Exception that parseLines throws
     * for a null or empty line list. Callers pass that null record straight to onMRZDocumentRead.
     */
    private fun readMrzRecord(): IMrzRecord? {
        var iMrz: IMrzRecord? = null
        try {
            iMrz = MrzRecordMapper.createMrzRecord(
                parseLines(mrzLecture!!.lines)
            )
        } catch (e: MrzParseException) {
            handleChecksumError(e)
        } catch (ignore: Exception) {
        }
        return iMrz
    }

    /**
     * The failure is recorded in the reporter at once. The listener gets the failure and then the
     * finish call together in one posted task. super.onCaptureTimeout runs in every case, even
     * without a listener.
     */
    override fun onCaptureTimeout() {
        if (documentCaptureListener != null && !isFinishedOrDestroyed) {
            captureAggregation.reportFailure(DocumentCaptureError.CAPTURE_TIMEOUT)
            androidHandler.post(Runnable {
                documentCaptureListener!!.onDocumentCaptureFailure(
                    DocumentCaptureError.CAPTURE_TIMEOUT
                )
                documentCaptureListener!!.onCaptureFinish()
            })
        }
        super.onCaptureTimeout()
    }

    /**
     * Builds a failure event from the elapsed stopwatch time, the session label and max attempts,
     * and the dat files. A null error is recorded as UNKNOWN, and the event is tracked only while
     * LoggingManager is enabled.
     */
    override fun saveCaptureError(captureError: CaptureError?) {
        val captureSettings = captureSettings
        val elapsedTime: Long = captureAggregation.durationCounter.elapsedTime()
        val attemptLabel: String = captureAggregation.session.label
        val maxAttempts = captureAggregation.session.maxAttempts
        val captureFailureEvent: AnalyticsEvent = EventFactory.createCaptureFailureEvent(
            captureSettings, elapsedTime, captureError ?: CaptureError.UNKNOWN, attemptLabel, maxAttempts, datFiles
        )
        if (LoggingManager.enabled) {
            LoggingManager.logger
                .track(captureFailureEvent.type.eventName, captureFailureEvent.data)
        }
    }

    @Throws(MSCException::class, VideoGenerationInProgressException::class)
    override fun startCapture() {
        // Nothing happens unless the preview is running. Regions, the temp image and the MRZ lines
        // from an earlier attempt are cleared only on this path.
        if (isPreviewRunning) {
            val documentCaptureOptions = captureSettings as IDocumentCaptureOptions
            // The stopwatch starts here, so the elapsed time in saveCaptureError is measured from
            // the latest startCapture.
            captureAggregation.durationCounter.start()
            captureAggregation.session.mode = documentCaptureOptions.getDocumentCaptureMode()
            val type = documentCaptureOptions.getDocumentAcquisitionMode()
            // When the options give no acquisition mode, HIGH is used, and its value is written to
            // engine parameter 196612.
            mscSetInt32Parameter(196612, (if (type != null) type else AcquisitionMode.HIGH)!!.value)
            // Writes rectification and min DPI only for the document modes listed in
            // setSettingsBasedOnDocumentCaptureMode.
            setSettingsBasedOnDocumentCaptureMode(documentCaptureOptions)
            // The stale regions, image and MRZ lines are cleared before frames start. Otherwise
            // callbacks from the new attempt could mix them with results from the previous one.
            if (morphoDocumentRegions != null) morphoDocumentRegions!!.clear()
            tempDocumentImage = null
            mrzLecture = MRZLecture()
            startCollectingFrames()
            super.startCapture()
        }
    }

    /**
     * Shared by the standard barcode callback (299009 reading buffer 233473) and the ID1 one
     * (278533 reading buffer 212996). A non-empty buffer is a success that ends the capture. An
     * empty or null buffer only posts BAD_CAPTURE_BARCODE and leaves frames running, so a later
     * callback can still succeed.
     */
    private fun addBarcodeCallbacks(callbackId: Int, msBufferParam: Int) {
        MSCEngine.getInstance().RegisterCallback(callbackId, object : MSCCallback {
            override fun Callback() {
                if (isStarted) {
                    if (MSCEngine.getInstance() == null) return
                    val value = MSCEngine.getInstance().GetBufferParameter(msBufferParam)
                    if (value != null && value.size > 0) {
                        // Kotlin's String(ByteArray) decodes as UTF-8. The list handed to a
                        // BarcodeListener always has exactly this one entry.
                        val data = String(value.data)
                        val list: MutableList<String?> = ArrayList<String?>()
                        list.add(data)
                        // Success is recorded on the engine thread before posting, so the reporter
                        // counts it even if the listener is gone by the time the task runs.
                        captureAggregation.reportSuccess()
                        captureAggregation.successReported = true
                        androidHandler.post(Runnable setProperBarcodeDataValue@{
                            try {
                                // The engine event is triggered before the listener check, so it
                                // fires even when no listener will be called. An MSCException here
                                // is ignored.
                                mscTriggerEvent(327682)
                            } catch (e: MSCException) {
                            }
                            if (barcodeListener == null || isFinishedOrDestroyed) {
                                return@setProperBarcodeDataValue
                            }
                            setProperBarcodeDataValue(barcodeListener, list, value)
                            // Frame collection stops before onCaptureFinish, so the listener is
                            // told about the finish only after frames are no longer gathered.
                            stopCollectingCaptureFrames()
                            barcodeListener!!.onCaptureFinish()
                        })
                    } else {
                        captureAggregation.setLastError(DocumentCaptureError.BAD_CAPTURE_BARCODE)
                        androidHandler.post(Runnable {
                            if (barcodeListener != null && !isFinishedOrDestroyed) {
                                barcodeListener!!.onDocumentCaptureFailure(
                                    DocumentCaptureError.BAD_CAPTURE_BARCODE
                                )
                            }
                        })
                    }
                }
            }
        })
    }

    /**
     * Registered from init only in the CAPTURE_DOCUMENT_IMAGE_BARCODE_VERY_LOW_ID1 mode.
     */
    private fun addBarcodeID1Callback() {
        addBarcodeCallbacks(278533, 212996)
    }

    /**
     * Registers six callbacks: 278530 (full image), 278531 (text fields and MRZ lines), 278534
     * (completion), 278532 (field image or region), 278536 (tracking flush) and 278535 (tracking
     * region). Each one reads its values only while isStarted.
     */
    private fun addDocumentCallbacks() {
        MSCEngine.getInstance().RegisterCallback(
            278530,
            object : MSCCallback {
                override fun Callback() {
                    if (isStarted) {
                        if (MSCEngine.getInstance() == null) {
                            return
                        }
                        // The image comes from buffer parameter 197896 when present, decoded as
                        // RGB24 with automatic rotation. Otherwise it comes from image parameter
                        // 197894, copied with that image's own color space, size, stride and DPI.
                        var image: Image? = null
                        val colorSpace: ColorSpace = ColorSpace.RGB24
                        val rtImageBugged =
                            MSCEngine.getInstance().GetBufferParameter(197896)
                        try {
                            if (rtImageBugged == null) {
                                val rtImage =
                                    MSCEngine.getInstance().GetImageParameter(197894)
                                if (rtImage != null) {
                                    image = ImageUtils.RAWToRAW(
                                        rtImage.getData().data,
                                        rtImage.getColorSpace(),
                                        rtImage.getWidth(),
                                        rtImage.getHeight(),
                                        rtImage.getStride(),
                                        rtImage.getResolutionDPI()
                                    )
                                    ImageUtils.convertRAWToJPEG(
                                        image!!.colorSpace(),
                                        image!!.width(),
                                        image!!.height(),
                                        image!!.stride(),
                                        image!!.resolutionDPI(),
                                        image!!.buffer,
                                        100.0f
                                    )
                                }
                            } else {
                                image = ImageUtils.convertUnknownToRTRAW(
                                    rtImageBugged.data,
                                    colorSpace,
                                    RotationType.LI_R_AUTO
                                )
                                ImageUtils.convertRAWToJPEG(
                                    image!!.colorSpace(),
                                    image.width(),
                                    image.height(),
                                    image.stride(),
                                    image.resolutionDPI(),
                                    image.buffer,
                                    100.0f
                                )
                            }
                            // When neither source gives an image, the callback returns without
                            // storing anything and without reporting a failure.
                            if (image == null) {
                                return
                            }
                            // Engine code 213016 is mapped through getEnum and valueOf. Any
                            // exception, such as an unknown code, falls back to NONE rather than
                            // failing the capture.
                            var reflection: QualityReflection?
                            try {
                                reflection =
                                    QualityReflection.valueOf(
                                        QualityReflection.getEnum(
                                            MSCEngine.getInstance().GetInt32Parameter(
                                                213016
                                            )
                                        )
                                    )
                            } catch (e: Exception) {
                                reflection = QualityReflection.NONE
                            }

                            // The sharpness (213015) and integrity (213017) values are stored on
                            // the image unchanged.
                            val sharpnessValue = MSCEngine.getInstance().GetInt32Parameter(
                                213015
                            )
                            val integrityValue = MSCEngine.getInstance().GetInt32Parameter(
                                213017
                            )
                            // An unmappable code falls back to NOMINAL; the same fallback pattern
                            // below gives VERY_LOW for DocLevel.
                            var codedMode: CodedMode?
                            try {
                                codedMode =
                                    CodedMode.valueOf(
                                        CodedMode.getEnum(
                                            MSCEngine.getInstance().GetInt32Parameter(
                                                213021
                                            )
                                        )
                                    )
                            } catch (e: Exception) {
                                codedMode = CodedMode.NOMINAL
                            }

                            var docLevel: DocLevel?
                            try {
                                docLevel =
                                    DocLevel.valueOf(
                                        DocLevel.getEnum(
                                            MSCEngine.getInstance().GetInt32Parameter(
                                                213020
                                            )
                                        )
                                    )
                            } catch (e: Exception) {
                                docLevel = DocLevel.VERY_LOW
                            }

                            // The full image is marked DOC_FULL and CAMERA, which sets it apart
                            // from the ID_DOCUMENT field images built in callback 278532.
                            val documentImage = DocumentImage(
                                image.buffer,
                                image.stride(),
                                image.width(),
                                image.height(),
                                image.colorSpace(),
                                image.resolutionDPI()
                            )
                            documentImage.setIntegrityPercentage(integrityValue)
                            documentImage.setQualityReflection(reflection)
                            documentImage.setSharpnessPercentage(sharpnessValue)
                            documentImage.setDocumentLocation(DocumentLocation.DOC_FULL)
                            documentImage.setSource(ImageSource.CAMERA)
                            documentImage.setCodedMode(codedMode)
                            documentImage.setDocLevel(docLevel)
                            val rectification = getCaptureOptions().rectification
                            // The image is only stored here. Callback 278534 delivers it, so a
                            // second 278530 before completion overwrites the first.
                            tempDocumentImage = documentImage
                        } catch (e: Exception) {
                            // Any exception while building the image posts BAD_CAPTURE_DOCUMENT,
                            // but the capture keeps running and no finish is sent.
                            captureAggregation.setLastError(DocumentCaptureError.BAD_CAPTURE_DOCUMENT)
                            androidHandler.post(Runnable {
                                if (documentCaptureListener != null && !isFinishedOrDestroyed) {
                                    documentCaptureListener!!.onDocumentCaptureFailure(
                                        DocumentCaptureError.BAD_CAPTURE_DOCUMENT
                                    )
                                }
                            })
                        }
                    }
                }
            })
        // Handles only labels that contain "MRZLine"; any other label leaves the MRZ lecture
        // unchanged.
        MSCEngine.getInstance().RegisterCallback(278531,
            object : MSCCallback {
                override fun Callback() {
                    if (isStarted) {
                        if (MSCEngine.getInstance() == null) {
                            return
                        }
                        val label =
                            MSCEngine.getInstance().GetStringParameter(212993)
                        val content =
                            MSCEngine.getInstance().GetStringParameter(212994)
                        if (label != null && label.contains("MRZLine")) {
                            var docLevel: DocLevel?
                            try {
                                docLevel =
                                    DocLevel.valueOf(
                                        DocLevel.getEnum(
                                            MSCEngine.getInstance().GetInt32Parameter(
                                                213020
                                            )
                                        )
                                    )
                            } catch (e: Exception) {
                                docLevel = DocLevel.VERY_LOW
                            }

                            // An empty or missing text for an MRZ line ends the attempt. It
                            // records INVALID_MRZ as last error and still calls reportSuccess,
                            // then posts the failure, stops frames and finishes. The line is not
                            // added.
                            if (label.contains("MRZLine") && (content == null || content.isEmpty())) {
                                captureAggregation.setLastError(DocumentCaptureError.INVALID_MRZ)
                                captureAggregation.reportSuccess();
                                androidHandler.post(Runnable {
                                    if (documentCaptureListener != null && !isFinishedOrDestroyed) {
                                        documentCaptureListener!!.onDocumentCaptureFailure(
                                            DocumentCaptureError.INVALID_MRZ
                                        )
                                        stopCollectingCaptureFrames()
                                        documentCaptureListener!!.onCaptureFinish()
                                    }
                                })
                                return
                            }
                            var line = MRZLine()
                            line.text = (content)
                            line.docLevel = (docLevel)
                            // Line number fallbacks, for example: "MRZLine2" fails the first
                            // toInt, then gives 2 once "MRZLine" is removed. A bare "MRZLine"
                            // fails both and takes the current line count, so with 2 lines stored
                            // it becomes 2.
                            try {
                                line.lineNumber = label.replace("READ_MRZ.Line.", "").toInt()
                            } catch (e: NumberFormatException) {
                                try {
                                    line.lineNumber = label.replace("MRZLine", "").toInt()
                                } catch (er: NumberFormatException) {
                                    line.lineNumber = mrzLecture!!.lines.size
                                }
                            }
                            mrzLecture!!.addLine(line)
                        }
                    }
                }
            })
        // Completion callback, which does nothing until callback 278530 has stored an image. The
        // MRZ is parsed on the engine thread, so a checksum failure can reach the listener before
        // the posted read result. An empty lecture yields an empty line list and a null record.
        MSCEngine.getInstance().RegisterCallback(
            278534,
            object : MSCCallback {
                override fun Callback() {
                    if (isStarted) {
                        if (MSCEngine.getInstance() == null) {
                            return
                        }
                        if (tempDocumentImage != null) {
                            // With rectification disabled, the image, its regions and the listener
                            // call are all deferred to androidHandler. With it enabled, the image
                            // is collected here first.
                            sendDocumentImage()
                            captureAggregation.reportSuccess()
                            val record = readMrzRecord()
                            androidHandler.post(Runnable {
                                if (documentCaptureListener != null && !isFinishedOrDestroyed) {
                                    documentCaptureListener!!.onMRZDocumentRead(
                                        mrzLecture!!.lines.filterNotNull(),
                                        record
                                    )
                                    stopCollectingCaptureFrames()
                                    documentCaptureListener!!.onCaptureFinish()
                                }
                            })
                        }
                    }
                }
            })
        // Field callback. With rectification disabled it only records the field's region, and with
        // it enabled it sends a rectified field image to the listener right away. Location comes
        // from 197892 and the label from 212993.
        MSCEngine.getInstance()
            .RegisterCallback(278532, object : MSCCallback {
                override fun Callback() {
                    if (isStarted) {
                        if (MSCEngine.getInstance() == null) {
                            return
                        }
                        val documentLocationInt = MSCEngine.getInstance().GetInt32Parameter(197892)
                        val label = MSCEngine.getInstance().GetStringParameter(212993)
                        var location: DocumentLocation
                        // Unknown or unmappable location codes become UNKNOWN instead of failing
                        // the callback.
                        try {
                            location = DocumentLocation.valueOf(
                                DocumentLocation.getEnum(documentLocationInt)!!.name
                            )
                        } catch (e: Exception) {
                            location = DocumentLocation.UNKNOWN
                        }
                        try {
                            val rectification = getCaptureOptions().rectification
                            // Success is reported before the rectification branch, so it is
                            // counted even when the branch sends nothing or throws later.
                            captureAggregation.reportSuccess()
                            when (rectification) {
                                Rectification.DISABLE -> {
                                    saveDocumentRegions(location)
                                }

                                Rectification.ENABLE -> {
                                    val rtImage = MSCEngine.getInstance().GetImageParameter(
                                        212995
                                    )
                                    if (rtImage == null) {
                                        // A missing rectified image is turned into an exception on
                                        // purpose. The outer catch maps it to
                                        // BAD_CAPTURE_DOCUMENT_IMAGE.
                                        throw NullPointerException("rtImage is null")
                                    }
                                    val image = ImageUtils.RAWToRAW(
                                        rtImage.getData().data,
                                        rtImage.getColorSpace(),
                                        rtImage.getWidth(),
                                        rtImage.getHeight(),
                                        rtImage.getStride(),
                                        rtImage.getResolutionDPI()
                                    )

                                    var reflection: QualityReflection?
                                    try {
                                        reflection =
                                            QualityReflection.valueOf(
                                                QualityReflection.getEnum(
                                                    MSCEngine.getInstance().GetInt32Parameter(
                                                        213016
                                                    )
                                                )
                                            )
                                    } catch (e: Exception) {
                                        reflection = QualityReflection.NONE
                                    }

                                    val sharpnessValue =
                                        MSCEngine.getInstance().GetInt32Parameter(
                                            213015
                                        )
                                    val integrityValue =
                                        MSCEngine.getInstance().GetInt32Parameter(
                                            213017
                                        )
                                    // When the conversion gives no image, the callback ends
                                    // silently after the quality values were read.
                                    if (image == null) return
                                    var docLevel: DocLevel?
                                    try {
                                        docLevel =
                                            DocLevel.valueOf(
                                                DocLevel.getEnum(
                                                    MSCEngine.getInstance().GetInt32Parameter(
                                                        213020
                                                    )
                                                )
                                            )
                                    } catch (e: Exception) {
                                        docLevel = DocLevel.VERY_LOW
                                    }

                                    // The comment is built from the current session snapshot and
                                    // kept in the field, so sendDocumentImage later attaches the
                                    // latest one to the full image.
                                    documentUserComment = DocumentCaptureResultFactory.buildResult(
                                        androidEnvironment,
                                        captureAggregation.session.build()
                                    )
                                    val documentImage = DocumentImage(
                                        image.buffer,
                                        image.stride(),
                                        image.width(),
                                        image.height(),
                                        image.colorSpace(),
                                        image.resolutionDPI()
                                    )
                                    documentImage.setUserComment(documentUserComment)
                                    documentImage.setLabel(label)
                                    documentImage.setIntegrityPercentage(integrityValue)
                                    documentImage.setQualityReflection(reflection)
                                    documentImage.setSharpnessPercentage(sharpnessValue)
                                    documentImage.setDocumentLocation(location)
                                    documentImage.setSource(ImageSource.ID_DOCUMENT)
                                    documentImage.setDocLevel(docLevel)
                                    // Field images go out one per callback through
                                    // onCaptureFieldImageDocument. They are independent of
                                    // tempDocumentImage and do not finish the capture.
                                    androidHandler.post(Runnable {
                                        if (documentCaptureListener != null && !isFinishedOrDestroyed) {
                                            documentCaptureListener!!
                                                .onCaptureFieldImageDocument(
                                                    documentImage,
                                                    label
                                                )
                                        }
                                    })
                                }

                                else -> {}
                            }
                        } catch (e: Exception) {
                            // Any failure in the field path, including the null rectified image,
                            // posts BAD_CAPTURE_DOCUMENT_IMAGE without stopping frames.
                            captureAggregation.setLastError(DocumentCaptureError.BAD_CAPTURE_DOCUMENT_IMAGE)
                            androidHandler.post(Runnable {
                                if (documentCaptureListener != null && !isFinishedOrDestroyed) {
                                    documentCaptureListener!!
                                        .onDocumentCaptureFailure(DocumentCaptureError.BAD_CAPTURE_DOCUMENT_IMAGE)
                                }
                            })
                        }
                    }
                }
            })
        // Flushes the regions gathered since the last flush. The copy is posted, so the listener's
        // list is not touched by later adds. The shared list is cleared even when no listener is
        // set, so regions never pile up.
        MSCEngine.getInstance().RegisterCallback(
            278536,
            object : MSCCallback {
                override fun Callback() {
                    if (isStarted) {
                        if (MSCEngine.getInstance() == null) return
                        val regions: MutableList<MorphoDocumentRegion?> = ArrayList()
                        regions.addAll(trakingList)
                        trakingList.clear()
                        if (documentCaptureTrackingListener != null && !isFinishedOrDestroyed) {
                            androidHandler.post(Runnable {
                                documentCaptureTrackingListener!!.onTracking(regions)
                            })
                        }
                    }
                }
            })
        // Per-frame tracking region: eight coordinate and size values (212997 to 213004) plus
        // label and page indices. A found region is only queued here; callback 278536 delivers it.
        MSCEngine.getInstance().RegisterCallback(
            278535,
            object : MSCCallback {
                override fun Callback() {
                    if (isStarted) {
                        if (MSCEngine.getInstance() == null) return
                        var location: DocumentLocation
                        val documentLocationInt = MSCEngine.getInstance().GetInt32Parameter(
                            197892
                        )
                        val labelIndex =
                            MSCEngine.getInstance().GetInt32Parameter(198152)
                        val pageIndex =
                            MSCEngine.getInstance().GetInt32Parameter(198153)
                        val left =
                            MSCEngine.getInstance().GetDoubleParameter(212997).toFloat()
                        val top = MSCEngine.getInstance().GetDoubleParameter(212998).toFloat()

                        val right =
                            MSCEngine.getInstance().GetDoubleParameter(212999).toFloat()
                        val bottom =
                            MSCEngine.getInstance().GetDoubleParameter(213000).toFloat()
                        val imageWidth =
                            MSCEngine.getInstance().GetDoubleParameter(213001).toFloat()
                        val imageHeight =
                            MSCEngine.getInstance().GetDoubleParameter(213002).toFloat()
                        val logicalWidth =
                            MSCEngine.getInstance().GetDoubleParameter(213003).toFloat()
                        val logicalHeigth =
                            MSCEngine.getInstance().GetDoubleParameter(213004).toFloat()
                        try {
                            location = DocumentLocation.valueOf(
                                DocumentLocation.getEnum(documentLocationInt)!!.name
                            )
                        } catch (e: Exception) {
                            location = DocumentLocation.UNKNOWN
                        }

                        // An all-zero region means no document was found in the frame
                        if (left == 0.0f && top == 0.0f && right == 0.0f && bottom == 0.0f && imageWidth == 0.0f && imageHeight == 0.0f && logicalWidth == 0.0f && logicalHeigth == 0.0f) {
                            // Frames with no document send feedback instead of queueing a region,
                            // so the tracking flush gets nothing for them.
                            val feedback = DocCaptureInfo.DOCUMENT_NOT_DETECTED
                            androidHandler.post(Runnable {
                                if (documentCaptureFeedbackListener != null && !isFinishedOrDestroyed) {
                                    documentCaptureFeedbackListener!!.onCaptureInfo(
                                        feedback
                                    )
                                }
                            })
                            return
                        }

                        val region = MorphoDocumentRegion(
                            location,
                            left, top, right, bottom, imageWidth, imageHeight, logicalWidth, logicalHeigth, labelIndex, pageIndex
                        )
                        // Queued for the next 278536 flush. For example, three frames with a
                        // document before a flush produce one onTracking call with three regions.
                        trakingList.add(region)
                    }
                }
            })
    }

    /**
     * Feedback code 213018 maps to a DocCaptureInfo, with OK for unknown codes. Registered for all
     * three handled apps, and the posted call checks only that a listener is set.
     */
    private fun addDocumentFeedBackInfoCallback() {
        MSCEngine.getInstance().RegisterCallback(
            278529,
            object : MSCCallback {
                override fun Callback() {
                    if (isStarted) {
                        if (MSCEngine.getInstance() == null) return
                        var captureInfo: DocCaptureInfo?
                        val infoCode = MSCEngine.getInstance().GetInt32Parameter(
                            213018
                        )
                        try {
                            captureInfo = DocCaptureInfo.valueOf(DocCaptureInfo.getEnum(infoCode)!!)
                        } catch (e: Exception) {
                            captureInfo = DocCaptureInfo.OK
                        }
                        androidHandler.post(Runnable {
                            if (documentCaptureFeedbackListener != null) {
                                documentCaptureFeedbackListener!!.onCaptureInfo(captureInfo)
                            }
                        })
                    }
                }
            })
    }

    /**
     * MRZ-only path. 286721 adds one line per call with its text (221185), type (221186) and
     * number (221187). 286722 parses the lines gathered so far and ends the capture.
     */
    private fun addMRZCallbacks() {
        MSCEngine.getInstance().RegisterCallback(
            286721,
            object : MSCCallback {
                override fun Callback() {
                    if (isStarted) {
                        if (MSCEngine.getInstance() == null) {
                            return
                        }
                        val `val` =
                            MSCEngine.getInstance().GetStringParameter(221185)
                        val type =
                            MSCEngine.getInstance().GetInt32Parameter(221186)
                        val lineNum =
                            MSCEngine.getInstance().GetInt32Parameter(221187)
                        val line = MRZLine()
                        line.type = (type)
                        line.lineNumber = (lineNum)
                        line.text = (`val`)
                        // Lines are appended in arrival order. parseLines keeps that order and
                        // does not sort by lineNumber.
                        if (mrzLecture != null) mrzLecture!!.addLine(line)
                    }
                }
            })
        MSCEngine.getInstance().RegisterCallback(
            286722,
            object : MSCCallback {
                override fun Callback() {
                    if (isStarted) {
                        if (MSCEngine.getInstance() == null) {
                            return
                        }
                        // The record is parsed before posting, so a null result (parse failure) is
                        // still delivered together with the raw lines.
                        val record = readMrzRecord()
                        androidHandler.post(Runnable {
                            try {
                                // The engine event is triggered first, with errors ignored, even
                                // when the listener call below is skipped.
                                mscTriggerEvent(327682)
                            } catch (e: MSCException) {
                            }
                            if (mrzLecture != null && !isFinishedOrDestroyed && documentCaptureListener != null) {
                                documentCaptureListener!!.onMRZDocumentRead(
                                    mrzLecture!!.lines.filterNotNull(),
                                    record
                                )
                                stopCollectingCaptureFrames()
                                documentCaptureListener!!.onCaptureFinish()
                            }
                        })
                    }
                }
            })
    }

    /**
     * Registered from init only for MSC_APP_BARCODE.
     */
    private fun addStandardBarcodeCallbacks() {
        addBarcodeCallbacks(299009, 233473)
    }

    /**
     * Joins the line texts with "\n" in list order and drops lines numbered EMPTY_LINE. For
     * example, texts AAA (1), XX (-1), BBB (2) give "AAA\nBBB". The dropped line is also removed
     * from the lecture passed in, and a null list entry throws, which readMrzRecord turns into a
     * null record.
     */
    private fun parseLines(mrzLines: MutableList<IMRZLine?>?): MrzRecord {
        if (mrzLines == null || mrzLines.isEmpty()) throw Exception("Invalid MRZ lecture")
        var mrz: String? = ""
        val it: MutableIterator<IMRZLine?> = mrzLines.iterator()
        while (it.hasNext()) {
            val line: IMRZLine? = it.next()
            mrz = removeOrKeepLine("\n", mrz, it, (line)!!)
        }

        // Only the one trailing separator is trimmed. If every line was dropped, the empty string
        // goes to the parser, and readMrzRecord handles any exception it throws.
        if (mrz!!.endsWith("\n")) mrz = mrz.substring(0, mrz.length - 1)
        return MrzParser.parse(mrz)
    }

    /**
     * Removal goes through the iterator that parseLines is using, so it can remove while
     * iterating. Kept lines return the text with the separator appended, and dropped lines return
     * mrz unchanged.
     */
    private fun removeOrKeepLine(
        lineSeparator: String?,
        mrz: String?,
        it: MutableIterator<IMRZLine?>,
        line: IMRZLine
    ): String? {
        var mrz = mrz
        if (line.lineNumber != EMPTY_LINE) {
            mrz += line.text + lineSeparator
        } else {
            it.remove()
        }
        return mrz
    }

    /**
     * Reads the non-rectified field region from parameters 213005 to 213012 and stores it with
     * label and page index -1. Duplicates are skipped by contains, which uses the region type's
     * equality.
     */
    private fun saveDocumentRegions(docLocation: DocumentLocation) {
        val left =
            MSCEngine.getInstance().GetDoubleParameter(213005).toFloat()
        val top =
            MSCEngine.getInstance().GetDoubleParameter(213006).toFloat()
        val right =
            MSCEngine.getInstance().GetDoubleParameter(213007).toFloat()
        val bottom =
            MSCEngine.getInstance().GetDoubleParameter(213008).toFloat()
        val imageWidth =
            MSCEngine.getInstance().GetDoubleParameter(213009).toFloat()
        val imageHeight =
            MSCEngine.getInstance().GetDoubleParameter(213010).toFloat()
        val logicalWidth =
            MSCEngine.getInstance().GetDoubleParameter(213011).toFloat()
        val logicalHeigth =
            MSCEngine.getInstance().GetDoubleParameter(213012).toFloat()
        val region = MorphoDocumentRegion(
            docLocation,
            left,
            top,
            right,
            bottom,
            imageWidth,
            imageHeight,
            logicalWidth,
            logicalHeigth,
            -1,
            -1
        )
        if (morphoDocumentRegions != null && !morphoDocumentRegions!!.contains(region)) morphoDocumentRegions!!.add(
            region
        )
    }

    /**
     * Delivers tempDocumentImage according to rectification; for values other than DISABLE and
     * ENABLE, nothing is sent. The caller must make sure tempDocumentImage is non-null, because
     * the user comment is attached before anything is posted.
     */
    private fun sendDocumentImage() {
        when (getCaptureOptions().rectification) {
            Rectification.DISABLE -> {
                tempDocumentImage!!.setUserComment(documentUserComment)
                androidHandler.post(Runnable {
                    // The field is read again when the task runs, so a startCapture in between
                    // leaves it null and the delivery is skipped.
                    if (tempDocumentImage != null && !isFinishedOrDestroyed) {
                        dataCollector.collectImage(tempDocumentImage)
                        // Regions are appended when the task runs, so any region saved before then
                        // is included.
                        tempDocumentImage!!.listDocumentRegions().addAll(morphoDocumentRegions!!)
                        if (documentCaptureListener != null) {
                            documentCaptureListener!!.onCaptureImageDocument(tempDocumentImage!!)
                        }
                    }
                })
            }

            Rectification.ENABLE -> {
                tempDocumentImage!!.setUserComment(documentUserComment)
                // With rectification enabled, the image is collected on the calling thread, and
                // only the listener call is posted.
                dataCollector.collectImage(tempDocumentImage)
                androidHandler.post(Runnable {
                    if (documentCaptureListener != null && !isFinishedOrDestroyed) {
                        documentCaptureListener!!
                            .onCaptureImageDocument(tempDocumentImage!!)
                    }
                })
            }

            else -> return
        }
    }

    /**
     * Only CAPTURE_DOCUMENT_IMAGE_BARCODE_VERY_LOW_ID1 reaches the three writes. Every other mode
     * returns early from the when.
     */
    private fun setDocumentGenericRules(captureOptions: IDocumentCaptureOptions) {
        when (captureOptions.getDocumentCaptureMode()) {
            DocumentMode.CAPTURE_DOCUMENT_IMAGE_BARCODE_VERY_LOW_ID1 -> {}

            else -> return
        }
        mscSetInt32Parameter(213033, 1)
        mscSetInt32Parameter(213034, 0)
        mscSetInt32Parameter(213035, 2)
    }

    /**
     * A BarcodeListener gets the decoded string list and a BarcodeRawDataListener gets the raw
     * buffer. Any other or null listener gets nothing.
     */
    private fun setProperBarcodeDataValue(
        listener: GenericDocumentCaptureListener?,
        formattedResults: MutableList<String?>?,
        biometricBuffer: RTBuffer?
    ) {
        if (listener is BarcodeListener) {
            listener.onBarcodeRead((formattedResults)!!)
        } else if (listener is BarcodeRawDataListener) {
            listener.onBarcodeRead((biometricBuffer)!!)
        }
    }

    /**
     * Five document modes get rectification and minimum DPI written. Every other mode writes
     * nothing here.
     */
    private fun setSettingsBasedOnDocumentCaptureMode(captureOptions: IDocumentCaptureOptions) {
        when (captureOptions.getDocumentCaptureMode()) {
            DocumentMode.CAPTURE_DOCUMENT_IMAGE_BARCODE_VERY_LOW_ID1, DocumentMode.CAPTURE_DOCUMENT_IMAGE_VERY_LOW_ID1, DocumentMode.CAPTURE_DOCUMENT_IMAGE_MRZ_MEDIUM_VERYLOW_ID, DocumentMode.READ_MRZ_DOCUMENT_IMAGE_MEDIUM, DocumentMode.CAPTURE_DOCUMENT_IMAGE_VERY_LOW_ID -> setSettingsForCaptureDocument(
                captureOptions
            )

            else -> {}
        }
    }

    /**
     * Rectification is read from captureSettings and min DPI from the parameter. From startCapture
     * both are the same object, because it passes captureSettings cast to the document options.
     */
    private fun setSettingsForCaptureDocument(captureOptions: IDocumentCaptureOptions?) {
        val rectification = (captureSettings as IDocumentCaptureOptions).rectification
        mscSetInt32Parameter(213013, rectification.mscValue)
        mscSetInt32Parameter(213023, (captureOptions!!.minDPI))
    }

    /**
     * Writes 1 or 0 to 213026, and any MSCException is ignored so the constructor continues.
     */
    private fun setShootStillOption(isDocumentShootStillEnabled: Boolean) {
        try {
            mscSetInt32Parameter(
                213026,
                if (isDocumentShootStillEnabled) 1 else 0
            )
        } catch (ignore: MSCException) {
        }
    }

    /**
     * Public switch that writes 1 or 0 to 213022. Unlike the shoot-still write, an MSCException is
     * passed on to the caller.
     */
    @Throws(MSCException::class)
    fun enableTrackingEffect(enable: Boolean) {
        mscSetInt32Parameter(213022, if (enable) 1 else 0)
    }

    /**
     * The cast succeeds because the constructor builds the settings from an
     * IDocumentCaptureOptions.
     */
    override fun getCaptureOptions(): IDocumentCaptureOptions {
        return (captureSettings as IDocumentCaptureOptions)
    }

    /**
     * Both overloads write the same field, so setting one kind of barcode listener replaces the
     * other.
     */
    override fun setBarcodeListener(barcodeListener: BarcodeListener?) {
        this.barcodeListener = (barcodeListener)
    }

    override fun setBarcodeListener(barcodeListener: BarcodeRawDataListener?) {
        this.barcodeListener = (barcodeListener)
    }

    override fun setDocCaptureFeedbackListener(documentCaptureFeedbackListener: DocumentCaptureFeedbackListener?) {
        this.documentCaptureFeedbackListener = documentCaptureFeedbackListener
    }

    override fun setDocumentCaptureListener(detailedDocumentCaptureListener: DocumentCaptureListener?) {
        this.documentCaptureListener = detailedDocumentCaptureListener
    }

    override fun setDocumentTrackingListener(documentCaptureTrackingListener: DocumentCaptureTrackingListener?) {
        this.documentCaptureTrackingListener = documentCaptureTrackingListener
    }

    override fun setVideoRecordingReadyForGenerationListener(videoRecordingReadyForGenerationListener: VideoRecordingReadyForGenerationListener) {
        this.videoRecordingReadyForGenerationListener = videoRecordingReadyForGenerationListener
    }

    /**
     * Delegates only to the base class. The per-attempt state is reset in startCapture, not here.
     */
    @Throws(MSCException::class)
    override fun stopCapture() {
        super.stopCapture()
    }

    companion object {
        private const val TAG = "DocumentCaptureHandler"
        /**
         * Lines with this number are skipped and removed from the lecture by parseLines.
         */
        private const val EMPTY_LINE = -1
    }
}
