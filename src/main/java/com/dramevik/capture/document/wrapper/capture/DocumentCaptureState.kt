/*
 * Collects per-page capture results and stamps them into the final document images as EXIF
 * metadata. Callers drive each page in order: setPageConfiguration, startTimer, any
 * markPdf417Detected, markMrzDetected or addEsfRead calls, then finishPage. finishPage turns that
 * page's timing and detection flags into a page result and clears the flags. finalizeImages then
 * pairs each image with the page result and ESF read at the same index, serializes them with
 * device, app, license and session data to JSON, and writes that JSON as the EXIF user comment.
 * reset returns everything except the page configuration to its start values.
 */
package com.dramevik.capture.document.wrapper.capture

import com.google.gson.Gson
import com.dramevik.capture.document.analytics.event.EsfRead
import com.dramevik.capture.document.api.CaptureUseCase
import com.dramevik.capture.document.api.model.DocumentImage
import com.dramevik.capture.document.wrapper.DocumentPageConfiguration
import com.dramevik.capture.document.wrapper.utils.AndroidLogger
import com.dramevik.capture.document.wrapper.capture.AttemptTracker as CaptureSession
import com.dramevik.capture.document.wrapper.capture.CaptureInfo as PageResult
import com.dramevik.capture.document.wrapper.capture.NativeSDK as NativeSdkInfo
import com.dramevik.capture.document.wrapper.capture.Rules as CaptureRules
import com.dramevik.capture.document.wrapper.capture.UserComment as CaptureRecord
import org.apache.commons.imaging.ImageReadException
import org.apache.commons.imaging.ImageWriteException
import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter
import org.apache.commons.imaging.formats.tiff.constants.ExifTagConstants
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Calendar
import kotlin.text.Regex

/**
 * Stores the current capture state of a document.
 */
class DocumentCaptureState(
  private val useCase: CaptureUseCase,
  private val datFiles: List<String>,
  private val debugMode: Boolean,
  private val androidEnvironment: DeviceInfoProvider,
  private val licenseInfo: LicenseInfo
) {
  /**
   * Must be set through setPageConfiguration before finishPage, which reads its three detectors;
   * reading this lateinit property before it is set throws.
   */
  private lateinit var documentPageConfiguration: DocumentPageConfiguration

  private var startTime = 0L
  private var pdf417Detected = false
  private var mrzDetected = false
  private var esfDetected = false

  /**
   * Always one more than the number of finished pages; finishPage uses it to make sure esfReads
   * holds an entry for every finished page.
   */
  private var expectedPageCount = 1
  private var pageResults: MutableList<PageResult> = mutableListOf()
  /**
   * Indexed like pageResults: entry i is the ESF read that is written into image i.
   */
  private val esfReads = mutableListOf<SecurityCheck>()

  private var versionName = ""

  /**
   * Registers the current time to retrieve the time taken for this page.
   */
  fun startTimer() = apply {
    startTime = System.currentTimeMillis()
  }

  /**
   * Stores the result of the current page capture. Will increase the page number.
   */
  fun finishPage(captureBeforeTimeout: Boolean): DocumentCaptureState {
    // A zero start time means startTimer was not called since the last finishPage or reset, which
    // both clear it.
    if (startTime == 0L) {
      throw IllegalStateException("Start time has not been registered.")
    }

    val endTime = System.currentTimeMillis()
    // Measured in milliseconds; e.g. a start at 10000 and an end at 12500 give 2500.
    val duration = endTime - startTime

    // When no ESF read arrived for this page, a default SecurityCheck fills its slot so later
    // indexes stay aligned; e.g. on the first page with no read, size 0 < 1 adds one.
    if (esfReads.size < expectedPageCount) {
      esfReads.add(SecurityCheck())
    }

    // Each rule pairs the page's configured detector with whether that detector was seen on this
    // page.
    val rules = CaptureRules(
      RuleStatus(documentPageConfiguration.mrzDetector, mrzDetected.toDetectionStatus()),
      RuleStatus(documentPageConfiguration.pdf417Detector, pdf417Detected.toDetectionStatus()),
      RuleStatus(documentPageConfiguration.esfDetector, esfDetected.toDetectionStatus())
    )
    pageResults.add(PageResult(duration, captureBeforeTimeout, rules))
    expectedPageCount++
    startTime = 0L
    // Detection flags are per page, so they are cleared before the next page starts.
    pdf417Detected = false
    mrzDetected = false
    esfDetected = false
    return this
  }

  /**
   * Register a PDF 417.
   */
  fun markPdf417Detected() = apply {
    pdf417Detected = true
  }

  /**
   * Register a MRZ.
   */
  fun markMrzDetected() = apply {
    mrzDetected = true
  }

  /**
   * Indicate the result of an ESF (primary and secondary scores)
   */
  fun addEsfRead(esfRead: EsfRead) = apply {
    val primaryScore = esfRead.primaryScore
    val secondaryScore = esfRead.secondaryScore
    val found: DetectionState
    // Only the primary score decides detection, and a score of 0 or below counts as not found.
    // Each read overwrites esfDetected, so the last read before finishPage sets the ESF rule.
    if (esfRead.primaryScore > 0) {
      esfDetected = true
      found = DetectionState.FOUND
    } else {
      esfDetected = false
      found = DetectionState.NOT_FOUND
    }
    esfReads.add(SecurityCheck(primaryScore, secondaryScore, found))
  }

  /**
   * Reset the capture state.
   */
  fun reset() {
    expectedPageCount = 1
    pageResults.clear()
    startTime = 0L
    pdf417Detected = false
    mrzDetected = false
    esfDetected = false
    esfReads.clear()
    versionName = ""
  }

  /**
   * Sets the configuration of the current page.
   */
  fun setPageConfiguration(documentPageConfiguration: DocumentPageConfiguration) = apply {
    this.documentPageConfiguration = documentPageConfiguration
  }

  fun setVersionName(versionName: String) = apply {
    // Keeps only the first line, splitting on \r\n, \n or \r; e.g. "3.2\nbuild 7" becomes "3.2".
    this.versionName = versionName.split(Regex("\r?\n|\r"))[0]
  }

  fun finalizeImages(images: List<DocumentImage>): List<DocumentImage> {
    // The session is updated before the records are built, because writeExifMetadata reads its
    // attempt number and group id.
    CaptureSession.updateSession(useCase)

    // One page finished after its timeout marks the whole set as failed.
    return if (hasFailedPages()) {
      writeExifMetadata(images, OperationResult.FAILURE, false)
    } else {
      val processedImages = writeExifMetadata(
        images,
        OperationResult.SUCCESS,
        true
      )

      // The session is reset only after a successful set, so after a failure its attempt state
      // carries into the next call.
      CaptureSession.reset()
      processedImages
    }
  }

  private fun writeExifMetadata(
    images: List<DocumentImage>,
    result: OperationResult,
    success: Boolean
  ): List<DocumentImage> {
    val imageList: MutableList<DocumentImage> = mutableListOf()
    // One timestamp is shared by every image in this call.
    val time = Calendar.getInstance().time
    images.forEachIndexed { index, docImage ->
      val imageData: ByteArray = docImage.data

      // Images, page results and ESF reads are matched by position, so the images must not
      // outnumber the finished pages.
      val pageResult: PageResult = pageResults[index]
      val esf = esfReads[index]
      val attemptSession = CaptureSession

      val captureRecord = CaptureRecord(
        result,
        debugMode,
        time,
        pageResult.rules,
        attemptSession.getAttemptGroupUuid(),
        pageResult.duration,
        attemptSession.getAttemptNumber(),
        datFiles,
        androidEnvironment.getDeviceInfo(),
        androidEnvironment.getAppInfo(),
        licenseInfo,
        NativeSdkInfo(versionName, "1.0.6"),
        esf,
        success
      )

      val outputByteArray: ByteArray = try {
        val outputStream = ByteArrayOutputStream(imageData.size)
        val outputSet = TiffOutputSet()
        val exif = outputSet.orCreateExifDirectory

        // The record is written as JSON into the EXIF user comment of a newly created output set.
        exif.add(ExifTagConstants.EXIF_TAG_USER_COMMENT, Gson().toJson(captureRecord))
        // Copies the JPEG bytes into the stream with the EXIF data taken from outputSet.
        ExifRewriter().updateExifMetadataLossy(imageData, outputStream, outputSet)

        outputStream.flush()
        outputStream.toByteArray()
      } catch (imageWriteException: ImageWriteException) {
        AndroidLogger.e(
          "ExifUtils",
          "Cannot add Exif data to image: $imageWriteException",
          imageWriteException
        )
        // On any write, read or I/O failure the image keeps its original bytes, so a result is
        // still returned for every input.
        imageData
      } catch (imageReadExc: ImageReadException) {
        AndroidLogger.e("ExifUtils", "Cannot read image: $imageReadExc", imageReadExc)
        imageData
      } catch (ioExc: IOException) {
        AndroidLogger.e("ExifUtils", ioExc.toString(), ioExc)
        imageData
      }

      imageList.add(
        DocumentImage(
          outputByteArray,
          docImage.side,
          docImage.documentType
        )
      )
    }

    return imageList
  }

  /**
   * True when at least one finished page has captureBeforeTimeout false; with no pages it is
   * false.
   */
  private fun hasFailedPages() = pageResults.filter { !it.captureBeforeTimeout }.any()

  /**
   * Maps a detection flag to SUCCESS when set and FAILURE otherwise.
   */
  private fun Boolean.toDetectionStatus() = if (this) OperationResult.SUCCESS else OperationResult.FAILURE
}
