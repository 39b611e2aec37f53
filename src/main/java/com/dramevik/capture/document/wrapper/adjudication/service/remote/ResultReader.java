package com.dramevik.capture.document.wrapper.adjudication.service.remote;

import com.dramevik.capture.document.wrapper.adjudication.model.Result2;

import kotlin.coroutines.Continuation;

/**
 * Provides an interface to read the result of a capture.
 */
public interface ResultReader {
     /**
      * Provides a capture result payload {@link Result2}.
      *
      * @param continuation the continuation callback to be called upon result conclusion.
      * @return The resulting payload {@link Result2} of the capture.
      */
     Object read(Continuation<? super Result2> continuation);
}
