package com.dramevik.capture.document.wrapper.network;

/**
 * Provides an interface to start or stop the detection of documents.
 */
public interface DetectionController {
     /**
      * Starts the detection.
      */
     void start();

     /**
      * Stops the detection.
      */
     void stop();
}
