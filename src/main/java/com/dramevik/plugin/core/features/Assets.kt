/*
 * Translates a plugin file name, as returned by ValidPluginNames.getPluginName, into a fixed short
 * plugin key, and holds the asset folder name that plugin files are listed and loaded from.
 */
package com.dramevik.plugin.core.features

import com.dramevik.plugin.core.features.validators.ValidPluginNames

object Assets {
    const val PLUGIN_CONFIGURATION_PATH = "feature_configuration"

    fun datFileNameToPluginName(datFileName : String): String {
        // first throws NoSuchElementException if no entry's plugin name equals the argument, and
        // the when below has no else branch, so a new enum entry needs its own branch here.
        val datFileToPluginType = ValidPluginNames.values().first { it.getPluginName() == datFileName }
        return when(datFileToPluginType){
            ValidPluginNames.FACE -> "face"
            ValidPluginNames.FACE_LITE -> "faceLite"
            ValidPluginNames.FACE_NORMAL -> "faceNormal"
            ValidPluginNames.FACE_CR2DMATCHING -> "faceCr2dMatching"
            ValidPluginNames.FACE_IDCARD -> "faceIdCard"
            ValidPluginNames.FINGER -> "finger"
            ValidPluginNames.BARCODE -> "barcode"
            ValidPluginNames.DOC -> "doc"
            ValidPluginNames.MRZ -> "mrz"
            ValidPluginNames.ALGORITHM_F5_4_LOW75 -> "algorithm_F5_4_LOW75"
            ValidPluginNames.ALGORITHM_F5_0_VID81 -> "algorithm_F5_0_VID81"
            ValidPluginNames.ALGORITHM_F6_0_IDD80 -> "algorithm_F6_0_IDD80"
            ValidPluginNames.ALGORITHM_FINGERV9 -> "algorithm_fingerV9"
        }

    }
}
