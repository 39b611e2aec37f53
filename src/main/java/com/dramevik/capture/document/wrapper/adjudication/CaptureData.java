/*
 * Declares a store for one capture's output: front and back images, a video, an image list and
 * version strings. It is fed by scan-result and capture-event callbacks and emptied by clear().
 */
package com.dramevik.capture.document.wrapper.adjudication;

import com.dramevik.capture.document.api.model.DocumentImage;
import com.dramevik.capture.document.wrapper.adjudication.model.AdjudicationItems;
import com.dramevik.capture.document.wrapper.adjudication.model.AdjudicationSettings;
import com.dramevik.capture.document.wrapper.image.DocumentImage2;

import java.util.List;

/**
 * Holds the data of the captured documents.
 */
public interface CaptureData {
     void onScanResult(AdjudicationSettings options);

     void onCaptureEvent(DocumentImage2 image);

     void setVideoPath(String path);

     void setImages(List<DocumentImage> list);

     byte[] getBackImage();

     List<DocumentImage> getImages();

     void setBackImageVersion(String version);

     void setVideoVersion(String version);

     byte[] getFrontImage();

     void setFrontImageVersion(String version);

     byte[] getVideo();

     void clear();

     /**
      * Returns AdjudicationItems, the only accessor here that yields a model object rather than
      * raw bytes or a list.
      */
     AdjudicationItems getAdjudicationItems();
}
