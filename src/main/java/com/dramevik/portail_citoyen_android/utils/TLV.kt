package com.dramevik.portail_citoyen_android.utils

import timber.log.Timber
import java.util.ArrayList

class TLV(
    var tagLen: Int = 0,
    var tag: ArrayList<UByte> = ArrayList(),
    var valueLen: Int = 0,
    var value: ArrayList<UByte> = ArrayList(),
    var nestedTLV: TLV? = null,
    var siblingTLV: TLV? = null
) {

    /**
     * Parses bufferLen bytes from the tail of buffer, filling this TLV and chaining following ones
     * through siblingTLV.
     */
    fun setBuffer(buffer: ByteArray, bufferLen: Int) {
        val startIndex = buffer.size - bufferLen
        var indexOfFirstUntouchedByte = 0
        var tlv = this
        // Parse consecutive TLVs, chaining each new one as the sibling of the previous
        while (indexOfFirstUntouchedByte < bufferLen) {
            val lenToRead = bufferLen - indexOfFirstUntouchedByte
            indexOfFirstUntouchedByte = recursivelySetTLV(tlv, buffer.takeLast(startIndex + bufferLen - indexOfFirstUntouchedByte).toByteArray(), lenToRead, indexOfFirstUntouchedByte)
            if (indexOfFirstUntouchedByte < bufferLen) {
                // Stops early when the parse left no sibling, so leftover bytes are ignored rather
                // than looping forever.
                tlv = tlv.siblingTLV ?: break
            }
        }
    }

    /**
     * Depth-first search: this node, then its nested chain, then its siblings; the first match
     * wins.
     */
    fun findTag(tlv: TLV, tag: ByteArray, tagLen: Int): TLVAndBool {
        var result = TLVAndBool()
        var tagOK = false
        // Tags of different length never match, even if one is a prefix of the other.
        if (tlv.tagLen == tagLen) {
            tagOK = true
            for (i in 0 until tagLen) {
                if (tlv.tag[i].toByte() != tag[i]) {
                    tagOK = false
                }
            }
        }
        if (tagOK) {
            result.tlv = tlv
            result.found = true
            return result
        } else {
            if (tlv.nestedTLV != null) {
                if (!result.found) {
                    result = findTag(tlv.nestedTLV!!, tag, tagLen)
                } else {
                    return result
                }
            }
            if (tlv.siblingTLV != null) {
                if (!result.found) {
                    result = findTag(tlv.siblingTLV!!, tag, tagLen)
                } else {
                    return result
                }
            }
        }
        return result
    }
}

/**
 * Parses one TLV from the start of buffer into tlv, then its nested TLV and siblings; returns
 * progression plus the bytes consumed. Throws IndexOutOfBoundsException when a length runs past
 * buffer.
 */
fun recursivelySetTLV(tlv: TLV, buffer: ByteArray, bufferLen: Int, progressionIndex: Int) : Int{
            var offset = 0 //Initialize the offset
    var progression = progressionIndex
            val firstByte = buffer[offset].toUByte().toInt()
    // 2. TAG
    tlv.tagLen = 1
    // Low five tag bits all set (0x1f) mean a multi-byte tag; bytes follow while bit 8 is set.
    if((firstByte and 0x1f) > 30){
        do{
            tlv.tagLen++
        }while((buffer[tlv.tagLen - 1].toInt() and 0x80) == 0x80)
    }

    for(index in 0 until tlv.tagLen){
        tlv.tag.add(buffer[index].toUByte())
    }
    offset += tlv.tagLen //Increase the offset by size of the TAG

    // 3. Calculate the length of the length field
    var basicLen = 0
    // A tag ending the buffer reads as length 0 rather than failing.
    val len: UByte =  if(offset>=buffer.size) 0u else buffer[offset].toUByte()

    // Bit 8: 0 = short format, 1 = long format
    //Bits 7 to 1: amount of bytes for storing the length of the value field
    if(len < 128u){ // if length of length field is short-format
        tlv.valueLen  = len.toInt()
        basicLen = 1 // The length of the "length" field is 1
        // Bits 7 to 1: shows length of value field in bytes
    }
    else{   //if length of length field is long-format
        // Long form: 0x82 means two length bytes follow, e.g. 0x82 0x01 0x00 gives 256.
        basicLen = len.toInt() and 0x7f//Extract basic length
        if(offset + basicLen >= buffer.size){
            throw IndexOutOfBoundsException("TLV length field exceeds buffer")
        }
        for(index in 1..basicLen) {
// Bits 7 to 1 show the number of bytes which are used to store the length of value field
            tlv.valueLen *= 256 //Multiply by 2^8
            tlv.valueLen += buffer[offset + index].toUByte().toInt()
            // Checked on every byte so a long length field cannot overflow Int unnoticed.
            if(tlv.valueLen < 0 || tlv.valueLen > buffer.size){
                throw IndexOutOfBoundsException("TLV value length exceeds buffer")
            }
        }
        // Counts the 0x8X byte itself on top of the length bytes.
        basicLen++ // Amount of bytes for BasicLen
    }
    offset += basicLen //Increase the offset by size of the length
    if(tlv.valueLen < 0 || offset > buffer.size || tlv.valueLen > buffer.size - offset){
        throw IndexOutOfBoundsException("TLV value length exceeds buffer")
    }
    // Bit 6 of the first tag byte marks a constructed TLV whose value holds further TLVs.
    if((tlv.tag[0].toInt() and  0x20) == 0x20){ //check if this is a recursive TLV
        val buff = buffer.takeLast(buffer.size - offset).toByteArray()
        tlv.nestedTLV = TLV()
        Timber.d("Set nested com.dramevik.portail_citoyen_android.utils.TLV")
        progression = recursivelySetTLV(tlv.nestedTLV!!, buff, tlv.valueLen, progression + offset)
        offset += tlv.valueLen
    }else{
        for(index in 0  until tlv.valueLen){
            tlv.value.add(buffer[offset + index].toUByte())
        }
        Timber.d("$tlv.value.toUByteArray()")
        offset += tlv.valueLen
        progression += offset
    }

    // Bytes left within bufferLen belong to a following TLV at the same level.
    if(offset <bufferLen && tlv.siblingTLV == null){
        val buff = buffer.takeLast(buffer.size - offset).toByteArray()
        tlv.siblingTLV = TLV()
        Timber.d("Set Sibling com.dramevik.portail_citoyen_android.utils.TLV")
        progression = recursivelySetTLV(tlv.siblingTLV!!, buff, bufferLen - offset, progression)
    }
    return progression
}
