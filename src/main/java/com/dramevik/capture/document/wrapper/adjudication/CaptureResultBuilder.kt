/*
 * Collects the front and back images, a video path and version strings for one capture, and
 * describes them as adjudication items made of a SHA-256 hex digest, a MIME type and a version.
 * onScanResult must run before onCaptureEvent, because it sets the lateinit document type that the
 * converter needs. Images come either from the converter through onCaptureEvent or directly
 * through setImages. The video entry is built only when getVideo reads the file.
 */
package com.dramevik.capture.document.wrapper.adjudication

import com.dramevik.capture.document.api.model.DocumentImage
import com.dramevik.capture.document.api.model.DocumentSide
import com.dramevik.capture.document.api.model.DocumentType
import com.dramevik.capture.document.wrapper.adjudication.model.AdjudicationItem
import com.dramevik.capture.document.wrapper.adjudication.model.AdjudicationItems as AdjudicationPayload
import com.dramevik.capture.document.wrapper.sdksettings.DocumentKind as DefaultDocumentType
import com.dramevik.capture.document.wrapper.adjudication.converter.ImageConverter
import com.dramevik.capture.document.wrapper.adjudication.model.AdjudicationSettings as SuiteParameters
import com.dramevik.capture.document.wrapper.image.DocumentImage2 as CapturedDocumentImage
import java.io.File

internal class CaptureResultBuilder(
    private val imageConverter: ImageConverter
) : CaptureData {

    /**
     * Reading this before onScanResult throws UninitializedPropertyAccessException, and clear does
     * not reset it.
     */
    private lateinit var documentType: DocumentType

    private var frontImage: DocumentImage? = null
    private var backImage: DocumentImage? = null

    override fun onScanResult(options: SuiteParameters) {
        // A null docType throws here; resident cards map to OTHER.
        documentType = when (options.documentOptions.docType!!) {
            DefaultDocumentType.UNKNOWN -> DocumentType.UNKNOWN
            DefaultDocumentType.ID_CARD -> DocumentType.ID
            DefaultDocumentType.RESIDENT_CARD -> DocumentType.OTHER
            DefaultDocumentType.PASSPORT -> DocumentType.PASSPORT
            DefaultDocumentType.DRIVING_LICENSE -> DocumentType.DRIVING_LICENSE
        }
        // The image options are passed to the converter, so later onCaptureEvent conversions use
        // them.
        imageConverter.setImageOptions(options.imageOptions)
    }

    override fun setFrontImageVersion(version: String) {
        // This does nothing until setImages has created the entry, and a later setImages replaces
        // the entry with a null version.
        frontImageEntry = frontImageEntry?.copy(version = version)
    }

    override fun setVideoVersion(version: String) {
        // This version is applied to the video entry only when getVideo next reads the file.
        this.version = version
    }

    override fun setVideoPath(path: String) {
        // Only one path is accepted between calls to clear.
        if (videoPath != null) {
            throw IllegalArgumentException("Video path has been already stored.")
        }
        videoPath = path
    }

    override fun setBackImageVersion(version: String) {
        backImageEntry = backImageEntry?.copy(version = version)
    }

    private var version: String? = null

    override fun setImages(images: List<DocumentImage>) {
        // The first image becomes the front and the second the back, and any further images are
        // ignored. A single image leaves any stored back image and entry unchanged.
        if (!images.isNullOrEmpty()) {
            // Entries carry the SHA-256 hex of the image bytes, not the bytes themselves; the
            // images given are the ones uploaded, so their hashes match.
            frontImage = images[0]
            frontImageEntry = AdjudicationItem(images[0].data.sha256().toHex(), "image/jpeg", null)
        }
        if (images.size > 1) {
            backImage = images[1]
            backImageEntry = AdjudicationItem(images[1].data.sha256().toHex(), "image/jpeg", null)
        }
    }

    /**
     * [onCaptureEvent] is called twice: first time it sets the front image and for the second time a back image. If
     * it is called three or more times then [IllegalArgumentException] is thrown.
     */
    override fun onCaptureEvent(image: CapturedDocumentImage) {
        // A front image set earlier by setImages counts as stored here, so the next captured image
        // becomes the back.
        if (frontImage == null) {
            frontImage = imageConverter.convert(
                image,
                DocumentSide.FRONT, documentType
            )
        } else if (backImage == null) {
            backImage = imageConverter.convert(image, DocumentSide.BACK, documentType)
        } else {
            throw IllegalArgumentException("Front and back images has been already stored.")
        }
    }

    override fun getFrontImage(): ByteArray {
        // This returns the converted bytes that are held in memory, without making a copy.
        return frontImage?.data ?: throw IllegalStateException("There is no front image stored.")
    }

    override fun getVideo(): ByteArray {
        // Each call reads the whole file again and rebuilds videoEntry; read errors from the file
        // are passed on to the caller.
        return videoPath?.run { getImageData(this) }
            ?: throw IllegalStateException("There is no video path stored.")
    }

    private var videoPath: String? = null
    override fun getBackImage(): ByteArray {
        // Returns the back image; the message names the front image.
        return backImage?.data
            ?: throw IllegalStateException("There is no front image stored.")
    }

    override fun getImages(): List<DocumentImage> {
        // The front comes first, and a missing side is left out, so the list has zero, one or two
        // items.
        return listOfNotNull(frontImage, backImage)
    }

    override fun clear() {
        // The document type and the converter options survive a clear, so onScanResult is needed
        // only when they change.
        version = null
        frontImage = null
        backImage = null
        videoPath = null
        frontImageEntry = null
        backImageEntry = null
        videoEntry = null
    }

    override fun getAdjudicationItems(): AdjudicationPayload {
        // Any entry can be null; the video entry stays null until getVideo has been called.
        return AdjudicationPayload(
            frontImage = frontImageEntry, backImage = backImageEntry, video = videoEntry
        )
    }

    private fun getImageData(videoPath: String): ByteArray {
        return File(videoPath)
            .readBytes().also {
                // The entry takes whatever version is stored when the file is read, so setVideoVersion
                // must come first for it to be included.
                videoEntry = AdjudicationItem(it.sha256().toHex(), "video/mp4", version)
            }
    }

    private var frontImageEntry: AdjudicationItem? = null
    private var backImageEntry: AdjudicationItem? = null
    private var videoEntry: AdjudicationItem? = null

}
