package com.mivero.cardsdkandroid

import android.content.Context
import androidx.activity.ComponentActivity
import com.mivero.cardsdkandroid.model.IDKResponse
import com.mivero.cardsdkandroid.model.SCCConfig
import com.mivero.cardsdkandroid.utils.IDKFlow

/**
 * Interface to declare the different methods to use into AuthentSDK.
 */
interface AuthentSDK {

    /**
     * Method to initiate an authentication flow.
     * @param asid The ASID of the current transaction.
     * @param completionHandler The response of the startAuthent.
     */
    fun startAuthent(context: Context,asid: String, completionHandler: (Result<IDKResponse>) -> Unit)

    /**
     * Method to know where you are in the authentication flow.
     * @return The current flow.
     */
    fun getFlow(): IDKFlow

    /**
     * Allow to jump into a following step of the authentication flow.
     */
    fun setFlow(toFlow: IDKFlow)

    /**
     * Method to execute the current flow.
     * @param activity The current activity.
     * @param data A dictionary which can contain MRZ, CAN and PIN.
     * @param completionHandler The response of the executeFlow.
     */
    fun executeFlow(activity: ComponentActivity? = null, data: Map<String, String>, completionHandler: (Result<IDKResponse>) -> Unit)

    /**
     * Method to get the options to use the SCC Component
     */
    fun getSccConfig(): SCCConfig

    /**
     * Keys expected in the executeFlow data map; AuthentInternal uses them to detect CAN or MRZ
     * input.
     */
    companion object {
        const val CAN_REQUESTED = "CAN"
        const val MRZ_REQUESTED = "MRZ"
    }
}
