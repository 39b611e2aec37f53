/*
 * Reads an identity card over NFC by exchanging command APDUs through IsoDep, and has a server
 * authorise each protected file read. Each read step also moves this activity's screen through its
 * reading stages. readCardID selects the card's directories with connectCard, reads a file and
 * takes the card number from tag 0x5A. getFileContent then reads a file's key information, runs
 * external authentication (a card challenge goes to the server and the returned cryptogram goes
 * back to the card), and reads the file in chunks. Each successful APDU raises the shared
 * progressInDouble/progressLectureNFC counters shown as a percentage. affichageViews sets stepNow,
 * which the delayed transitions check before acting, and the server's command string becomes
 * nextCmd through whatCmd.
 */
package com.dramevik.portail_citoyen_android.utils

import android.content.Intent
import android.graphics.Bitmap
import android.nfc.tech.IsoDep
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.gemalto.jp2.JP2Decoder
import com.google.gson.Gson
import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.activities.MainActivity
import com.dramevik.portail_citoyen_android.activities.PDF417NFCActivity
import com.dramevik.portail_citoyen_android.lang.Constants
import com.dramevik.portail_citoyen_android.lang.LocaleManager
import java.io.Serializable
import kotlin.experimental.and
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import timber.log.Timber

/**
 * Open base activity: the card-reading helpers and the stage display below are inherited by the
 * concrete reading screens.
 */
open class OverPDFNFC: AppCompatActivity() {

    /**
     * Next actions the server can request; whatCmd turns the server's command string into one of
     * these and stores it in nextCmd.
     */
    enum class EtapeServeur{

        GET_PDF,
        GET_IDTC,
        GET_IDSP,
        GET_PHOTO,
        SEND_LAST_RESULT,
        GET_FACIALSCORE,
        GET_FACIALCAPTURE,
        FIN_LECTURE,
        MDP

    }

    lateinit var selectedLanguage: String
    lateinit var animationView: LottieAnimationView
    /**
     * Identifiers, decoded card data and server state shared by the reading steps; subclasses fill
     * and read them.
     */
    var pid: String? = null
    var userInfo: UserInfo? = null
    var datacontent: String = ""
    /**
     * Passed along as a Serializable extra whenever this screen hands over to another activity, so
     * the journey state survives the transition.
     */
    var stepper: ParcoursStepChecker = ParcoursStepChecker()
    var nextCmd: EtapeServeur? = null

    /**
     * Divisor for the NFC percentage: each showPourcent call adds 100 / numberOfFiles, so 25 gives
     * +4 per successful APDU.
     */
    var numberOfFiles: Int = 25
    private val cardIdMaxSize = 10
    /**
     * Values handed to the progress bar by affichageViews for the PDF and NFC stages.
     */
    var progresPdf: Int = 25

    var progresNfc: Int = 50

    /**
     * Raw JPEG 2000 bytes of the card photo, kept by getFileElement when the photo tag is read.
     */
    var photoLiveness: ByteArray? = null
    var configLiveness : Map<String, String>? = null
    var sessionId: String? = null
    /**
     * Running NFC percentage: progressInDouble accumulates fractional steps and progressLectureNFC
     * is its truncated value shown on screen.
     */
    var progressLectureNFC: Int = 0
    var progressInDouble: Double = 0.0
    /**
     * Incremented once per readCardID call; readBinaryEx uses it to work out how much percentage
     * is left for the current file.
     */
    var stepNumberNFC: Int = 0
    var pushID: String? = null

    /**
     * Screen stages handled by affichageViews, for the PDF417 scan and then for the NFC read, each
     * with instructions, result and failure.
     */
    enum class EtapeLecture {
        CONSIGNE_PDF, RESULTAT_PDF, ECHEC_PDF,
        CONSIGNE_NFC, LECTURE_NFC, RESULTAT_NFC, ECHEC_NFC
    }

    /**
     * Set only by affichageViews; delayed actions compare it with the stage they expect so they do
     * nothing once the user has moved on.
     */
    lateinit var stepNow: EtapeLecture

    /**
     * Lets callers test stepNow before reading it, since reading an unset lateinit property
     * throws.
     */
    fun isStepNowInitialised(): Boolean{
        return this::stepNow.isInitialized
    }

    /**
     * Finds one TLV tag in a file's data and stores its value in jsonObject under attribute. The
     * photo tag is decoded as a JPEG 2000 image, displayed and stored as hex; any other tag is
     * stored as ASCII text.
     */
    fun getFileElement(attribute: String, tag: ByteArray, data: ByteArray, size: Int, jsonObject: JSONObject) {
        Timber.d("getFileElement")

        val tlv = TLV()
        tlv.setBuffer(data, size)
        // In BER-TLV a first tag byte whose low five bits are all set starts a two-byte tag, e.g.
        // 0x5F → 0x1F → length 2; otherwise the tag is one byte.
        val tag_len = if ((tag[0] and 0x1F) > 0x1E) 2 else 1
        val tlvFound = tlv.findTag(tlv, tag, tag_len)
        val resultLen = tlvFound.tlv.valueLen

        val res = ArrayList<Byte>()
        for (i in 0 until resultLen) {
            res.add(tlvFound.tlv.value[i].toByte())
        }

        // The raw bytes are kept in photoLiveness as well as in the JSON, and the ImageView is
        // updated on the UI thread because this runs during the card read.
        if (tag.contentEquals(Constants.idPhoto)) {
            val bitmap: Bitmap = JP2Decoder(res.toByteArray()).decode()
            photoLiveness = res.toByteArray()
            this@OverPDFNFC.runOnUiThread { findViewById<ImageView>(R.id.photo).setImageBitmap(bitmap) }
            jsonObject.put(attribute,UtilsNFC.toHex(res.toByteArray()))
        } else {
            jsonObject.put(attribute,UtilsNFC.byteToASCII(res.toByteArray()))
        }
    }

    /**
     * Authenticated file read in the order the card needs it. First comes the key information that
     * picks the key, then external authentication for that key, and only then the read itself.
     * Each failure is logged and rethrown, so the first failing step ends the read.
     */
    fun getFileContent(fileId: ByteArray,
                       cardId: String,
                       isoDep: IsoDep): ByteArray{
        Timber.d("getFileContent")
        val responseDESKeyInfo:ByteArray
        try{
            responseDESKeyInfo = readDESKeyInformation(fileId,isoDep)
        }catch (e: Exception){
            Timber.d("error readDESKeyInfo")
            e.message?.let { Timber.e(it) };
            throw e
        }

        try{
            externalAuthenticate(responseDESKeyInfo, cardId,fileId,isoDep)
        }catch (e: Exception){
            Timber.d("error externalAuthenticate")
            e.message?.let { Timber.e(it) }
            throw e
        }

        try{
           return readFromFile(fileId,isoDep)
        }catch (e: Exception){
            Timber.d("error ReadFromFile")
            e.message?.let { Timber.e(it) }
            throw e
        }
    }

    /**
     * Authenticates the terminal to the card for one file. DESKeyInfo comes from
     * readDESKeyInformation: byte 0 from tag 0xC1, followed by the tag 0x81 and 0x93 values. Its
     * bytes 1 and 2 select which key file SFI the cryptogram is checked against. The card's 8-byte
     * challenge goes to the server with the card ID and file ID. On success the server's
     * cryptogram is sent back to the card; any other server status shows an error screen and
     * throws.
     */
    fun externalAuthenticate(DESKeyInfo: ByteArray,
                             cardId: String,
                             fileId:ByteArray,
                             isoDep: IsoDep) {
        Timber.d("externalAuthenticate")
        // Only the two known key identifiers are accepted; any other pair throws before any APDU
        // is sent.
        val keyFileSFI:Byte =
            if(DESKeyInfo[1]==Constants.idDesLectIdtcD[0] && DESKeyInfo[2]==Constants.idDesLectIdtcD[1]) {
                Constants.sfiDesLectIdtcD
            }else if(DESKeyInfo[1]==Constants.idDesLectD[0] && DESKeyInfo[2]==Constants.idDesLectD[1]){
                Constants.sfiDesLectD
            }else{
                throw Exception("Unknown DESKeyInfo")
            }


        val challenge:ByteArray
        try{
            challenge = getChallenge(isoDep)
        }catch (e: Exception){
            Timber.d("error getChallenge")
            e.message?.let { Timber.e(it) }
            throw e
        }

        val keyFileID: String = (DESKeyInfo[0].toString())

        var serverResponse: List<String?>? = null
        var errorResponse: String? =null
        // runBlocking keeps the calling thread waiting for the server, so the card session
        // continues only once the answer is in.
        runBlocking{
            serverResponse = requestExternalAuthentication(cardId, challenge,fileId)
        }
        Timber.d(serverResponse.toString())
        // serverResponse holds the response body at index 0 and the HTTP-style status as a string
        // at index 1; "0", "500" and "502" all take the server-unavailable path.
        when (serverResponse!![1]) {
            "200" -> { //Succes
                // datacontent is reset so that data from the previously read file is not carried
                // into the next step.
                datacontent = ""

                val criptogramResponse = Gson().fromJson(serverResponse!![0], RespFromServer::class.java)


                // The server's next command is recorded before the cryptogram is checked, and
                // whatCmd throws on a command it does not know, which ends the authentication.
                nextCmd=whatCmd(criptogramResponse.command.toString())

                val cryptoVerResult:Boolean
                try{
                    cryptoVerResult = cryptogramVerification(UtilsNFC.decodeHex(criptogramResponse?.cryptogram.toString()),keyFileSFI,isoDep)
                }catch (e: Exception){
                    Timber.d("error cryptogramVerification")
                    e.message?.let { Timber.e(it) }
                    throw e
                }
                // A card reply other than a bare 9000 status word counts as a rejected cryptogram.
                if (!cryptoVerResult) throw Exception("Invalid Cryptogram")
            }
            "0" ->{
                affichageViews(EtapeLecture.ECHEC_NFC,progresNfc,getString(R.string.err_serveur_liveness))
                    throw Exception("Timeout serveur")

            }
            "500" ->{
                affichageViews(EtapeLecture.ECHEC_NFC,progresNfc,getString(R.string.err_serveur_liveness))
                throw Exception("Timeout serveur")

            }
            "502" ->{
                affichageViews(EtapeLecture.ECHEC_NFC,progresNfc,getString(R.string.err_serveur_liveness))
                throw Exception("Timeout serveur")
            }
            "400" -> {
                Timber.d(serverResponse!![1])
                errorResponse = getString(R.string.read_error402)
                affichageViews(EtapeLecture.ECHEC_NFC,progresNfc,errorResponse)
                // For a rejected card the retry button becomes a return-home button that carries
                // the stepper to MainActivity, and the error details are hidden.
                this@OverPDFNFC.runOnUiThread {
                    findViewById<Button>(R.id.button_retry).setText(
                        getString(
                            R.string.back_home))
                    findViewById<Button>(R.id.button_retry).setOnClickListener {
                        val intent = Intent(this, MainActivity::class.java)
                        intent.putExtra("stepper", stepper as Serializable)
                        this.startActivity(intent)
                        finish()
                    }
                    findViewById<ConstraintLayout>(R.id.error_nfc).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.pdfnfc_desc).visibility = View.INVISIBLE
                }
                throw Exception("Invalid card")
            }
            "403" -> {
                errorResponse = getString(R.string.read_error403)
                affichageViews(EtapeLecture.ECHEC_NFC,progresNfc,errorResponse)
                this@OverPDFNFC.runOnUiThread{
                    findViewById<Button>(R.id.button_retry).setText(
                        getString(
                            R.string.back_home))
                    findViewById<Button>(R.id.button_retry).setOnClickListener {
                        val intent = Intent(this, MainActivity::class.java)
                        intent.putExtra("stepper", stepper as Serializable)
                        this.startActivity(intent)
                        finish()
                    }
                    findViewById<ConstraintLayout>(R.id.error_nfc).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.pdfnfc_desc).visibility = View.INVISIBLE

                }
                throw Exception("Desactivated card")
            }
            "412" -> {
                Timber.d(serverResponse!![1])
                errorResponse = getString(R.string.read_error402)
                affichageViews(EtapeLecture.ECHEC_NFC,progresNfc,errorResponse)
                this@OverPDFNFC.runOnUiThread {
                    findViewById<Button>(R.id.button_retry).setText(
                        getString(
                            R.string.back_home))
                    findViewById<Button>(R.id.button_retry).setOnClickListener {
                        val intent = Intent(this, MainActivity::class.java)
                        intent.putExtra("stepper", stepper as Serializable)
                        this.startActivity(intent)
                        finish()
                    }
                    findViewById<ConstraintLayout>(R.id.error_nfc).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.pdfnfc_desc).visibility = View.INVISIBLE
                }
                throw Exception("Invalid card")
            }
            else -> {
                errorResponse = getString(R.string.read_error)
                affichageViews(EtapeLecture.ECHEC_NFC,progresNfc,errorResponse)
                throw Exception("Problem with card")
            }
        }
    }

    /**
     * Sends the server's cryptogram to the card with INS 0x82, P1 1 and P2 = 0x80 OR the key file
     * SFI; for example, SFI 0x05 gives P2 0x85. The data length is truncated to one byte.
     */
    private fun cryptogramVerification(cryptogram : ByteArray,
            keyFileSFI: Byte,isoDep: IsoDep) : Boolean {

        Timber.d("cryptogramVerification")
        val dataLen = cryptogram.size
        val CLA:Byte = 0
        val INS = 0x82.toByte()
        val P1:Byte = 1
        val P2 = 0x80.or(keyFileSFI.toInt())
        val command    = APDU(CLA,INS, P1, P2.toByte(), dataLen.toByte(), cryptogram)
        val hexCommand = assembleAPDU(command)

        var result = isoDep.transceive(UtilsNFC.decodeHex(hexCommand))
        try{
            checkResponseAPDU(result)
        }catch (e: Exception){
            Timber.d("error checkResponseAPDU")
            throw e
        }
        // Progress advances only once the status check has passed.
        showPourcent()
        // Because checkResponseAPDU already required 9000, this is true only when the whole reply
        // is that status word with no data.
        val status = UtilsNFC.toHex(result) //returns the hex decimal representation of byte[]
        if (status=="9000")
        {
            return true
        }
        return false

    }

    /**
     * GET CHALLENGE (INS 0x84, Le 8). After the status check, the 8 data bytes of the reply are
     * copied out; getDataAPDU throws if the card returns more than 8.
     */
    fun getChallenge(isoDep: IsoDep) : ByteArray {
        Timber.d("getChallenge")
        val response : ByteArray = ByteArray(8)
        val CLA:Byte = 0x00.toByte()
        val INS = 0x84.toByte()
        val P1:Byte = 0
        val P2:Byte = 0
        val LE:Byte = 0x08.toByte()
        val command    = APDU(CLA,INS, P1, P2, LE)
        val hexCommand = assembleAPDU(command)

        var result = isoDep.transceive(UtilsNFC.decodeHex(hexCommand))
        try{
            checkResponseAPDU(result)
        }catch (e: Exception){
            Timber.d("error checkResponseAPDU")
            throw e
        }
        try{
            getDataAPDU(result, response, 8);
        }catch (e: Exception){
            Timber.d("error getDataAPDU")
            throw e
        }
        showPourcent()
        return response

    }

    /**
     * Builds the key information used by externalAuthenticate for a file. The key information file
     * is chosen by the data file: one for the IDTC file, another for the IDSP and photo files. Any
     * other file returns an empty array without talking to the card. The select reply is parsed as
     * TLV, without its 2-byte status word.
     */
    private fun readDESKeyInformation(fileID: ByteArray,
                                      isoDep: IsoDep):ByteArray {
        Timber.d("readDESKeyInformation")
        val response = ArrayList<Byte>()
        val respNfcAPDU = ByteArray(256) /* Max response */
        val respSelectAPDU: ByteArray
        val fileKeyInfo:ByteArray
        if(fileID.contentEquals(Constants.idEfIdtc)) {
            fileKeyInfo=  Constants.idEfDesLectIdtcD
        }else if(fileID.contentEquals(Constants.idEfIdsp) ||  fileID.contentEquals(Constants.idEfPhot)){
            fileKeyInfo = Constants.idEfDesLecD
        }else{
            return response.toByteArray()
        }

        try{
            respSelectAPDU= selectFile(fileKeyInfo,isoDep)
        }catch (e: Exception){
            Timber.d("error selectFile")
            throw e
        }


        getDataAPDU(respSelectAPDU, respNfcAPDU, 256)


        val tlv = TLV()
        tlv.setBuffer(respNfcAPDU, respSelectAPDU.size-2)

        // Example: C1 value 01, 81 value 00 12 and 93 value 7F give [01, 00, 12, 7F], so the first
        // two tag 0x81 bytes land at indices 1 and 2.
        response.add(tlv.findTag(tlv, byteArrayOf(0xC1.toByte()), 1).tlv.value[0].toByte())


        var tlvFound = tlv.findTag(tlv, byteArrayOf(0x81.toByte()), 1)
        var i = 0
        var reslen = tlvFound.tlv.valueLen
        while (i < reslen) {
            response.add(tlvFound.tlv.value[i].toByte())
            i++
        }

        tlvFound = tlv.findTag(tlv, byteArrayOf(0x93.toByte()), 1)
        i=0
        reslen = tlvFound.tlv.valueLen
        while (i < reslen) {
            response.add(tlvFound.tlv.value[i].toByte())
            i++
        }
        return response.toByteArray()
    }

    /**
     * Reads the card number. The card directories are selected first, then the file is read and
     * copied into a 128-byte buffer, which throws if the file is longer. stepNumberNFC is raised
     * before the 0x5A tag is parsed.
     */
    fun readCardID(fileID: ByteArray,isoDep: IsoDep): String {
        Timber.d("readCardID")
        val respNfcAPDU:ByteArray //Max response
        try{
            connectCard(isoDep)
        }catch (e: Exception){
            Timber.d("error connectCard")
            throw e;
        }
        try{
            respNfcAPDU = readFromFile(fileID,isoDep)
        }catch (e: Exception){
            Timber.d("error readFromFile")
            throw e
        }

        val respCardIdAPDU = ByteArray(128)
        respNfcAPDU.copyInto(respCardIdAPDU,0,0,respNfcAPDU.size)
        stepNumberNFC++

        return readCardIDResponseAPDU(respCardIdAPDU,respNfcAPDU)
    }

    /**
     * Reads a whole file. The select reply carries the file size in tag 0x80, and exactly that
     * many bytes are then read with chunked READ BINARY starting at offset 0.
     */
    fun readFromFile(fileID: ByteArray,isoDep: IsoDep): ByteArray {
        Timber.d("readFromFile")
        val respNfcAPDU = ByteArray(256)  //Max response
        var responseLength = 0
        val resultData:ByteArray

        val respSelectAPDU:ByteArray
        try{
            respSelectAPDU = selectFile(fileID,isoDep)
        }catch (e: Exception){
            Timber.d("error selectFile")
            throw e
        }

        try{
            getDataAPDU(respSelectAPDU, respNfcAPDU, 256)
        }catch (e: Exception){
            Timber.d("error getDataAPDU")
            throw e;
        }


        val tlv = TLV()
        tlv.setBuffer(respNfcAPDU, respSelectAPDU.size-2)
        val tlvFound = tlv.findTag(tlv, byteArrayOf(0x80.toByte()), 1)
        var i = 0
        val valueLen = tlvFound.tlv.valueLen

        // the value of tag 0x80 holds the file length, most significant byte first
        while (i < valueLen) {
            // Example: a tag value of 01 2C gives (0x01 shl 8) or 0x2C = 300 bytes.
            responseLength = responseLength shl 8 or (tlvFound.tlv.value[i].toInt() and 255)
            i++
        }


        resultData=ByteArray(responseLength)

        try{
            readBinaryEx(0,resultData, responseLength,isoDep)
        }catch (e: Exception){
            Timber.d("error readBinaryEx")
            throw e
        }

        return resultData
    }

    /**
     * Selects the master file and then the card's application directory, in that order; a failure
     * of either stops the read.
     */
    fun connectCard(isoDep: IsoDep) {
        Timber.d("connectCard")
        try{
            selectFile(Constants.idMf,isoDep)
        }catch (e: Exception){
            Timber.d("error selectFile")
            throw e
        }
        try{
            selectFile(Constants.idDfCinCse,isoDep)
        }catch (e: Exception){
            Timber.d("error selectFile")
            throw e
        }
    }

    /**
     * SELECT (INS 0xA4, P1 and P2 0). The reply is returned with its status word, and callers drop
     * the last two bytes before parsing.
     */
    fun selectFile(fileId: ByteArray, isoDep: IsoDep): ByteArray {
        Timber.d("selectFile")
        val CLA:Byte = 0x00.toByte()
        val INS:Byte = 0xA4.toByte()
        val P1:Byte = 0
        val P2:Byte = 0


        // assembleAPDU writes this field right after P2, so here it acts as the length of the
        // 2-byte file ID appended after it.
        val LE:Byte = 0x02.toByte()
        val getApdu : APDU = APDU(CLA,INS,P1,P2,LE,fileId)
        val command = assembleAPDU(getApdu)

        var result = isoDep.transceive(UtilsNFC.decodeHex(command))
        try{
            checkResponseAPDU(result)
        }catch (e: Exception){
            Timber.d("error checkResponseAPDU")
            throw e
        }
        showPourcent()
        return result
    }

    /**
     * Reads bufferLen bytes in chunks of up to 255 (0xFF): cycles = len/255 + 1 and rest = len %
     * 255. 600 bytes gives reads of 255, 255 and 90. For 510 bytes rest is 0, so the last cycle
     * sends nothing and copies nothing.
     */
    private fun readBinaryEx(offset: Int, buffer: ByteArray, bufferLen: Int, isoDep: IsoDep){
        Timber.d("readBinaryEx")
        val cycles = ((bufferLen) / 0xFF) + 1
        // Percentage still available for this file. With numberOfFiles 25, stepNumberNFC 1 and
        // progressLectureNFC 32 it is 25 − (32 − 25) = 18, and 3 cycles add 6 each.
        val pourcentage = numberOfFiles - (progressLectureNFC- (stepNumberNFC*numberOfFiles))
        val rest = (bufferLen) % 0xFF
        val tmpBuffer = ByteArray(0xFF)
        var tmpBufferLen:Int


        // The destination is zeroed first so that a skipped final cycle leaves zeros rather than
        // stale bytes.
        buffer.fill(0, 0, (bufferLen))

        for (i in 0 until cycles) {
            val tmpOffset = offset + i * 0xFF

            // If it's not the last cycle read maximum size (i.e 0xFF) else read "reste"
            if (i < (cycles - 1))
                tmpBufferLen = 0xFF
            else
                tmpBufferLen = rest

            if (tmpBufferLen > 0) {
                try{
                    tmpBufferLen = readBinary(tmpOffset, tmpBuffer, tmpBufferLen,isoDep)
                }catch (e: Exception){
                    Timber.d("error readBinary")
                    throw e
                }
            }
            // Progress is spread evenly over the cycles, whether or not the cycle read anything.
            progressInDouble += pourcentage.toDouble()/cycles
            progressLectureNFC = progressInDouble.toInt()
            this@OverPDFNFC.runOnUiThread {
                findViewById<TextView>(R.id.pourcent_nfc).text =
                    progressLectureNFC.toString() + "%"
            }
            // Each chunk is placed at its own offset in the destination, so the chunks join into
            // the complete file.
            tmpBuffer.copyInto(buffer, tmpOffset, 0, tmpBufferLen)
        }
    }

    /**
     * READ BINARY of one chunk. The offset is limited to 32768 and the length to 256. The returned
     * value is the requested length, not a count of bytes the card sent.
     */
    private fun readBinary(offset: Int, buffer: ByteArray, bufferLen: Int, isoDep: IsoDep): Int {
        Timber.d("readBinary")
        if (offset > 32768 || bufferLen > 256)
        {
            throw Exception("Error readBinary:  Buffer len/Offset ")
        }

        val CLA:Byte = 0x00.toByte()
        val INS= 0xB0.toByte()
        // The high offset byte is masked with 0x7F because a set top bit in P1 selects SFI
        // addressing under ISO 7816-4. Example: offset 510 gives P1 0x01 and P2 0xFE.
        val P1 = (((offset) shr 8) and 0x7F).toByte()
        val P2 = (((offset)) and 0xFF).toByte()


        // A length of 256 truncates to 0x00, which ISO 7816 reads as Le 256.
        val LE:Byte = bufferLen.toByte()
        val readBinaryApdu = APDU(CLA,INS,P1,P2,LE)
        val hexCommand = assembleAPDU(readBinaryApdu)
        var respCyclesAPDU = isoDep.transceive(UtilsNFC.decodeHex(hexCommand))
        try{
            checkResponseAPDU(respCyclesAPDU)
        }catch (e: Exception){
            Timber.d("error checkResponseAPDU")
            throw e
        }
        try{
            getDataAPDU(respCyclesAPDU, buffer, bufferLen)
        }catch (e: Exception){
            Timber.d("error getDataAPDU")
            throw e
        }
        // The first bufferLen bytes of the raw reply are copied again straight into buffer; these
        // are the data bytes, since the status word comes last.
        respCyclesAPDU.copyInto(buffer,0,0,bufferLen)
        return bufferLen // return readed len
    }

    /**
     * Builds the command as a hex string: CLA, INS, P1, P2, the fifth header byte, then any data
     * bytes. For example getChallenge gives "0084000008". Callers decode it back to bytes before
     * transceive.
     */
    private fun assembleAPDU(apdu: APDU):String {
        Timber.d("assembleAPDU")
        val toret = arrayListOf<Byte>()
        toret.add(apdu.CLA);
        toret.add(apdu.INS);
        toret.add(apdu.P1);
        toret.add(apdu.P2);
        toret.add(apdu.Le);

        if (apdu.Data != null){
            for (b in apdu.Data!!){
                toret.add(b)
            }
        }

        return (UtilsNFC.toHex(toret.toByteArray()))

    }

    /**
     * Takes the data part of a response APDU (everything but the 2-byte status word) into
     * apduBuffer. A null reply shows the NFC failure screen and throws. Data longer than bufferLen
     * throws. A reply of at most 2 bytes leaves length 0.
     */
    fun getDataAPDU(apdu: ByteArray?,buffer:ByteArray,bufferLen :Int) {
        Timber.d("getDataAPDU")
        val apduBuffer = Buffer(buffer,bufferLen)

        if (apdu == null) {
            affichageViews(
                EtapeLecture.ECHEC_NFC,
                progresNfc,
                getString(R.string.read_error)
            )
            throw Exception("GetDataAPDU error : null apdu ");
        }

        if ((apdu.size - 2) > apduBuffer.len)
        {
            apduBuffer.len = apdu.size-2
            throw Exception("GetDataAPDU error : buffer size error  ");
        }


        if (apdu.size > 2){
            apduBuffer.len = apdu.size-2
            apdu.copyInto(apduBuffer.buffer,0,0,apdu.size-2)
        }
        else{
            apduBuffer.buffer.toMutableList().clear()
            apduBuffer.len = 0
        }
    }

    /**
     * Any status other than 9000 throws, and the status is put in the message. Every APDU sender
     * calls this before using the reply.
     */
    private fun checkResponseAPDU(response:ByteArray) {
        Timber.d("checkResponseAPDU")
        val status = UtilsNFC.responseStatus(UtilsNFC.toHex(response)) //returns the hex decimal representation of byte[]
        if (status!="9000")
        {
            throw Exception("APDU response status: "+status);
        }
    }

    /**
     * Extracts the card number from tag 0x5A. The value is written into a zero-filled array of
     * cardIdMaxSize + 1 bytes, so it must fit in those 11 bytes, and the array is then turned into
     * ASCII.
     */
    fun readCardIDResponseAPDU(data:ByteArray,respCardIdAPDU:ByteArray): String {
        Timber.d("readCardIDResponseAPDU")
        val tlv = TLV()
        tlv.setBuffer(data, respCardIdAPDU.size)


        val tlvFound = tlv.findTag(tlv, byteArrayOf(0x5A.toByte()), 1)
        val response = ByteArray(cardIdMaxSize + 1 )
        val responseLength = tlvFound.tlv.valueLen
        val result = tlvFound.tlv.value

        for (i in 0 until responseLength)
            response[i] = result[i].toByte()


        return UtilsNFC.byteToASCII(response)
    }

    /**
     * Adds one APDU step to the NFC percentage; fractions are kept in progressInDouble so that
     * truncation does not lose them over many steps.
     */
    fun showPourcent(){
        progressInDouble += 1.0/(numberOfFiles.toDouble()) * 100.0
        progressLectureNFC = progressInDouble.toInt()
        this@OverPDFNFC.runOnUiThread {
            findViewById<TextView>(R.id.pourcent_nfc).text =
                progressLectureNFC.toString() + "%"
        }
    }


    /**
     * Shows the PDF417 result. When the server has already ended the reading (FIN_LECTURE), it
     * waits 1 s and opens the stepper's next step. Otherwise it waits 2 s and moves on to the NFC
     * instructions only if the screen is still on RESULTAT_PDF. Thread.sleep blocks whichever
     * thread calls this.
     */
    fun affichageResultatPDF(){
        affichageViews(EtapeLecture.RESULTAT_PDF,progresPdf,"")
        if(nextCmd==EtapeServeur.FIN_LECTURE){
            Thread.sleep(1000)
            startActivity(stepper.goToNextStep(stepper,this.applicationContext).putExtra("stepper",stepper as Serializable))
            finish()
        }else{
            Thread.sleep(2000)
            if(stepNow== EtapeLecture.RESULTAT_PDF){
                Timber.d("fin delay")
                affichageConsigneNFC()
            }
        }


    }

    /**
     * Shows the NFC instructions and starts a 50-second watchdog. If stepNow is still CONSIGNE_NFC
     * when it ends, no card was read and detection failure is shown; any stage change in between
     * turns the watchdog into a no-op.
     */
    fun affichageConsigneNFC(){
        Timber.d("affichageConsigneNFC")
        GlobalScope.launch { // launch new coroutine in background and continue
            affichageViews(EtapeLecture.CONSIGNE_NFC,progresNfc,"")
            delay(50000)// non-blocking delay of 50 seconds
            Timber.d("fin chrono")
            if(stepNow== EtapeLecture.CONSIGNE_NFC){
                affichageViews(EtapeLecture.ECHEC_NFC,progresNfc,getString(R.string.err_detect_nfc))
            }

        }
    }




    /**
     * Switches the screen to one reading stage: it sets the progress bar when progress is
     * non-null, reapplies the saved locale, re-enables the continue button and then shows and
     * hides the views for that stage. stepNow is set on the calling thread straight after the UI
     * work is posted. So stepNow can already show the new stage before its views have changed.
     */
    fun affichageViews (etape: EtapeLecture, progress: Int?, message_error: String?) {

        this@OverPDFNFC.runOnUiThread{
            if(progress!=null)
                findViewById<ProgressBar>(R.id.progressBar).setProgress(progress)
        }
        LocaleManager.getInstance()
            .setLocale(this, Utils.getLangue(this.applicationContext))

        // Views are touched on the UI thread only: the reading steps call this from other threads.
        this@OverPDFNFC.runOnUiThread { findViewById<Button>(R.id.button_continu).isEnabled=true }
        Timber.d("etape "+etape)
        when (etape) {
            EtapeLecture.CONSIGNE_PDF -> {
                this@OverPDFNFC.runOnUiThread{
                    animationView.setAnimation(R.raw.anim_pdf)
                    animationView.loop(true)
                    animationView.setMinFrame(100)
                    animationView.playAnimation()
                    findViewById<TextView>(R.id.pdfnfc_title).text = getString(R.string.pdf_title)
                    findViewById<TextView>(R.id.pdfnfc_desc).text = Utils.spanColor(this,getString(R.string.pdf_desc),getString(R.string.pdf_desc_mask))
                    findViewById<TextView>(R.id.desc_pdf_nfc).text = getString(R.string.consigne_pdf)
                    // The top bar text is a format string chosen by the stepper for the current
                    // journey, filled with the stage title.
                    findViewById<TextView>(R.id.barre_pdf_nfc).text = getString(stepper.getTitle(stepper.parcours.toString()),getString(R.string.scan_top_title))
                    findViewById<Button>(R.id.button_continu).text = getString(R.string.scan)
                    Utils.showVisibles(findViewById<TextView>(R.id.pdfnfc_desc),animationView,findViewById<Button>(
                        R.id.button_continu
                    ),findViewById<TextView>(R.id.desc_pdf_nfc), findViewById(R.id.contenu_layout),findViewById<TextView>(R.id.pdfnfc_title))
                    Utils.showInvisibles(findViewById(R.id.chargement),findViewById<TextView>(R.id.pourcent_nfc)
                        ,findViewById<View>(R.id.cnie_inserted),findViewById<Button>(R.id.button_retry)
                        ,findViewById<ConstraintLayout>(R.id.error_nfc),findViewById<ProgressBar>(R.id.wait_pdf_nfc))
                }
                stepNow = EtapeLecture.CONSIGNE_PDF
            }
            EtapeLecture.RESULTAT_PDF -> {
                this@OverPDFNFC.runOnUiThread {
                    findViewById<TextView>(R.id.pdfnfc_desc).text = Utils.spanColor(this,getString(R.string.nfc_desc),getString(R.string.nfc_desc_mask))
                    findViewById<TextView>(R.id.desc_pdf_nfc).text = getString(R.string.consigne_nfc)
                    // The male date-of-birth string is set first and replaced by the female
                    // variant when the gender is "F".
                    val dateofbirth = userInfo?.date_of_birth?.let { it1 -> Utils.dateOfBirth(it1)}
                    findViewById<TextView>(R.id.dateBirth).text = getString(R.string.dateofbirth_m,dateofbirth)
                    if (userInfo?.gender.toString() == "F")
                    {
                        findViewById<TextView>(R.id.dateBirth).text = getString(R.string.dateofbirth_f,dateofbirth)
                    }

                    // without a known expiry date the remaining fields are left as they are
                    findViewById<TextView>(R.id.expiry).text =
                        getString(R.string.expirydate, (userInfo?.expiry_date?.substring(0, 2) ?: return@runOnUiThread) + '/' + (userInfo?.expiry_date?.substring(2, 4) ?: return@runOnUiThread) + '/' + (userInfo?.expiry_date?.substring(4, 8) ?: return@runOnUiThread))
                    findViewById<TextView>(R.id.n_citoyen).text = userInfo?.cnie

                    // The Arabic-script name and place fields are used when the app language is
                    // "ar", the Latin ones otherwise.
                    if (selectedLanguage == "ar"){
                        findViewById<TextView>(R.id.name).text = userInfo?.lastname_ar
                        findViewById<TextView>(R.id.surname).text = userInfo?.firstname_ar
                        findViewById<TextView>(R.id.placeBirth).text =
                            getString(R.string.placeofbirth,userInfo?.place_of_birth_ar)
                        findViewById<TextView>(R.id.pdfnfc_title).text = getString(R.string.hello_someone,(userInfo?.lastname_ar)+' '+  (userInfo?.firstname_ar))
                    }else{
                        findViewById<TextView>(R.id.name).text = userInfo?.lastname
                        findViewById<TextView>(R.id.surname).text = userInfo?.firstname
                        findViewById<TextView>(R.id.placeBirth).text =
                            getString(R.string.placeofbirth,userInfo?.place_of_birth)
                        findViewById<TextView>(R.id.pdfnfc_title).text = getString(R.string.hello_someone,(userInfo?.lastname)+' '+(userInfo?.firstname))
                    }
                    Utils.showVisibles( findViewById<TextView>(R.id.pdfnfc_desc),findViewById<View>(R.id.cnie_inserted), findViewById(R.id.contenu_layout)
                        ,findViewById<TextView>(R.id.pdfnfc_title))
                    Utils.showInvisibles( findViewById(R.id.chargement),findViewById<TextView>(R.id.pourcent_nfc)
                        ,findViewById<Button>(R.id.button_retry),findViewById<TextView>(R.id.pdfnfc_desc)
                        ,findViewById<TextView>(R.id.desc_pdf_nfc),findViewById<Button>(R.id.button_continu)
                        ,findViewById<ImageView>(R.id.img_pdfnfc),findViewById<ConstraintLayout>(R.id.error_nfc)
                        ,animationView,findViewById<ProgressBar>(R.id.wait_pdf_nfc))
                }
                stepNow = EtapeLecture.RESULTAT_PDF
            }
            EtapeLecture.ECHEC_PDF -> {
                this@OverPDFNFC.runOnUiThread {
                    findViewById<TextView>(R.id.pdfnfc_title).text = message_error
                    findViewById<TextView>(R.id.text1_error).text= Utils.spanColor(this,getString(R.string.err_nfc_badphoto),getString(R.string.err_nfc_badphoto_mask))
                    findViewById<TextView>(R.id.text2_error).text= getString(R.string.err_pdf_badcard_)
                    findViewById<TextView>(R.id.text3_error).text= getString(R.string.err_nfc_badreading)
                    Utils.showVisibles(findViewById<Button>(R.id.button_retry),findViewById<ConstraintLayout>(R.id.error_nfc),
                        findViewById(R.id.contenu_layout),findViewById<TextView>(R.id.pdfnfc_title))
                    Utils.showInvisibles(findViewById<TextView>(R.id.pdfnfc_desc),findViewById<Button>(R.id.button_continu),
                        findViewById<ImageView>(R.id.img_pdfnfc),
                        findViewById<TextView>(R.id.pourcent_nfc),findViewById<TextView>(R.id.desc_pdf_nfc),findViewById<View>(R.id.cnie_inserted)
                        ,animationView,findViewById<ProgressBar>(R.id.wait_pdf_nfc))

                }
                stepNow = EtapeLecture.ECHEC_PDF
            }
            EtapeLecture.CONSIGNE_NFC -> {
                this@OverPDFNFC.runOnUiThread {
                    animationView.setAnimation(R.raw.anim_nfc)
                    animationView.loop(true)
                    animationView.playAnimation()
                    findViewById<TextView>(R.id.pdfnfc_title).text = getString(R.string.nfc_title)
                    findViewById<TextView>(R.id.pdfnfc_desc).text =
                        Utils.spanColor(this,getString(R.string.nfc_desc),getString(R.string.nfc_desc_mask))
                    findViewById<TextView>(R.id.desc_pdf_nfc).text =
                        getString(R.string.consigne_nfc)
                    findViewById<TextView>(R.id.barre_pdf_nfc).text = getString(stepper.getTitle(stepper.parcours.toString()),getString(R.string.nfc_top_title))
                    Utils.showVisibles( findViewById<TextView>(R.id.pdfnfc_desc), findViewById<TextView>(R.id.desc_pdf_nfc), animationView,  findViewById(R.id.contenu_layout), findViewById<TextView>(R.id.pdfnfc_title))
                    Utils.showInvisibles( findViewById(R.id.chargement),findViewById<TextView>(R.id.pourcent_nfc),findViewById<View>(R.id.cnie_inserted),findViewById<Button>(R.id.button_retry)
                        ,findViewById<Button>(R.id.button_continu),findViewById<ConstraintLayout>(R.id.error_nfc),findViewById<ProgressBar>(R.id.wait_pdf_nfc))
                }
                stepNow = EtapeLecture.CONSIGNE_NFC
            }
            EtapeLecture.LECTURE_NFC -> {
                this@OverPDFNFC.runOnUiThread {
                    findViewById<TextView>(R.id.pdfnfc_desc).text = Utils.spanColor(this,getString(R.string.nfc_desc),getString(R.string.nfc_desc_mask))
                    findViewById<TextView>(R.id.pdfnfc_title).text = getString(R.string.nfc_title2)
                    findViewById<TextView>(R.id.desc_pdf_nfc).text = getString(R.string.consigne_nfc)
                    Utils.showVisibles(findViewById<TextView>(R.id.pdfnfc_title)
                        ,findViewById<TextView>(R.id.pdfnfc_desc),findViewById<TextView>(R.id.pourcent_nfc)
                        ,findViewById(R.id.chargement),findViewById<TextView>(R.id.desc_pdf_nfc),findViewById(R.id.contenu_layout),findViewById<TextView>(R.id.pdfnfc_title))
                    Utils.showInvisibles( findViewById<ImageView>(R.id.img_pdfnfc),findViewById<View>(R.id.cnie_inserted),findViewById<Button>(R.id.button_continu)
                        ,findViewById<Button>(R.id.button_retry),findViewById<ConstraintLayout>(R.id.error_nfc)
                        ,animationView,findViewById<ProgressBar>(R.id.wait_pdf_nfc))
                }
                stepNow = EtapeLecture.LECTURE_NFC
            }
            EtapeLecture.RESULTAT_NFC -> {
                this@OverPDFNFC.runOnUiThread {
                    findViewById<ConstraintLayout>(R.id.cnie_layout).setBackgroundResource(
                        R.drawable.cnie_v1_vide
                    )
                    findViewById<TextView>(R.id.pdfnfc_title).text = getString(R.string.fin_nfc)
                    findViewById<TextView>(R.id.pdfnfc_desc).text = getString(R.string.nfc_fin_desc)
                    findViewById<Button>(R.id.button_continu).text = getString(R.string.continu)
                    Utils.showVisibles( findViewById<TextView>(R.id.pdfnfc_desc), findViewById<View>(R.id.cnie_inserted), findViewById<TextView>(R.id.pdfnfc_desc), findViewById<Button>(R.id.button_continu), findViewById(R.id.contenu_layout),findViewById<TextView>(R.id.pdfnfc_title))
                    Utils.showInvisibles( findViewById(R.id.chargement),findViewById<TextView>(R.id.pourcent_nfc),findViewById<Button>(R.id.button_retry),findViewById<TextView>(R.id.desc_pdf_nfc),findViewById<ImageView>(R.id.img_pdfnfc),findViewById<ConstraintLayout>(R.id.error_nfc),animationView,findViewById<ProgressBar>(R.id.wait_pdf_nfc))
                }
                stepNow = EtapeLecture.RESULTAT_NFC
            }
            EtapeLecture.ECHEC_NFC -> {
                this@OverPDFNFC.runOnUiThread {
                    findViewById<TextView>(R.id.pdfnfc_desc).text =
                        Utils.spanColor(this,getString(R.string.detection_echouee),getString(R.string.detection_echouee_mask))
                    findViewById<TextView>(R.id.text1_error).text =
                        Utils.spanColor(this,getString(R.string.err_nfc_toofar),getString(R.string.err_nfc_toofar_mask))
                    findViewById<TextView>(R.id.pdfnfc_title).text = message_error
                    findViewById<TextView>(R.id.text2_error).text =
                        getString(R.string.err_nfc_badcard)
                    findViewById<TextView>(R.id.text3_error).text =
                        getString(R.string.err_nfc_badphone)
                    Utils.showVisibles( findViewById<Button>(R.id.button_retry), findViewById<TextView>(R.id.pdfnfc_desc),findViewById<ConstraintLayout>(R.id.error_nfc),findViewById<TextView>(R.id.pdfnfc_desc),findViewById(R.id.contenu_layout),findViewById<TextView>(R.id.pdfnfc_title))
                    Utils.showInvisibles( findViewById<Button>(R.id.button_continu), findViewById<ImageView>(R.id.img_pdfnfc), findViewById(R.id.chargement),findViewById<TextView>(R.id.pourcent_nfc), findViewById<TextView>(R.id.desc_pdf_nfc), findViewById<View>(R.id.cnie_inserted),animationView,findViewById<ProgressBar>(R.id.wait_pdf_nfc) )
                }
                stepNow = EtapeLecture.ECHEC_NFC
            }
            else -> {

            }
        }
    }

    /**
     * Exact, case-sensitive mapping from the server's command text to a next step; each
     * EtapeServeur value has one string, and any other text throws.
     */
    fun whatCmd(cmd:String): EtapeServeur {
        when (cmd) {
            "getPDF" -> {
                return EtapeServeur.GET_PDF
            }
            "getPassword" -> {
                return EtapeServeur.MDP
            }
            "getIDSP" -> {
                return EtapeServeur.GET_IDSP
            }
            "getIDTC" -> {
                return EtapeServeur.GET_IDTC
            }

            "getFacialCapture" -> {
                return EtapeServeur.GET_FACIALCAPTURE
            }
            "authentication completed" -> {
                return EtapeServeur.FIN_LECTURE
            }
            "sendLastNFCResult" -> {
                return EtapeServeur.SEND_LAST_RESULT
            }

            "getPhoto" -> {
                return EtapeServeur.GET_PHOTO
            }

            "getFacialScore" -> {
                return EtapeServeur.GET_FACIALSCORE
            }
            else -> {
                throw Exception("unknown command : "+cmd)
            }
        }
    }

    /**
     * Asks FirebaseUtils for a push token and stores it in pushID. A successful but null token
     * starts another request, with no limit on attempts. On failure a popup offers to retry or to
     * close this activity.
     */
    fun createPushID() {
        Timber.d("createPushID")
        FirebaseUtils().generateToken(this) { result ->
            if (result.isSuccess) {
                val token = result.getOrNull()
                Timber.d("Enroll Token Succeed")
                this.pushID = token
                Timber.d(this.pushID)
                if (this.pushID == null) createPushID()
            } else {
                result.exceptionOrNull()?.let {
                    Timber.e(it, "Error Generating token")
                    val myPopup = PopUpBuilder(getString(R.string.error_msg_title),
                        getString(R.string.error_msg_detail), ButtonPopup(R.string.recommencer) { createPushID() },
                        ButtonPopup(R.string.annuler) { finish() }
                    ).buildBasePopup(this)
                    myPopup.showPopup()
                }
            }
        }
    }

    /**
     * Restarts the PDF417/NFC reading screen with the current stepper and closes this one, so the
     * user starts the reading again.
     */
    fun retryReadCard(){
        val intent = Intent(this, PDF417NFCActivity::class.java)
        intent.putExtra("stepper", stepper as Serializable)
        this@OverPDFNFC.startActivity(intent)
        finish()
    }

}
