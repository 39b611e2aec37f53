package com.dramevik.capture.document.wrapper.adjudication.service.processing;

import com.dramevik.capture.document.wrapper.adjudication.OptionalFeaturesCaptured;
import com.dramevik.capture.document.wrapper.adjudication.model.CaptureStatus;
import com.dramevik.capture.document.wrapper.adjudication.model.Event2;
import com.dramevik.capture.document.wrapper.adjudication.model.UploadResult;

import kotlin.coroutines.Continuation;

/**
 * Defines a set of methods to process captured document data
 * and to upload images or documents.
 */
public interface DocumentProcessor {
     /**
      * Processes the captured data for the given capture status and
      * processing state, returning an [Event2].
      */
     Object process(CaptureStatus captureStatus, ProcessingState processingState, OptionalFeaturesCaptured optionalFeaturesCaptured, Continuation<? super Event2> continuation);

    /**
     * Sends a single image.
     */
    Object uploadImage(String documentFacialImage, byte[] frontJpeg, Continuation<? super UploadResult> continuation);

   /**
    * Sends an entire document.
    */
     Object uploadDocument(String documentId, byte[] document, Continuation<? super UploadResult> continuation);
}
