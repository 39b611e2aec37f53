package com.dramevik.capture.document.wrapper.processing;

import java.util.List;

import com.dramevik.capture.document.wrapper.processing.collector.ImageCollectorItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Encodes a set of pages (the recorded preview frames) into a video.
 */
public interface VideoProcessor {

    /**
     * Sets detection state to the processor.
     * @param state detection state
     */
    void setState(VideoRecordingOptions state);

    /**
     * Returns processor name.
     */
    String getName();

    /**
     * Resets the processor.
     */
    void reset();

    /**
     * Starts document page extraction from given pages.
     * @param pages   list of pages to check if one of them is document page.
     * @param callback callback to be invoked with index of the page which contains document.
     * @throws DocumentProcessingException if processing fails
     */
    void processPages(List<ImageCollectorItem> pages, Function1<? super Integer, Unit> callback);
}
