package fr.coppernic.sdk.utils.helpers;

import android.os.Build;

// Stand-in for the Coppernic SDK (not served): only the members the mdw calls.

public final class OsHelper {

    private OsHelper() {
    }

    /** True on a Coppernic C-One terminal, named by the build's model. */
    public static boolean isCone() {
        return Build.MODEL != null && Build.MODEL.toLowerCase().contains("c-one");
    }

    /** True on a Coppernic ID Platform terminal, named by the build's model. */
    public static boolean isIdPlatform() {
        return Build.MODEL != null && Build.MODEL.toLowerCase().contains("idplatform");
    }
}
