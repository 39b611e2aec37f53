package com.dramevik.portail_citoyen_android.utils

import com.dramevik.portail_citoyen_android.lang.Constants
import java.util.Locale

object SCCUtils {
    /**
     * Return the locale matching the selected language
     * @param iLang String: current language
     * @return Locale: French or Arabic locale if iLang contains that language, else the default locale
     */
    fun toLocale(iLang: String) : Locale {
        // The match is a case-insensitive substring test. French is checked first, so a string
        // containing both language codes gives French.
        val lReturnLocale : Locale = if (iLang.contains(Locale.FRANCE.language, true)) {
            Locale.FRANCE
        } else if (iLang.contains(Constants.LOCALE_ARABIC.language, true)) {
            Constants.LOCALE_ARABIC
        } else {
            // Any other input, including an empty string, falls back to the device default locale.
            Locale.getDefault()
        }
        return lReturnLocale
    }
}
