package com.dramevik.portail_citoyen_android.utils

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
