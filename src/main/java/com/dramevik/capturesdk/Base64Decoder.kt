package com.dramevik.capturesdk

import android.util.Base64

/** Decodes Base64 strings. */
class Base64Decoder : BytesReader {

    /** Decodes [data] using the default Base64 flags. */
    override fun loadBytes(data: String): ByteArray {
        // DEFAULT flags accept line breaks; malformed input makes decode throw
        // IllegalArgumentException.
        return Base64.decode(data, Base64.DEFAULT)
    }
}
