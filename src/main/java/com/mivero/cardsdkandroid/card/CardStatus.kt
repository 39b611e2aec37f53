/*
 * A single shared instance holds the IsoDep link to the current tag for the whole process. setTag
 * connects the link, transmitAPDU exchanges Base64 command and response strings over it, and
 * disconnectFromCard closes it. The instance also holds two callbacks that updateStatus and
 * cardReadEnd forward to, which the activity sets before any tag arrives.
 */
package com.mivero.cardsdkandroid.card

import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.os.Build
import android.util.Base64
import com.mivero.cardsdkandroid.utils.toHex
import java.io.IOException
import timber.log.Timber

class CardStatus()
{
    companion object Factory {
        val theCardStatus = CardStatus()
        val instance: CardStatus
            get() = theCardStatus
    }


    private fun log(s:String){
        Timber.d(s)
    }

    var mTag:Tag? = null
    var mIsoDep:IsoDep? = null
    /**
     * Set to the hex of the card's historical bytes after a successful connect, and returned by
     * connectToCard. Until a connect succeeds it keeps this initial text.
     */
    var ATR:String = "TAGWASLOST"

    fun setTag(tag:Tag?){
        log("DETECTE A TAG >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> : " + tag)
        mTag = tag
        handleConnection()
    }

    /**
     * Returns true when a connected IsoDep exists. If none exists, it creates one from mTag and
     * connects it. If one exists but has dropped, it clears both the tag and the link, so a new
     * tag is needed.
     */
    fun handleConnection():Boolean {

        if(mTag == null) return false

        if(mIsoDep == null) {
            log("mIsodep = null")
            mIsoDep = IsoDep.get(mTag)
            if (mIsoDep == null) return false
            try {
                log("try connect ...")
                mIsoDep!!.connect()
                log("Connected to mIsodep !")
                // Timeout for each transceive call, in milliseconds.
                mIsoDep!!.setTimeout(15000)
                var extAPDU:Boolean = false
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    extAPDU = mIsoDep!!.isExtendedLengthApduSupported()

                // A null result becomes an empty array, so toHex always gets a non-null array.
                var apduIN = mIsoDep!!.getHistoricalBytes() ?: ByteArray(0)
                log("apduOUT size : " + apduIN.size)
                ATR = apduIN.toHex()
                log("ExtAPDU: " + extAPDU)
                log("ATR    : " + ATR)
                return true
            } catch (e: IOException) {
                Timber.e(e,"Error Connecting Failed =>%s", e.message)
                mIsoDep = null // force null to retry your call
                return false
            }
        }
        else {
            log("mIsodep NOT null")
            if(!mIsoDep!!.isConnected())
            {
                log("mIsodep NOT connected")
                mTag = null
                mIsoDep = null
                return false
            }

            return true
        }
    }

    /**
     * Checks only that both references are set, not whether the link is still up.
     */
    fun isConnected():Boolean {
        if(mTag == null) return false
        if(mIsoDep == null)
            return false
        return true
    }


    fun connectToCard(_reconnect:Boolean): String{
        log("connectToCard")
        return ATR
    }

    fun disconnectFromCard(): Long{
        log("disconnectFromCard")

        // Returns 0 after closing the link or when none is open. Returns -1 if close throws, and
        // in that case mIsoDep stays set.
        if (mIsoDep != null) {
            try {
                mIsoDep!!.close()
            } catch (e: IOException) {
                e.printStackTrace()
                return -1L
            }

            mIsoDep = null
        }
        return 0L
    }

    fun transmitAPDU(_apdu: String): String{
        log("TransmitAPDU: " + _apdu)
        // Base64 with NO_WRAP is used in both directions. For example, a 5-byte APDU arrives as 8
        // characters.
        val apduB:ByteArray = Base64.decode(_apdu,Base64.NO_WRAP);
        var response = ""
        try{
            response = Base64.encodeToString(mIsoDep!!.transceive(apduB),Base64.NO_WRAP)
            log(" => res="+response)
        }catch (e: Exception){ // found anyway when card is removed/lost during process. Nothing to do more
            log("error "+e.message)
            // With the link cleared, a later handleConnection rebuilds it from mTag.
            mIsoDep = null
            response =  "TAGWASLOST"
        }

        return response
    }


    // observers
    var callbackStatus:(Int)-> Unit  =  {}
    /**
     * Both callbacks default to doing nothing, so events sent before registration are dropped.
     */
    var onFinish:(String)->Unit =  {}

    fun updateStatus(status:Int){
        callbackStatus(status)
    }

    fun cardReadEnd(message:String){
        onFinish(message)
    }
}
