package com.dramevik.capture.document.api.model

/** How a capture ended. */
sealed class CaptureResult

class Success : CaptureResult()

data class Failure(
    val errorType: FailureType,
    val errorCode: Int,
    val errorMessage: String
) : CaptureResult()

enum class FailureType {
    UNKNOWN, TIMEOUT, INVALID_SESSION, AUTHENTICATION, CONNECTION_ISSUE, BAD_CAPTURE, CANCELED
}

enum class CaptureFeedback {
    OK, BLUR, BAD_CAMERA_ANGLE, GLARE, DOCUMENT_TOO_FAR, DOCUMENT_TOO_CLOSE, LOW_LIGHT, FLIP_DOCUMENT
}

enum class DocumentType { UNKNOWN, ID, OTHER, PASSPORT, DRIVING_LICENSE }

enum class DocumentSide { FRONT, BACK }

enum class DocumentRegion { UNKNOWN, DOCUMENT, MRZ }

enum class Gender { MALE, FEMALE, UNSPECIFIED }

data class Point(val x: Float, val y: Float)

data class Position(val pointA: Point, val pointB: Point, val pointC: Point, val pointD: Point)

data class TrackingData(val region: DocumentRegion, val position: Position)

/** A captured page of the document, as JPEG bytes. */
class DocumentImage(val data: ByteArray, val side: DocumentSide, val documentType: DocumentType)

data class MrzRecord(
    val documentType: DocumentType,
    val nationality: String,
    val issuingCountry: String,
    val documentNumber: String,
    val givenNames: String,
    val surname: String,
    val age: Int,
    val dateOfBirth: String,
    val expirationDate: String,
    val gender: Gender
)

/** What the L-KMS needs to activate the licence; forceRefresh skips the stored licence. */
data class LicenseConfiguration(
    val profileId: String,
    val apiKey: String,
    val serverUrl: String,
    val forceRefresh: Boolean = false
)
