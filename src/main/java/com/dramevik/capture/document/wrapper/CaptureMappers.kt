/*
 * Converts session settings, engine codes, feedback values and raw engine images into the
 * wrapper's own models and exceptions. Most mappers are single `when` tables: any unlisted code
 * falls to the `else` branch, which gives an UNKNOWN-style value. Settings parsing goes through
 * `parseResolution` for both image and video sizes. Image export runs `toMorphoImage` first, then
 * JPEG encoding in `toJpegBytes`. The second `createCaptureConfig` overload builds a `DebugLogger`
 * from a `DocumentScanType` and does not build capture settings.
 */
package com.dramevik.capture.document.wrapper

import com.dramevik.capture.document.analytics.event.ImageQuality
import com.dramevik.capture.document.api.model.CaptureFeedback
import com.dramevik.capture.document.api.model.FailureType
import com.dramevik.capture.document.wrapper.adjudication.model.AdjudicationSettings
import com.dramevik.capture.document.wrapper.adjudication.model.PreSignedUrls
import com.dramevik.capture.document.wrapper.adjudication.model.RecordingOptions
import com.dramevik.capture.document.wrapper.callback.image.CodedMode
import com.dramevik.capture.document.wrapper.callback.image.ImageQualityLevel
import com.dramevik.capture.document.wrapper.options.constants.DocumentScanType
import com.dramevik.capture.document.wrapper.debug.DebugDataSettings
import com.dramevik.capture.document.wrapper.debug.DebugLogger
import com.dramevik.capture.document.wrapper.debug.FileLogWriter
import com.dramevik.capture.document.wrapper.debug.LogEnable
import com.dramevik.capture.document.wrapper.error.MscErrorType
import com.dramevik.capture.document.wrapper.error.MscException
import com.dramevik.capture.document.wrapper.image.CaptureFeedbackCode
import com.dramevik.capture.document.wrapper.image.DocumentImage2
import com.dramevik.capture.document.wrapper.sdksettings.AdjudicationSettingsDTO
import com.dramevik.capture.document.wrapper.adjudication.model.CameraError
import com.dramevik.capture.document.wrapper.adjudication.model.CaptureException
import com.dramevik.capture.document.wrapper.adjudication.model.ConfigError
import com.dramevik.capture.document.wrapper.adjudication.model.DocumentError
import com.dramevik.capture.document.wrapper.adjudication.model.DocumentImageOptions
import com.dramevik.capture.document.wrapper.adjudication.model.FileError
import com.dramevik.capture.document.wrapper.adjudication.model.NetworkError
import com.dramevik.capture.document.wrapper.adjudication.model.NoInternetError
import com.dramevik.capture.document.wrapper.adjudication.model.TimeoutError
import com.dramevik.mrz.types.MrzDate
import morpho.rt.imageconvert.ColorSpace
import morpho.rt.imageconvert.Image
import morpho.rt.imageconvert.MorphoImageConvert
import morpho.urt.msc.models.RTImage

/**
 * Map from CaptureException to FailureType
 * */
internal fun CaptureException.toFailureType(): FailureType = when (this) {
    is ConfigError -> FailureType.INVALID_SESSION
    is FileError -> FailureType.AUTHENTICATION
    is NoInternetError -> FailureType.CONNECTION_ISSUE
    is CameraError -> FailureType.CONNECTION_ISSUE
    is DocumentError -> FailureType.CONNECTION_ISSUE
    is TimeoutError -> FailureType.CONNECTION_ISSUE
    is NetworkError -> FailureType.UNKNOWN
    else -> FailureType.UNKNOWN
}

/**
 * Map from the session's settings payload to AdjudicationSettings
 * */
internal fun createCaptureConfig(dto: AdjudicationSettingsDTO): AdjudicationSettings {
    // Both resolutions are parsed before anything is built, so a null image or recording option
    // throws NullPointerException here. In that case no partial `AdjudicationSettings` is created.
    val imageResolution = parseResolution(dto.imageOptions!!.resolution!!)
    val videoResolution = parseResolution(dto.recordingOptions!!.resolution!!)

    // The `!!` on `captureOptions` and `urls` throws if the payload lacks them. The later uses of
    // those properties without `!!` depend on these earlier checks.
    return AdjudicationSettings(
        captureSideTimeout = dto.captureOptions!!.sideCaptureTimeout,
        swapDocumentTimeout = dto.captureOptions.changeSideDelay,
        imageOptions = DocumentImageOptions(
            dto.imageOptions.compressionRate,
            imageResolution.first,
            imageResolution.second
        ),
        recordingOptions = RecordingOptions(
            dto.recordingOptions.bitsPerSecond,
            dto.recordingOptions.fps,
            videoResolution.first,
            videoResolution.second
        ),
        urls = PreSignedUrls(
            front = dto.urls!!.front,
            back = dto.urls.back,
            video = dto.urls.videoRecord
        ),
        documentOptions = dto.documentOptions!!
    )
}

/**
 * Map from MrzDate to String
 * */
internal fun MrzDate.toMrzDateString(): String = toMrz()

/**
 * Map from list of string to string
 * */
internal fun List<String>.joinLines(): String = joinToString("\n")

/**
 * Parse a resolution string [widthxheight] to a Pair<Int, Int>
 * */
internal fun parseResolution(resolutionString: String): Pair<Int, Int> {
    // For "1280x720" the split gives ["1280", "720"] and the result is Pair(1280, 720). A string
    // with more parts, such as "1x2x3", keeps only the first two parts.
    val resolutionSplit = resolutionString.split("x")
    // A string with no "x" fails here with IndexOutOfBoundsException. A part that is not a number
    // fails with NumberFormatException.
    return Pair(resolutionSplit[0].toInt(), resolutionSplit[1].toInt())
}

/**
 * Three codes (UNKNOWN, START_STILL, END_STILL) return false and every other code returns true.
 */
internal fun CaptureFeedbackCode.isValidFeedback(): Boolean =
    this != CaptureFeedbackCode.UNKNOWN &&
            this != CaptureFeedbackCode.START_STILL &&
            this != CaptureFeedbackCode.END_STILL

// Feedback values are mapped by their position in the enum
internal fun CaptureFeedbackCode.toCaptureFeedback(): CaptureFeedback =
    when (ordinal) {
        // The mapping uses enum position, not names. Inserting or reordering `CaptureFeedbackCode`
        // constants silently changes which feedback each code yields.
        0 -> CaptureFeedback.BLUR
        // Four ordinals (1, 4, 5 and 7) all collapse into one camera-angle feedback.
        1, 4, 5, 7 -> CaptureFeedback.BAD_CAMERA_ANGLE
        6 -> CaptureFeedback.GLARE
        8 -> CaptureFeedback.DOCUMENT_TOO_FAR
        9 -> CaptureFeedback.DOCUMENT_TOO_CLOSE
        // Ordinals 2 and 3, and any ordinal from 11 up, fall through to OK.
        10 -> CaptureFeedback.LOW_LIGHT
        else -> CaptureFeedback.OK
    }

/**
 * The default compression is 95. The raw engine image is first rebuilt as a Morpho `Image` and
 * then encoded to JPEG.
 */
internal fun RTImage.toJpegBytes(compression: Int = 95): ByteArray {
    return MorphoImageConvert.RAWToJPG(toMorphoImage(), compression)
}

internal fun RTImage.toMorphoImage(): Image {
    val rtImage = this
    // Engine colour-space codes 2 and 3 both map to RGB24. Any code outside 0 to 8 is treated as
    // A8Y8.
    val colorSpace = when (rtImage.colorSpace) {
        0 -> ColorSpace.Y8
        1 -> ColorSpace.Y16LE
        2 -> ColorSpace.RGB24
        3 -> ColorSpace.RGB24
        4 -> ColorSpace.RGBA32
        5 -> ColorSpace.NV12
        6 -> ColorSpace.NV21
        7 -> ColorSpace.YUV444
        8 -> ColorSpace.AYUV444
        else -> ColorSpace.A8Y8
    }
    // The image is built from the engine's width, height and stride, and the DPI is converted to
    // Float. The pixel data is not passed here; it is attached afterwards.
    val image = Image(
        /* colorspace = */ colorSpace,
        /* width = */ rtImage.width,
        /* height = */ rtImage.height,
        /* resolutionDPI = */ rtImage.resolutionDPI.toFloat(),
        /* stride = */ rtImage.stride
    )
    // The engine image's data buffer is handed to `setBuffer`, so the returned image carries the
    // same pixels.
    image.setBuffer(rtImage.data.data)
    return image
}

/**
 * Codes -1 to -20 and -1000 to -1002 each get their own type and message. Any other value,
 * including 0 or a positive number, becomes `MscErrorType.UNKNOWN`, which is a separate type from
 * the UNKNOWN_ERROR returned for -14.
 */
internal fun toSdkError(errorCode: Int): MscException =
    when (errorCode) {
        -1 -> MscException(MscErrorType.INVALID_PARAMETERS, "Invalid parameters")

        -2 -> MscException(MscErrorType.UNKNOWN_PARAMETER, "Unknown parameter")

        -3 -> MscException(MscErrorType.MEMORY_ALLOCATION, "Memory allocation error")

        -4 -> MscException(MscErrorType.INITIALIZATION, "Initialization failure")

        -5 -> MscException(MscErrorType.GRAPH_INITIALIZATION, "Internal graph initialization error")

        -6 -> MscException(MscErrorType.PARAMETER_NOT_FOUND, "Parameter not found")

        -7 -> MscException(MscErrorType.PARAMETER_SIZE, "Parameter exceeds allocated size")

        -8 -> MscException(MscErrorType.TYPE_MISMATCH, "Parameter type mismatch")

        -9 -> MscException(MscErrorType.INVALID_HANDLE, "Invalid handle")

        -10 -> MscException(MscErrorType.LICENSE, "License related error")

        -11 -> MscException(MscErrorType.APP_NOT_AVAILABLE, "Application not available")

        -12 -> MscException(MscErrorType.PROFILE_NOT_AVAILABLE, "Profile not available")

        -13 -> MscException(MscErrorType.SUBPROFILE_NOT_AVAILABLE, "Sub-profile not available")

        -14 -> MscException(MscErrorType.UNKNOWN_ERROR, "Unknown error")

        -15 -> MscException(MscErrorType.INVALID_OPERATION, "Operation is invalid")

        -16 -> MscException(
            MscErrorType.INCOMPATIBLE_API,
            "The API version is incompatible, application must be recompiled"
        )

        -17 -> MscException(MscErrorType.CAMERA, "Camera error encountered")

        -18 -> MscException(MscErrorType.WRONG_TYPE, "Parameter of the wrong type")

        -19 -> MscException(MscErrorType.PARAMETER_NOT_SET, "Parameter is not set in current scope")

        -20 -> MscException(
            MscErrorType.INCOMPATIBLE_COTS_VERSION,
            "One of the cots_version is incompatible, application must be recompiled"
        )

        -1000 -> MscException(
            MscErrorType.NOT_EXECUTED,
            "Called function did not success because of invalid state"
        )

        -1001 -> MscException(MscErrorType.LIBS_NOT_FOUND, "External libs not found ")

        -1002 -> MscException(MscErrorType.NO_CONTEXT_SET, "No context set for preview texture mode")

        else -> MscException(MscErrorType.UNKNOWN, "Unknown error")
    }

/**
 * Only 1, 2 and 3 map to a specific coded mode. For example, 0 yields `CodedMode.UNKNOWN`.
 */
internal fun Int.toCodedMode() = when (this) {
    1 -> CodedMode.CODED_MODE_NOMINAL
    2 -> CodedMode.CODED_MODE_TIMEOUT
    3 -> CodedMode.CODED_MODE_FORCE
    else -> CodedMode.UNKNOWN
}

/**
 * The four quality scores are copied from the document image. The side label is supplied by the
 * caller, not read from the image.
 */
internal fun DocumentImage2.toImageQuality(side: String): ImageQuality {
    val image = this
    return ImageQuality(
        reflection = image.reflection,
        lighting = image.lighting,
        integrity = image.integrity,
        sharpness = image.sharpness,
        side = side
    )
}


/**
 * The level does not follow the numeric order: 4 is VERYLOW, below 1 (LOW). Any value outside 1 to
 * 4 yields UNKNOWN.
 */
internal fun Int.toImageQualityLevel() = when (this) {
    1 -> ImageQualityLevel.LOW
    2 -> ImageQualityLevel.MEDIUM
    3 -> ImageQualityLevel.HIGH
    4 -> ImageQualityLevel.VERYLOW
    else -> ImageQualityLevel.UNKNOWN
}

/**
 * This overload shares its name with the settings mapper but returns a `DebugLogger` whose file
 * writer is tied to the given sub-preset.
 */
internal fun createCaptureConfig(
    subpreset: DocumentScanType
): DebugLogger {

    // Logging is always disabled here; the log file is the DebugDataSettings default for that
    // sub-preset.
    val logSettings = DebugDataSettings(
        log = LogEnable.DISABLE
    )

    // The writer takes the directory and storing type from `logSettings`. The logger's enable flag
    // is `logSettings.log`.
    return DebugLogger(
        FileLogWriter(
            logSettings.dataDirectoryPath,
            logSettings.storingType,
            subpreset
        ),
        logSettings.log
    )
}
