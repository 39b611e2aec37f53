package com.dramevik.capture.document.wrapper.processing;

import java.util.List;

import com.dramevik.capture.document.wrapper.capture.DetectionState;
import com.dramevik.capture.document.wrapper.processing.model.Page;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Processes set of pages to find if one of them is document page.
 */
public interface PageProcessor {

    /**
     * Sets detection state to the processor.
     * @param state detection state
     */
    void setState(DetectionState state);

    /**
     * Returns processor name.
     */
    String getName2();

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
    void processPages(List<Page> pages, Function1<? super Integer, Unit> callback) throws DocumentProcessingException;
}
