/*
 * Receives tags found in NFC reader mode and runs one card session per tag on a new thread. The
 * session goes through CardStatus and the given NfcWrapper.
 */
package com.mivero.cardsdkandroid.activities

import android.app.Activity
import android.nfc.NfcAdapter
import android.nfc.Tag
import com.mivero.cardsdkandroid.card.CardStatus
import com.mivero.cardsdkandroid.model.internal.SessionDatas
import com.mivero.cardsdkandroid.nativeInterfaces.AndroidEnv
import com.mivero.cardsdkandroid.nativeInterfaces.NfcWrapper
import timber.log.Timber

class NFCReaderCallBack(nfcWrapper: NfcWrapper?) : NfcAdapter.ReaderCallback {
    var RCnfcWrapper :NfcWrapper? = nfcWrapper
    override fun onTagDiscovered(tag:Tag?) {
        Timber.d( "Find a TAG")
        // Order matters: setTag opens the IsoDep link before the wrapper session starts, and
        // disconnectFromCard closes it after start returns.
        Thread(Runnable {
            CardStatus.instance.setTag(tag)
            RCnfcWrapper?.start(AndroidEnv.INSTANCE, SessionDatas.instance.asid)
            CardStatus.instance.disconnectFromCard()
        }).start() }

    fun readerMode(activity:Activity, nfcA:NfcAdapter){
        // Polls for NFC-A and NFC-B tags, and skips the NDEF check so the platform does not probe
        // the card first.
        nfcA.enableReaderMode(activity,this,
            NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B or NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK
            ,null)
    }

}
