/*
 * On every preview event, fetches the current preview frame directly from the MSCEngine singleton,
 * not through MscEngineWrapper, and passes it to DocumentController.setImage.
 */
package com.dramevik.capture.document.wrapper.callback

import com.dramevik.capture.document.wrapper.EventHandler
import com.dramevik.capture.document.wrapper.engine.constants.EventType
import com.dramevik.capture.document.wrapper.processing.DocumentController
import morpho.urt.msc.mscengine.MSCEngine

/**
 * Buffer key passed directly to GetImageParameter to fetch the preview image.
 */
private const val BUFFER_PARAMETER_BIT_IMAGE_RT_Nv21_VALUE8U = 198145

internal class PreviewHandler(
    private val recorder: DocumentController,
): EventHandler(EventType.PREVIEW) {
    override fun Callback() {

        val previewImage = MSCEngine.getInstance().GetImageParameter(BUFFER_PARAMETER_BIT_IMAGE_RT_Nv21_VALUE8U)

        recorder.setImage(previewImage)
    }
}
