package com.mivero.cardsdkandroid

import com.mivero.cardsdkandroid.config.Configuration
import com.mivero.cardsdkandroid.exceptions.IDMobileException
import com.mivero.cardsdkandroid.utils.Utils
import org.json.JSONObject
import timber.log.Timber

/**
 * Lib entry point
 *
 * Use it to get an instance of AuthentSDK or EnrollSDK
 */
class IDKSDK {

    /**
     * The singleton of this class
     */
    companion object {

        /**
         * When the application starts, Use this method to link the jsonConfig with the SDK
         */
        fun init(jsonConfig: String, completionHandler: (Result<Int>) -> Unit) {
            // Loads the native library only once per process, skipping the load if it is already
            // present.
            if(!Utils.isLibsLoaded("cardsdk-lib")){
                Timber.d("****** Loading cardsdk-lib")
                System.loadLibrary("cardsdk-lib")
            }
            // Creates both SDK singletons early, before the config is parsed, so they exist even
            // if the config is rejected.
            AuthentSDKFactory.getAuthentSDK()
            EnrollSDKFactory.getEnrollSDK()
            // Malformed JSON throws JSONException to the caller instead of reaching the completion
            // handler.
            val options = JSONObject(jsonConfig)
            val domain = options.optString("server_domain")
            // An absent or empty server_domain fails with -401 and leaves the host configuration
            // unset.
            if (domain.isNotEmpty()) {
                val configuration: Configuration = Configuration.Builder()
                    .withHost(domain)
                    .build()
                Configuration.Factory.createInstance(configuration)
                completionHandler(Result.success(0))
            } else {
                completionHandler(Result.failure(IDMobileException("Error reading json config", -401)))
            }
        }

        fun getAuthentInstance(): AuthentSDK {
            return AuthentSDKFactory.getAuthentSDK()
        }

        fun getEnrollInstance(): EnrollSDK {
            return EnrollSDKFactory.getEnrollSDK()
        }
    }
}
