/*
 * applyLocale sets the JVM default locale first. It then updates the resources of the given
 * context and, when it is a different object, those of its application, so both resolve strings in
 * the new locale.
 */
package com.dramevik.portail_citoyen_android.lang

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Applies a locale: as the default locale and in the resources' configuration of the given context
 * and of its application.
 */
internal class UpdateLocaleDelegate {

    fun applyLocale(context: Context, locale: Locale) {
        Locale.setDefault(locale)
        updateResources(context, locale)
        val appContext = context.applicationContext
        // Skipped when the context is the application itself, so the same resources are not
        // updated twice.
        if (appContext != null && appContext !== context) updateResources(appContext, locale)
    }

    private fun updateResources(context: Context, locale: Locale) {
        val resources = context.resources
        // Returns early when the first configured locale already equals the new one, so repeated
        // calls leave the configuration untouched.
        if (resources.configuration.locales[0] == locale) return
        val config = Configuration(resources.configuration)
        config.setLocale(locale)
        // Right-to-left locales also flip the layout direction.
        config.setLayoutDirection(locale)
        // The existing Resources object is changed in place, so the new locale applies to views
        // inflated afterwards from this context.
        @Suppress("DEPRECATION")
        resources.updateConfiguration(config, resources.displayMetrics)
    }
}
