package com.mivero.cardsdkandroid

/**
 * Singleton to generate the instance of the EnrollSDK interface.
 */
class EnrollSDKFactory {
    companion object {
        /**
         * Lazily created with no locking; later calls reuse the same instance.
         */
        private var instance: EnrollSDK? = null

        fun getEnrollSDK(): EnrollSDK {
            if (instance == null) {
                instance = EnrollSDKImpl()
            }
            return instance as EnrollSDK
        }
    }
}
