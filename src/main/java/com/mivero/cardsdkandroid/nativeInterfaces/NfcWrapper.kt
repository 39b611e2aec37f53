/*
 * Declares native entry points that initialise the SDK with a licence key, optional parameters or
 * a scenario, and that start a flow by asid. Each takes an AndroidEnv and returns a nullable
 * string.
 */
package com.mivero.cardsdkandroid.nativeInterfaces

import java.util.HashMap

class NfcWrapper {

    external fun init(androidEnv: AndroidEnv?, licenceKey: String?): String?
    external fun initWithParams(
        androidEnv: AndroidEnv?,
        licenceKey: String?,
        wrapperParams: HashMap<String, String>?
    ): String?
    external fun initWithScenario(
        androidEnv: AndroidEnv?,
        licenceKey: String?,
        scenarioId: String?,
        wrapperParams: HashMap<String, String>?
    ): String?
    external fun start(androidEnv: AndroidEnv?, asid: String?): String?

    init {
        // Runs on every construction, so setEnv is called on the shared AndroidEnv before any
        // native method here can be called.
        AndroidEnv.instance.setEnv()
    }
}
