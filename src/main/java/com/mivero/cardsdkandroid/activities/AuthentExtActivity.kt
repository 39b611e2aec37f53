/*
 * Drives one NFC identity-card read from an activity and reports the outcome to a subclass through
 * three abstract callbacks. onCreate registers status and finish handlers on the shared CardStatus
 * singleton and starts NfcWrapper initialisation on a background thread. It also creates an
 * NFCReaderCallBack that shares that wrapper. The subclass calls startNFCListening to turn on
 * reader mode, which onPause turns off and onResume turns back on. When CardStatus.cardReadEnd
 * fires, onScanFinish stops reader mode, checks the hint code and either updates the SDK flow or
 * reports an error.
 */
package com.mivero.cardsdkandroid.activities

import android.nfc.NfcAdapter
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.mivero.cardsdkandroid.AuthentSDKFactory
import com.mivero.cardsdkandroid.AuthentSDKImpl
import com.mivero.cardsdkandroid.card.CardStatus
import com.mivero.cardsdkandroid.model.internal.CardData
import com.mivero.cardsdkandroid.model.internal.CardError
import com.mivero.cardsdkandroid.model.internal.SessionDatas
import com.mivero.cardsdkandroid.nativeInterfaces.AndroidEnv
import com.mivero.cardsdkandroid.nativeInterfaces.NfcWrapper
import timber.log.Timber

abstract class AuthentExtActivity : AppCompatActivity() {

    private var nfcAdapter: NfcAdapter? = null
    /**
     * Set by startNFCListening and cleared by onScanFinish, so onResume turns reader mode back on
     * only while a read is pending.
     */
    private var nfcEnabled: Boolean = false
    private var nfcWrapper:NfcWrapper = NfcWrapper()
    private var mReaderCallBack: NFCReaderCallBack? = null

    private val TAG: String = "AuthentExtActivity"

    /**
     * Subclasses get the full result string on success, the hint code on failure, and every status
     * id forwarded from CardStatus.updateStatus.
     */
    abstract fun onReadCardFinnish(result: String)
    abstract fun onReadCardError(cardErrorCode: Long)
    abstract fun onStatusUpdated(messageId: Int)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.tag(TAG)
        // These assignments replace whatever handlers the singleton held, so events go to the
        // activity that ran onCreate most recently.
        CardStatus.instance.callbackStatus = { m -> onStatusCallback(m) }
        CardStatus.instance.onFinish = { recto -> onScanFinish(recto) }
        // getDefaultAdapter returns null on devices without NFC, which the isEnabled check below
        // treats as disabled.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this)

        // Check if NFC is enabled, otherwise inform the user to enable it
        if (nfcAdapter?.isEnabled != true) {
            Toast.makeText(this,"NFC disabled on this device. Turn on to proceed",Toast.LENGTH_SHORT).show()
        }
        Timber.d("onCreate Finnish")

        nfcWrapper = NfcWrapper()
        // onCreate does not wait for this initialisation to finish before it returns.
        Thread(Runnable { nfcWrapper.initWithParams(AndroidEnv.INSTANCE, SessionDatas.instance.asid, SessionDatas.instance.datas) }).start()
        // The reader callback gets the same wrapper instance that the init thread is configuring.
        mReaderCallBack = NFCReaderCallBack(nfcWrapper)

    }

    override fun onResume() {
        super.onResume()
        Timber.d("Resume Research")
        if (nfcEnabled) {
            nfcAdapter?.let { adapter ->
                mReaderCallBack?.readerMode(this, adapter)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        Timber.d("Pause Research")

        // Reader mode has to be turned off here because the platform only allows it while the
        // activity is in the foreground.
        if(nfcAdapter?.isEnabled == true){
            nfcAdapter?.disableReaderMode(this)
        }
    }

    protected fun startNFCListening() {
        Timber.d("--> startNFCListening")
        // Repeated calls do nothing until onScanFinish clears the flag, so reader mode is enabled
        // once per pending read.
        if (!nfcEnabled) {
            Timber.d("NFC Not Enable")
            nfcEnabled = true

            nfcAdapter?.let { adapter ->
                mReaderCallBack?.let { callback ->
                    callback.readerMode(this, adapter)
                }
            }
        }
    }

    private fun onStatusCallback(messageId:Int){
        onStatusUpdated(messageId)
    }
    private fun onScanFinish(recto: String){

        // Clearing the flag here means a later onResume will not turn reader mode back on; the
        // subclass must call startNFCListening again for another read.
        if(nfcAdapter?.isEnabled!!){
            nfcAdapter?.disableReaderMode(this)
            nfcEnabled = false
        }
        // BAD_CAN_OR_MRZ and BAD_PIN each notify the SDK before the error is reported, and OK
        // updates the flow before passing the whole string to onReadCardFinnish. Any other hint
        // code goes to onReadCardError unchanged.
        val hintCode = CardData(recto).hintCode
        if(hintCode == CardError.BAD_CAN_OR_MRZ.code){
            val internalSDK = AuthentSDKFactory.getAuthentSDK() as AuthentSDKImpl
            internalSDK.updateFlowWithBadCAN()

            onReadCardError(CardError.BAD_CAN_OR_MRZ.code)
        }
        else if(hintCode == CardError.CARD_CONNECTION_LOST.code){
            onReadCardError(CardError.CARD_CONNECTION_LOST.code)
        }
        else if(hintCode == CardError.BAD_PIN.code){
            val internalSDK = AuthentSDKFactory.getAuthentSDK() as AuthentSDKImpl
            internalSDK.updateFlowWithBadPIN()

            onReadCardError(CardError.BAD_PIN.code)
        }
        else if(hintCode == CardError.OK.code){
            Timber.d( recto)
            val internalSDK = AuthentSDKFactory.getAuthentSDK() as AuthentSDKImpl
            internalSDK.updateFlowAfterReadingCard()

            onReadCardFinnish(recto)
        }
        else{
            onReadCardError(CardData(recto).hintCode)
        }
    }
}
