package com.mivero.cardsdkandroid

/**
 * Singleton to generate the instance of the AuthentSDK interface.
 */
class AuthentSDKFactory {
    companion object {

        /**
         * Lazily created with no locking, so concurrent first calls may each build an instance.
         */
        private var instance: AuthentSDK? = null

        fun getAuthentSDK(): AuthentSDK {
            if (instance == null) {
                instance = AuthentSDKImpl()
            }
            // Always returns the same cached instance, so flow state persists across callers.
            return instance as AuthentSDK
        }

    }
}
