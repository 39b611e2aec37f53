/*
 * Embeds a capture object in a JPEG as JSON in the EXIF user-comment tag and returns the rewritten
 * bytes. Gson serializes the BaseCapture into a new TIFF output set, and ExifRewriter streams the
 * image with that EXIF into an in-memory buffer.
 */
package com.dramevik.capturesdk

import com.google.gson.Gson

import java.io.ByteArrayOutputStream
import java.io.IOException

import org.apache.commons.imaging.ImageReadException
import org.apache.commons.imaging.ImageWriteException
import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter
import org.apache.commons.imaging.formats.tiff.constants.ExifTagConstants
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet

internal object ExifUserCommentWriter {

    // Returns the original image unchanged when the metadata cannot be written
    @JvmStatic
    fun addUserComment(image: ByteArray, userComment: BaseCapture): ByteArray = try {
        val outputStream = ByteArrayOutputStream(image.size)

        // The output set starts empty and holds only this tag, so the rewritten EXIF block
        // replaces any EXIF data the input image carried.
        val outputSet = TiffOutputSet().apply {
            orCreateExifDirectory
                .add(ExifTagConstants.EXIF_TAG_USER_COMMENT, Gson().toJson(userComment))
        }

        ExifRewriter().updateExifMetadataLossy(image, outputStream, outputSet)
        outputStream.flush()
        outputStream.toByteArray()
    } catch (e: ImageWriteException) {
        "Cannot add Exif data to image: $e"
        image
    } catch (e: ImageReadException) {
        "Cannot read image: $e"
        image
    } catch (e: IOException) {
        e.toString()
        image
    }
}
