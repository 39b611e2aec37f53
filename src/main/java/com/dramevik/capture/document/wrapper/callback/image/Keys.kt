package com.dramevik.capture.document.wrapper.callback.image

/** Engine parameter of the feedback event. */
internal enum class FeedbackKey(val code: Int) {
    FEEDBACK(213018)
}

/** Engine parameters of an MRZ line event: its text, its number and its type. */
internal enum class MrzKey(val code: Int) {
    MRZ_LINE(221185), MRZ_LINENUM(221187), MRZ_CONSORANK(221186)
}

/** Engine parameters of a coded string event: its label (e.g. "MRZLine1") and its text. */
internal enum class StringKey(val code: Int) {
    LABEL(212993), MRZ_STRING(212994)
}

/** Engine parameters of a tracking event: the part of the document and its four corners. */
internal enum class TrackingKey(val code: Int) {
    DOCUMENT_LOCATION(197892),
    TRACKING_X1(212997), TRACKING_Y1(212998), TRACKING_X2(212999), TRACKING_Y2(213000),
    TRACKING_X3(213001), TRACKING_Y3(213002), TRACKING_X4(213003), TRACKING_Y4(213004)
}

/** The part of the document that the engine located. */
enum class DocumentPart { MRZ, DATAPAGE, PHOTO, UNKNOWN }

/** How the engine coded an image: normally, at the timeout, or forced. */
internal enum class CodedMode { CODED_MODE_NOMINAL, CODED_MODE_TIMEOUT, CODED_MODE_FORCE, UNKNOWN }

/** The engine's quality level of a coded image. */
enum class ImageQualityLevel { UNKNOWN, VERYLOW, LOW, MEDIUM, HIGH }
