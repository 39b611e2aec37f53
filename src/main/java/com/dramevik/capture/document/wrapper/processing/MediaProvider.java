package com.dramevik.capture.document.wrapper.processing;

import android.graphics.Bitmap;

import com.dramevik.capture.document.wrapper.processing.collector.ImageCollectorItem;

/**
 * Provides ability to render based on passed page.
 */
public interface MediaProvider {

    /**
     * Render a bitmap based on passed page.
     * @param page page to render based on
     * @return drawn image
     */
    Bitmap renderPage(ImageCollectorItem page);
}
