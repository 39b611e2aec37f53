/*
 * Extends the document engine so that preview frames also reach the video recorder. Before
 * delegating to the base startPreview, it wraps the recorder in a PreviewHandler and registers
 * that handler under the code of its type. Doing this first means the handler is in place when the
 * preview begins.
 */
package com.dramevik.capture.document.wrapper.processing

import android.content.Context
import com.dramevik.capture.document.wrapper.MscEngineWrapper as DocumentEngine
import com.dramevik.capture.document.wrapper.callback.PreviewHandler
import com.dramevik.capture.document.wrapper.network.PluginLoader
import com.dramevik.capture.document.wrapper.capture.DocumentCaptureState
import com.dramevik.capture.document.wrapper.debug.DebugLogger as UrtCollector
import com.dramevik.capture.document.wrapper.callback.PreviewHandler as VideoPreviewHandler
import com.dramevik.capture.document.wrapper.options.CaptureOptions as DocumentCaptureOptions

internal class PreviewCaptureEngine(
    context: Context,
    options: DocumentCaptureOptions,
    urtCollector: UrtCollector,
    pluginLoader: PluginLoader,
    private val videoRecorder: DocumentController,
    documentCaptureState: DocumentCaptureState
) : DocumentEngine(context, options, urtCollector, pluginLoader, documentCaptureState) {

    override fun startPreview() {
        val previewHandler: PreviewHandler = VideoPreviewHandler(videoRecorder)
        registerCallback(previewHandler.type.code, previewHandler)
        super.startPreview()
    }
}
