/*
 * Gives the asset file names that PluginLoader matches against the feature_configuration listing.
 */
package com.dramevik.capture.document.wrapper.network

internal enum class PluginType(val pluginName: String) {
    FACE_IDCARD("FACE_INIT_IDCARD.dat"),
    DOC("DOC.dat"),
    MRZ("MRZ.dat"),
    BARCODE("BARCODE.dat");

}
