package com.dramevik.plugin.core.features.validators

/**
 * Each entry lists the plugin names a variant accepts; PluginVariantValidator admits a name only
 * when it is in the chosen variant's list.
 */
enum class PluginVariant(val availablePlugins: List<String>) {

    FACE(
        listOf(
            ValidPluginNames.FACE.pluginName,
            ValidPluginNames.FACE_CR2DMATCHING.pluginName,
            ValidPluginNames.FACE_LITE.pluginName,
            ValidPluginNames.FACE_NORMAL.pluginName
        )
    ),
    DOCUMENT(
        listOf(
            ValidPluginNames.DOC.pluginName,
            ValidPluginNames.BARCODE.pluginName,
            ValidPluginNames.MRZ.pluginName,
            ValidPluginNames.FACE_IDCARD.pluginName
        )
    ),
    FINGER(
        listOf<String>(
            ValidPluginNames.FINGER.pluginName
        )
    ),
    /**
     * The validator scans this list for names containing "initBlock" and allows at most one such
     * plugin per validator.
     */
    INIT_BLOCK(
        listOf<String>(
            ValidPluginNames.ALGORITHM_F5_0_VID81.pluginName,
            ValidPluginNames.ALGORITHM_F5_4_LOW75.pluginName,
            ValidPluginNames.ALGORITHM_F6_0_IDD80.pluginName,
            ValidPluginNames.ALGORITHM_FINGERV9.pluginName
        )
    )
}
