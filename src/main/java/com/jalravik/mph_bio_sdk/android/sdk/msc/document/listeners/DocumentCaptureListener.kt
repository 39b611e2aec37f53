/*
 * Delivers what a document capture produces, on top of the finish and failure callbacks inherited
 * from GenericDocumentCaptureListener.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.document.listeners

import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.IMRZLine
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.IMrzRecord
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.results.DocumentImage

/** Receives what a document capture reads: its image, its fields' images and its MRZ. */
interface DocumentCaptureListener : GenericDocumentCaptureListener {
    fun onCaptureImageDocument(image: DocumentImage)

    /**
     * Each field image comes with the label of the field it shows; by the Kotlin signature,
     * neither the image nor the label is ever null.
     */
    fun onCaptureFieldImageDocument(image: DocumentImage, labelName: String)

    /** The MRZ lines read, and their record (null when they could not be parsed). */
    fun onMRZDocumentRead(mrzLines: List<IMRZLine>, mrzRecord: IMrzRecord?)
}
