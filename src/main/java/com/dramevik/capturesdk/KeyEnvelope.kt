/*
 * Holds a public key, an optional payload and a cachedKey that starts null.
 */
package com.dramevik.capturesdk

import java.security.PublicKey

open class KeyEnvelope(val key: PublicKey, val payload: ByteArray?) {
    var cachedKey: ByteArray? = null
}
