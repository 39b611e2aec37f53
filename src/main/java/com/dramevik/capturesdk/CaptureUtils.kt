/*
 * Converts between the SDK's color spaces and images and those of the imageconvert library, and
 * between native error codes, MSCException subclasses and BioCaptureHandlerError values. It also
 * wraps an MRZ record in an SDK adapter chosen by format, and builds a signed-configuration reader
 * around an embedded RSA public key. The ContentResolver helpers take their selection and
 * arguments from an SqlQuery, and the Cursor helpers read string columns by name. The later
 * aliases and the CaptureUtils object only forward to these functions under other names;
 * @JvmStatic lets Java call the object's members as static methods. No state is kept here, but
 * setBiometricLocations changes the images it is given in place.
 */
package com.dramevik.capturesdk

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.util.Base64

import com.dramevik.mrz.MrzRecord
import com.dramevik.smartsdk.analytics.LicenseInfo
import com.dramevik.smartsdk.capture.msc.data.finger.Finger
import com.dramevik.smartsdk.capture.msc.data.finger.Hand
import com.jalravik.lkms.android.sdk.lkms_core.exceptions.LkmsNoLicenseAvailableException
import com.jalravik.mph_bio_sdk.android.sdk.common.image.ColorSpace
import com.jalravik.mph_bio_sdk.android.sdk.common.image.Image
import com.jalravik.mph_bio_sdk.android.sdk.common.image.MicImage
import com.jalravik.mph_bio_sdk.android.sdk.licence.LicenseManager
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricLocation
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.MorphoImage
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.IMrzRecord
import com.jalravik.mph_bio_sdk.android.sdk.msc.error.BioCaptureHandlerError
import com.jalravik.mph_bio_sdk.android.sdk.msc.error.exceptions.MSCException

import java.io.File
import java.io.FileOutputStream
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec

/**
 * Asks the LicenseManager singleton for this context's license and reports its profileId with the
 * fixed tag "v3". If no license is available, both fields hold "Empty" instead of an exception
 * reaching the caller.
 */
internal fun getLicenseInfo(context: Context): LicenseInfo {
    val manager = LicenseManager.getInstance() as LicenseManager
    return try {
        LicenseInfo(
            manager.retrieveLicense(context).profileId,
            "v3"
        )
    } catch (e: LkmsNoLicenseAvailableException) {
        LicenseInfo(
            "Empty",
            "Empty"
        )
    }
}

/**
 * Maps each of the ten SDK color spaces to the imageconvert value of the same name. The when has
 * no else branch, so a new ColorSpace value stops this compiling until it is mapped here and in
 * sdkColorSpace.
 */
internal fun micColorSpace(colorSpace: ColorSpace): morpho.rt.imageconvert.ColorSpace =
    when (colorSpace) {
        ColorSpace.Y8 -> morpho.rt.imageconvert.ColorSpace.Y8
        ColorSpace.Y16LE -> morpho.rt.imageconvert.ColorSpace.Y16LE
        ColorSpace.BGR24 -> morpho.rt.imageconvert.ColorSpace.BGR24
        ColorSpace.RGB24 -> morpho.rt.imageconvert.ColorSpace.RGB24
        ColorSpace.RGBA32 -> morpho.rt.imageconvert.ColorSpace.RGBA32
        ColorSpace.NV12 -> morpho.rt.imageconvert.ColorSpace.NV12
        ColorSpace.NV21 -> morpho.rt.imageconvert.ColorSpace.NV21
        ColorSpace.YUV444 -> morpho.rt.imageconvert.ColorSpace.YUV444
        ColorSpace.AYUV444 -> morpho.rt.imageconvert.ColorSpace.AYUV444
        ColorSpace.A8Y8 -> morpho.rt.imageconvert.ColorSpace.A8Y8
    }

/**
 * Only a MicImage carries an imageconvert image, so every other Image implementation is rejected
 * with IllegalArgumentException rather than converted.
 */
internal fun micImage(image: Image): morpho.rt.imageconvert.Image {
    if (image !is MicImage) {
        throw IllegalArgumentException("Given image is not MorphoImageConvert compatible")
    }
    return image.micImage()
}

/**
 * The inverse of micColorSpace, so NV21 goes to imageconvert NV21 and back to NV21. Both tables
 * must list the same pairs for round trips to hold.
 */
internal fun sdkColorSpace(colorSpace: morpho.rt.imageconvert.ColorSpace): ColorSpace =
    when (colorSpace) {
        morpho.rt.imageconvert.ColorSpace.Y8 -> ColorSpace.Y8
        morpho.rt.imageconvert.ColorSpace.Y16LE -> ColorSpace.Y16LE
        morpho.rt.imageconvert.ColorSpace.BGR24 -> ColorSpace.BGR24
        morpho.rt.imageconvert.ColorSpace.RGB24 -> ColorSpace.RGB24
        morpho.rt.imageconvert.ColorSpace.RGBA32 -> ColorSpace.RGBA32
        morpho.rt.imageconvert.ColorSpace.NV12 -> ColorSpace.NV12
        morpho.rt.imageconvert.ColorSpace.NV21 -> ColorSpace.NV21
        morpho.rt.imageconvert.ColorSpace.YUV444 -> ColorSpace.YUV444
        morpho.rt.imageconvert.ColorSpace.AYUV444 -> ColorSpace.AYUV444
        morpho.rt.imageconvert.ColorSpace.A8Y8 -> ColorSpace.A8Y8
    }

/**
 * Converts radians to degrees by way of Double and narrows only at the end, so 1.5707964f gives
 * about 90.0f.
 */
internal fun Float.toDegrees() = Math.toDegrees(this.toDouble()).toFloat()

/**
 * Chooses the adapter by the exact string name of the record's format. Any other name, including a
 * format added later, falls back to the generic MrzRecordAdapter over the same record.
 */
internal val MrzRecord.sdkRecord: IMrzRecord
    get() = when (format.name) {
        "MRTD_TD1" -> MrtdTd1RecordAdapter(this)
        "MRTD_TD2" -> MrtdTd2RecordAdapter(this)
        "PASSPORT" -> MrpRecordAdapter(this)
        "MRV_VISA_A" -> MrvARecordAdapter(this)
        "MRV_VISA_B" -> MrvBRecordAdapter(this)
        "SLOVAK_ID_234" -> SlovakId2_34RecordAdapter(this)
        "FRENCH_ID" -> FrenchIdCardWrapper(this)
        else -> MrzRecordAdapter(this)
    }

/**
 * The branches are `is` checks tried from top to bottom, so an exception matching several listed
 * types gets the first one. A plain MSCException or any unlisted subclass becomes UNKNOWN.
 */
internal fun MSCException.toBioCaptureHandlerError() = when (this) {
    is ParameterException -> BioCaptureHandlerError.MSC_ERR_PARAMETERS
    is ParametersUnknownException -> BioCaptureHandlerError.MSC_ERR_PARAMETER_UNKNOWN
    is MemoryAllocationException -> BioCaptureHandlerError.MSC_ERR_MEMALLOC
    is InitFailedException -> BioCaptureHandlerError.MSC_ERR_INIT
    is GraphInitException -> BioCaptureHandlerError.MSC_ERR_GRAPH_INITIALISATION_FAILED
    is ParameterNotFoundException -> BioCaptureHandlerError.MSC_ERR_PARAMETER_NOT_FOUND
    is ParameterNameTooLongException -> BioCaptureHandlerError.MSC_ERR_PARAMETER_SIZE
    is ParameterTypeMismatchException -> BioCaptureHandlerError.MSC_ERR_TYPE_MISMATCH
    is InvalidHandleException -> BioCaptureHandlerError.MSC_ERR_INVALID_HANDLE
    is InvalidLicenseException -> BioCaptureHandlerError.MSC_ERR_LICENSE
    is ProfileNotAvailableException -> BioCaptureHandlerError.MSC_ERR_PROFILENOTAVAILABLE
    is FunctionalityUnavailableException -> BioCaptureHandlerError.MSC_ERR_APPLINOTAVAILABLE
    is InvalidStateException -> BioCaptureHandlerError.NOT_EXECUTED
    is ExternalLibsMissingException -> BioCaptureHandlerError.LIBS_NOT_FOUND
    is PreviewTextureContextException -> BioCaptureHandlerError.NO_CONTEXT_SET
    is ParameterNotSetException -> BioCaptureHandlerError.MSC_ERR_PARAMETER_NOT_SET
    is UnknownErrorException -> BioCaptureHandlerError.MSC_ERR_UNKNOWN
    is InvalidOperationException -> BioCaptureHandlerError.MSC_ERR_INVALID_OPERATION
    is IncompatibleApiVersionException -> BioCaptureHandlerError.MSC_ERR_INCOMPATIBLE_API_VERSION
    is ParameterWrongTypeException -> BioCaptureHandlerError.MSC_ERR_PARAMETER_WRONG_TYPE
    is SubprofileNotAvailableException -> BioCaptureHandlerError.MSC_ERR_SUBPROFILENOTAVAILABLE
    else -> BioCaptureHandlerError.UNKNOWN
}

/**
 * The reverse direction, matched by exact value. Errors with no branch here, such as
 * MSC_ERR_UNKNOWN, reach else and give a plain MSCException carrying the error's mscValue.
 */
internal fun BioCaptureHandlerError.toMscException() = when (this) {
    BioCaptureHandlerError.MSC_ERR_PARAMETERS -> ParameterException()
    BioCaptureHandlerError.MSC_ERR_PARAMETER_UNKNOWN -> ParametersUnknownException()
    BioCaptureHandlerError.MSC_ERR_MEMALLOC -> MemoryAllocationException()
    BioCaptureHandlerError.MSC_ERR_INIT -> InitFailedException()
    BioCaptureHandlerError.MSC_ERR_GRAPH_INITIALISATION_FAILED -> GraphInitException()
    BioCaptureHandlerError.MSC_ERR_PARAMETER_NOT_FOUND -> ParameterNotFoundException()
    BioCaptureHandlerError.MSC_ERR_PARAMETER_SIZE -> ParameterNameTooLongException()
    BioCaptureHandlerError.MSC_ERR_TYPE_MISMATCH -> ParameterTypeMismatchException()
    BioCaptureHandlerError.MSC_ERR_INVALID_HANDLE -> InvalidHandleException()
    BioCaptureHandlerError.MSC_ERR_LICENSE -> InvalidLicenseException()
    BioCaptureHandlerError.MSC_ERR_PROFILENOTAVAILABLE -> ProfileNotAvailableException()
    BioCaptureHandlerError.MSC_ERR_APPLINOTAVAILABLE -> FunctionalityUnavailableException()
    BioCaptureHandlerError.NOT_EXECUTED -> InvalidStateException()
    BioCaptureHandlerError.LIBS_NOT_FOUND -> ExternalLibsMissingException()
    BioCaptureHandlerError.NO_CONTEXT_SET -> PreviewTextureContextException()
    BioCaptureHandlerError.MSC_ERR_SUBPROFILENOTAVAILABLE -> SubprofileNotAvailableException()
    else -> MSCException(mscValue)
}

/**
 * Maps a native return code to an exception by exact value, so branch order does not matter. For
 * example, -10 gives InvalidLicenseException, which toBioCaptureHandlerError turns into
 * MSC_ERR_LICENSE. An unlisted code such as -17, zero or any positive value gives a plain
 * MSCException holding that code, so callers must check for success before calling this.
 */
internal fun Int.toErrorCode(): MSCException = when (this) {
    -1 -> ParameterException()
    -2 -> ParametersUnknownException()
    -3 -> MemoryAllocationException()
    -4 -> InitFailedException()
    -5 -> GraphInitException()
    -6 -> ParameterNotFoundException()
    -7 -> ParameterNameTooLongException()
    -8 -> ParameterTypeMismatchException()
    -9 -> InvalidHandleException()
    -10 -> InvalidLicenseException()
    -12 -> ProfileNotAvailableException()
    -11 -> FunctionalityUnavailableException()
    -1000 -> InvalidStateException()
    -1001 -> ExternalLibsMissingException()
    -1002 -> PreviewTextureContextException()
    -19 -> ParameterNotSetException()
    -14 -> UnknownErrorException()
    -15 -> InvalidOperationException()
    -16 -> IncompatibleApiVersionException()
    -18 -> ParameterWrongTypeException()
    -13 -> SubprofileNotAvailableException()
    else -> MSCException(this)
}

/**
 * Each call builds a new loader for filePath that reads through ContextFileStorage. Its validator
 * is a KeyEnvelope holding a freshly parsed public key and the UTF-8 bytes of the fixed label
 * "CaptureSDKConfigurationFile".
 */
internal fun createConfigurationFileReader(context: Context, filePath: String): SignedConfigLoader =
    SignedConfigLoader(
        filePath = filePath,
        fileLoader = ContextFileStorage(context),
        validator = KeyEnvelope(
            key = loadPublicKey(),
            payload = "CaptureSDKConfigurationFile".toByteArray()
        )
    )

/**
 * Newlines are stripped first so that a wrapped constant still decodes. The Base64 text is decoded
 * into X.509 SubjectPublicKeyInfo bytes, and KeyFactory turns them into an RSA PublicKey.
 * Malformed text throws at call time: IllegalArgumentException from Base64 or
 * InvalidKeySpecException from KeyFactory.
 */
internal fun loadPublicKey(): PublicKey {
    return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyF4SJYUXAhvG6tfajQ0anevlbEu1wtkWJnL5+qes4tfqhPYYzLQ2uTxA16BJQHjUlq3s6fd5BMeJA57iYua7+0ikt7PbOcDUhKoaSp5RRR5TEnJMYPxmA8cRjSRN8dBJQleJCAH263V0rGITSAChGbLu98q9uUgr6iDzT0G3YKkAWkyA0RZxXsNh+vqIw71rkpSqDRc4RjeNhi/r5qT5oHO1CE7Ls7OiDjRIzpMOnnO4nBuffTsOqZxsjrcujGJygJ/VHvalJLKtd3YgQPDXKai3iIvsKcwARpHMZgdKWlsHif9PmLgeqwDUoUpMWN4wFos1QpqH06/kFOrlArnYuQIDAQAB"
        .replace("\n", "")
        .let { encoded -> Base64.decode(encoded, Base64.NO_PADDING) }
        .let { bytes ->
            X509EncodedKeySpec(bytes)
        }
        .let { keySpec ->
            KeyFactory
                .getInstance("RSA")
                .generatePublic(keySpec)
        }
}

// Runs the block with the column's index, failing when the cursor has no such column
private fun <A> Cursor.ifIndexIsPresent(columnName: String, block: (Int) -> A): A {
    // getColumnIndex returns -1 for an absent column.
    val columnIndex = getColumnIndex(columnName)
    if (columnIndex <= -1) {
        // The message names the column and the cursor's current row position, so callers never
        // receive an invalid index.
        throw RuntimeException("missing $columnName for $position")
    }
    return block(columnIndex)
}

/**
 * Reads from the row the cursor is on, so the cursor must already be moved onto a row.
 */
internal fun Cursor.readStringFromColumn(columnName: String): String =
    ifIndexIsPresent(columnName) { index ->
        getString(index)
    }

/**
 * Applies the mapper to the column's string; mapper exceptions propagate. With String::toLong, for
 * example, a cell holding "42" gives 42L.
 */
internal fun <T : Any?> Cursor.readStringFromColumnAs(columnName: String, mapper: (String) -> T): T =
    readStringFromColumn(columnName)
        .let(mapper)

/**
 * Pairs images and fingers by index and tags each image with the hand and finger. For example,
 * RIGHT with fingers [INDEX, MIDDLE] tags image 0 FINGER_RIGHT_INDEX and image 1
 * FINGER_RIGHT_MIDDLE. There must be at least as many fingers as images, or fingers[index] throws
 * IndexOutOfBoundsException; extra fingers are ignored. The same list is returned, with its images
 * changed in place.
 */
internal fun setBiometricLocations(images: List<MorphoImage>, fingers: List<Finger>, hand: Hand): List<MorphoImage> =
    images.apply {
        forEachIndexed { index, image ->
            with(fingers[index]) {
                image.biometricLocation = when (hand) {
                    Hand.LEFT -> when (this) {
                        Finger.INDEX -> BiometricLocation.FINGER_LEFT_INDEX
                        Finger.MIDDLE -> BiometricLocation.FINGER_LEFT_MIDDLE
                        Finger.RING -> BiometricLocation.FINGER_LEFT_RING
                        Finger.LITTLE -> BiometricLocation.FINGER_LEFT_LITTLE
                    }
                    Hand.RIGHT -> when (this) {
                        Finger.INDEX -> BiometricLocation.FINGER_RIGHT_INDEX
                        Finger.MIDDLE -> BiometricLocation.FINGER_RIGHT_MIDDLE
                        Finger.RING -> BiometricLocation.FINGER_RIGHT_RING
                        Finger.LITTLE -> BiometricLocation.FINGER_RIGHT_LITTLE
                    }
                }
            }
        }
    }

/**
 * Requests all columns (null projection) in the provider's default order. The result may be null,
 * and the caller owns the cursor and must close it.
 */
internal fun ContentResolver.execute(contentUrl: Uri, q: SqlQuery): Cursor? =
    query(contentUrl, null, q.selection, q.args, null)

/**
 * The four-argument call resolves to ContentResolver's own member, not to this extension, so it
 * does not recurse. It returns the number of rows the provider reports as updated.
 */
internal fun ContentResolver.update(contentUrl: Uri, values: ContentValues, q: SqlQuery): Int =
    update(contentUrl, values, q.selection, q.args)

/**
 * The two-argument member call returns the number of rows the provider reports as deleted; the
 * SqlQuery overload here has a different parameter type, so there is no recursion.
 */
internal fun ContentResolver.delete(contentUrl: Uri, q: SqlQuery): Int =
    delete(contentUrl, q.selection, q.args)

/**
 * Returns true only for a non-null cursor with at least one row. `use` closes the cursor, and a
 * null cursor counts as false.
 */
internal fun ContentResolver.exist(contentUrl: Uri, q: SqlQuery): Boolean =
    execute(contentUrl, q)?.use { cursor -> cursor.count != 0 } ?: false

/**
 * FileOutputStream opened without append truncates the file, so the data replaces any earlier
 * contents.
 */
internal fun File.dump(data: ByteArray) {
    val stream = FileOutputStream(this)
    stream.write(data)
    stream.close()
}

internal fun createImage(
    colorSpace: ColorSpace,
    width: Int,
    height: Int,
    stride: Int,
    rotation: Float
): Image {

    // The imageconvert constructor takes rotation before stride, the reverse of this function's
    // parameters, so the arguments are reordered here.
    val morphoImageConvert = morpho.rt.imageconvert.Image(
        micColorSpace(colorSpace),
        width,
        height,
        rotation,
        stride
    )

    return MicImage(morphoImageConvert)
}

/**
 * Wraps the given image without converting its pixels.
 */
internal fun toSdkImage(image: morpho.rt.imageconvert.Image): Image = MicImage(image)

/**
 * Turns each pair of hex digits into one byte, in either letter case. For example, "0aff" gives
 * [10, -1]. An empty string gives an empty array, and a non-hex pair throws NumberFormatException.
 */
fun String.fromHexString(): ByteArray {

    // An odd length cannot form whole bytes; error() throws IllegalStateException.
    if (length % 2 != 0) error("Must have an even length")

    // Each pair goes through Int because String.toByte(16) would reject values above 127 such as
    // "ff". toByte() instead wraps 255 to -1.
    val data: List<Byte> = chunked(2)
        .map { it.toInt(16).toByte() }

    return data.toByteArray()
}

// The names the SDK's callers use for the helpers above.
internal fun ContentResolver.queryCursor(contentUrl: Uri, q: SqlQuery): Cursor? = execute(contentUrl, q)

/**
 * Each alias passes its arguments through unchanged, so it behaves exactly like the helper it
 * names.
 */
internal fun ContentResolver.updateRows(contentUrl: Uri, values: ContentValues, q: SqlQuery): Int =
    update(contentUrl, values, q)

internal fun ContentResolver.deleteRows(contentUrl: Uri, q: SqlQuery): Int = delete(contentUrl, q)

internal fun ContentResolver.exists(contentUrl: Uri, q: SqlQuery): Boolean = exist(contentUrl, q)

internal fun <T : Any?> Cursor.mapStringColumn(columnName: String, mapper: (String) -> T): T =
    readStringFromColumnAs(columnName, mapper)

/** The helpers above, under the names their callers give them. */
internal object CaptureUtils {
    // The qualified name is needed because an unqualified call inside the object would resolve to
    // this member and recurse. The same holds for createImage and createConfigurationFileReader
    // below.
    @JvmStatic
    fun getLicenseInfo(context: Context): LicenseInfo = com.dramevik.capturesdk.getLicenseInfo(context)

    // The two toMorphoColorSpace overloads go in opposite directions and are chosen by argument
    // type: this one goes from imageconvert to the SDK, the next from the SDK to imageconvert.
    @JvmStatic
    fun toMorphoColorSpace(colorSpace: morpho.rt.imageconvert.ColorSpace): ColorSpace = sdkColorSpace(colorSpace)

    @JvmStatic
    fun toMorphoColorSpace(colorSpace: ColorSpace): morpho.rt.imageconvert.ColorSpace = micColorSpace(colorSpace)

    // Throws IllegalArgumentException for an Image that is not a MicImage.
    @JvmStatic
    fun toMorphoImage(image: Image): morpho.rt.imageconvert.Image = micImage(image)

    @JvmStatic
    fun fromMorphoImage(image: morpho.rt.imageconvert.Image): Image = toSdkImage(image)

    @JvmStatic
    fun createImage(colorSpace: ColorSpace, width: Int, height: Int, stride: Int, rotation: Float): Image =
        com.dramevik.capturesdk.createImage(colorSpace, width, height, stride, rotation)

    @JvmStatic
    fun toDegrees(radians: Float): Float = radians.toDegrees()

    @JvmStatic
    fun createConfigurationFileReader(context: Context, filePath: String): SignedConfigLoader =
        com.dramevik.capturesdk.createConfigurationFileReader(context, filePath)

    // Unlike the other members, this forwards to MscOptionsFactory rather than to a helper in this
    // file.
    @JvmStatic
    fun createFromDocumentOptions(
        captureOptions: com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.IDocumentCaptureOptions,
        pluginLoader: com.dramevik.plugin.core.features.PluginLoader
    ): MscCaptureOptions = MscOptionsFactory.createFromDocumentOptions(captureOptions, pluginLoader)

    // For example, fromErrorCode(-9) gives InvalidHandleException, and an unlisted code gives a
    // plain MSCException with that code.
    @JvmStatic
    fun fromErrorCode(code: Int): MSCException = code.toErrorCode()

    @JvmStatic
    fun toException(error: BioCaptureHandlerError): MSCException = error.toMscException()

    @JvmStatic
    fun toHandlerError(exception: MSCException): BioCaptureHandlerError = exception.toBioCaptureHandlerError()

    // Throws IllegalStateException for an odd-length string.
    @JvmStatic
    fun hexStringToBytes(hex: String): ByteArray = hex.fromHexString()

    @JvmStatic
    fun writeBytesToFile(file: File, data: ByteArray) = file.dump(data)

    // Returns a possibly null cursor that the caller must close.
    @JvmStatic
    fun queryCursor(resolver: ContentResolver, contentUrl: Uri, q: SqlQuery): Cursor? = resolver.execute(contentUrl, q)

    // Throws RuntimeException when the cursor has no column of that name.
    @JvmStatic
    fun readStringFromColumn(cursor: Cursor, columnName: String): String = cursor.readStringFromColumn(columnName)

    // Closes the cursor it opens, so nothing is left for the caller to release.
    @JvmStatic
    fun exists(resolver: ContentResolver, contentUrl: Uri, q: SqlQuery): Boolean = resolver.exist(contentUrl, q)

    @JvmStatic
    fun deleteRows(resolver: ContentResolver, contentUrl: Uri, q: SqlQuery): Int = resolver.delete(contentUrl, q)

    // Returns the row count reported by the provider.
    @JvmStatic
    fun updateRows(resolver: ContentResolver, contentUrl: Uri, values: ContentValues, q: SqlQuery): Int =
        resolver.update(contentUrl, values, q)
}
