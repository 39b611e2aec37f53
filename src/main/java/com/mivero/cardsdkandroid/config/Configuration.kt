package com.mivero.cardsdkandroid.config

import com.mivero.cardsdkandroid.exceptions.BuilderException
import timber.log.Timber

/**
 * Configuration object of the sdk.
 *
 * @property host url of the idmobile bo.
 */
class Configuration(val host: String) {

    /**
     * Factory for this object.
     */
    companion object Factory {
        /**
         * Reading before createInstance throws UninitializedPropertyAccessException; each later
         * call replaces the stored value.
         */
        lateinit var INSTANCE: Configuration

        val instance: Configuration
            get() = INSTANCE

        /**
         * To be called up front. It stores the configuration used by the sdk.
         *
         * @param configuration "builded" object.
         */
        fun createInstance(configuration: Configuration) {
            INSTANCE = configuration
        }
    }

    /**
     * Builder to pass the host.
     *
     * @property host self applied pattern. Needed to furnish the idmobile bo.
     */
    data class Builder(var host: String? = null) {

        /**
         * Build configured of our sdk.
         *
         * @return a built object.
         */
        fun build(): Configuration {
            // A null host, left when withHost was never called, makes build throw BuilderException
            // instead of creating a Configuration.
            return host?.let {
                Configuration(it)
            } ?: throw BuilderException("Host cannot be null")
        }

        /**
         * With host.
         *
         * @param host pass the definition of the host.
         */
        fun withHost(host: String) = apply {
            if (!host.startsWith("https://")) this.host = "https://$host"
            else this.host = host
            Timber.d("host → : ${this.host}")
        }

    }

}
