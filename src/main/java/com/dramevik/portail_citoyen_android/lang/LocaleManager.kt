/*
 * Keeps the user's chosen locale in shared preferences as a small JSON object and reapplies it
 * through UpdateLocaleDelegate. init must run once, from the Application, before getInstance. It
 * hooks activity lifecycle events and configuration changes so each reapplies the stored locale,
 * then writes back and applies the current choice. setLocale persists a new choice and applies it
 * at once.
 */
package com.dramevik.portail_citoyen_android.lang

import android.app.Activity
import android.app.Application
import android.content.Context

import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.utils.SharedPreferenceManager

import java.util.Locale

import org.json.JSONObject

import timber.log.Timber

/**
 * Initialise once in application and change locale from the app
 */
class LocaleManager private constructor(private val delegate: UpdateLocaleDelegate) {

    /**
     * Starts as the default locale captured when the companion was loaded.
     */
    internal var systemLocale: Locale = defaultLocale




    @JvmOverloads
    fun setLocale(context: Context, language: String, country: String = "", variant: String = "") {
        setLocale(context, Locale(language, country, variant))
    }

    private fun setLocale(context: Context, locale: Locale) {
        persistAndApply(context, locale)
    }


    internal fun initialize(application: Application) {

        application.registerActivityLifecycleCallbacks(
            PortailActivityLifecycleCallbacks { activity -> applyForActivity(activity) }
        )
        application.registerComponentCallbacks(
            PortailApplicationCallbacks { applyLocale(application) }
        )

        // On first launch nothing is stored yet, so the fallback locale is written here and later
        // reads take the JSON branch.
        persistAndApply(application, getStoredLocal(application))
    }

    /**
     * The preference is written before the delegate runs, so lifecycle callbacks that fire during
     * or after applying already read the new choice.
     */
    private fun persistAndApply(context: Context, locale: Locale) {
        SharedPreferenceManager.getInstance(context).putString(SELECTED_LANGUAGE, JSONObject().apply {
            put(LANGUAGE_JSON_KEY, locale.language)
            put(COUNTRY_JSON_KEY, locale.country)
            put(VARIANT_JSON_KEY, locale.variant)
        }.toString())

        delegate.applyLocale(context, locale)
    }

    private fun applyLocale(context: Context) {
        val locale =  getStoredLocal(context)
        delegate.applyLocale(context, locale)
    }

    /**
     * For example, if LANGS is "fr,ar" and the device language is "en", this returns Locale("fr").
     * If the device language is "ar", it returns the device locale itself, keeping its country.
     * Only the language code is compared.
     */
    fun getStoredLocal(context: Context) : Locale{

        val lang = SharedPreferenceManager.getInstance(context).getString(SELECTED_LANGUAGE, "")


        Timber.d("lang : "+lang)
        return if (lang.isNotEmpty()) {

            JSONObject(lang).run {
                Locale(
                    getString(LANGUAGE_JSON_KEY),
                    getString(COUNTRY_JSON_KEY),
                    getString(VARIANT_JSON_KEY)
                )
            }

        } else {
            Timber.d("defaultLocale : "+defaultLocale.language)
            val langs = context.getString(R.string.LANGS).split(",").toList()

            langs.forEach {
                if (defaultLocale.language.toString()==it)
                {
                    Timber.d("defaultLocale if pass : "+defaultLocale.language)
                    // This is a non-local return from getStoredLocal, allowed because forEach is
                    // inline.
                    return defaultLocale
                }

            }
            Locale(langs.first(), "", "")
        }
    }

    /**
     * The preference is read again for each activity, so a choice saved through setLocale reaches
     * activities created later.
     */
    private fun applyForActivity(activity: Activity) {
        applyLocale(activity)
    }

    companion object {
        private const val SELECTED_LANGUAGE = "Locale.Helper.Selected.Language"
        private const val LANGUAGE_JSON_KEY = "language"
        private const val COUNTRY_JSON_KEY = "country"
        private const val VARIANT_JSON_KEY = "variant"

        private lateinit var instance: LocaleManager

        /**
         * Captured once, when the companion is initialized, so later changes to the JVM default do
         * not affect the fallback.
         */
        private val defaultLocale: Locale = Locale.getDefault()

        /**
         * This builds an instance without calling initialize and without storing it, so
         * getInstance never returns it.
         */
        internal fun createInstance(delegate: UpdateLocaleDelegate): LocaleManager {
            return LocaleManager(delegate)
        }

        /**
         * Should be initialized once for application instance. Apply stored locale for activities
         * and application
         */
        @JvmStatic
        fun init(application: Application): LocaleManager {
            // A second call throws IllegalStateException instead of registering the callbacks
            // twice.
            check(!::instance.isInitialized) { "Already initialized" }
            val localeManager = LocaleManager(UpdateLocaleDelegate())
            localeManager.initialize(application)
            instance = localeManager
            return localeManager
        }

        /**
         * Current instance of LocaleManager
         */
        @JvmStatic
        fun getInstance(): LocaleManager {
            // This throws IllegalStateException if init has not yet run.
            check(::instance.isInitialized) { "Lingver should be initialized first" }
            return instance
        }
    }
}
