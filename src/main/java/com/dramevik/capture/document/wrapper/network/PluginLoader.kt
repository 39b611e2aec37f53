/*
 * Reads plugin files from the app asset folder "feature_configuration". It can list their names,
 * report whether the face ID card plugin is there, and load the bytes of the four known plugins
 * into RTBuffer objects. Every member lists the folder again, and a null listing throws
 * IllegalArgumentException.
 */
package com.dramevik.capture.document.wrapper.network

import android.content.Context
import morpho.urt.msc.models.RTBuffer
import java.io.ByteArrayOutputStream

class PluginLoader(private val context: Context) {

    /**
     * Only files with these names are loaded. Other files in the folder are listed but skipped.
     */
    @Suppress("SpellCheckingInspection")
    private val pluginNames = listOf(
        PluginType.DOC.pluginName,
        PluginType.BARCODE.pluginName,
        PluginType.MRZ.pluginName,
        PluginType.FACE_IDCARD.pluginName
    )

    fun listFeatureFiles(): Array<String> {
        return context.resources.assets.list("feature_configuration")
            ?: throw IllegalArgumentException("Can not load plugins for path: feature_configuration")
    }

    /**
     * Lists the assets again on each read.
     */
    val hasFaceIdPlugin get() = listFeatureFiles().containsFaceIdPlugin()

    private fun Array<String>.containsFaceIdPlugin(): Boolean {
        return contains(PluginType.FACE_IDCARD.pluginName)
    }

    /**
     * Output order follows the asset listing, not the order of pluginNames.
     */
    fun loadFeatureBuffers(): Array<RTBuffer> {
        return listFeatureFiles()
            .filter { pluginNames.contains(it) }
            .map { "feature_configuration/$it" }
            .map {
                context.resources.assets.open(it).use { inputStream ->
                    ByteArrayOutputStream().use { outputStream ->
                        val buffer = ByteArray(1024)
                        // Copies the file in chunks of up to 1024 bytes until available() reports
                        // zero or read returns -1.
                        while (inputStream.available() > 0) {
                            val length = inputStream.read(buffer)

                            if (length == -1)
                                break

                            outputStream.write(buffer, 0, length)
                        }

                        return@map outputStream.toByteArray()
                    }
                }
            }
            .map {
                // The length passed is always the full array size.
                RTBuffer(it, it.size)
            }
            .toTypedArray()
    }
}
