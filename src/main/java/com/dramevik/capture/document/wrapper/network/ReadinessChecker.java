package com.dramevik.capture.document.wrapper.network;

/**
 * Provides an interface to check readiness.
 */
public interface ReadinessChecker {
     /**
      * Checks whether the state is ready.
      */
     boolean isReady();
}
