/*
 * Each constant carries the exact file name that PluginNameValidator compares against. Only these
 * strings are matched, never the constant names, so renaming a file means changing its string
 * here. The "FACE_INIT_" and "initBlock" parts are what PluginVariantValidator looks for.
 */
package com.dramevik.plugin.core.features.validators;

/**
 * The feature plugins that the SDK knows, by the name of their file under the assets'
 * feature_configuration folder. Face initialisation plugins have "FACE_INIT_" in their name and
 * matcher init blocks "initBlock".
 */
public enum ValidPluginNames {
    FACE("FACE.dat"),
    FACE_LITE("FACE_INIT_LITE.dat"),
    FACE_NORMAL("FACE_INIT_NORMAL.dat"),
    FACE_CR2DMATCHING("FACE_INIT_CR2D_MATCHING.dat"),
    FACE_IDCARD("FACE_INIT_IDCARD.dat"),
    FINGER("FINGER.dat"),
    BARCODE("BARCODE.dat"),
    DOC("DOC.dat"),
    MRZ("MRZ.dat"),
    ALGORITHM_F5_4_LOW75("initBlock_F5_4_LOW75.dat"),
    ALGORITHM_F5_0_VID81("initBlock_F5_0_VID81.dat"),
    ALGORITHM_F6_0_IDD80("initBlock_F6_0_IDD80.dat"),
    ALGORITHM_FINGERV9("initBlock_fingerV9.dat");

    /**
     * Read through getPluginName, or as pluginName from Kotlin. It is the value used by the name
     * checks.
     */
    private final String pluginName;

    ValidPluginNames(String pluginName) {
        this.pluginName = pluginName;
    }

    public String getPluginName() {
        return pluginName;
    }
}
