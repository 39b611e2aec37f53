/*
 * Registers a JCA provider named "AndroidKeyStore" whose key store and AES key generator share one
 * in-memory map from alias to secret key. install must run before code asks for that key store or
 * generator. After that, a key generated with a KeyGenParameterSpec is saved under the spec's
 * alias, and Store reads, lists and deletes entries from the same map, which lasts for the rest of
 * the JVM.
 */
package com.jalravik.mph_bio_sdk.android.sdk

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * Test helper: an in-memory "AndroidKeyStore" (the device's key store, absent from the JVM), holding
 * the AES keys its key generator makes under their alias, so that androidx.security's encrypted
 * files work in tests.
 */
object FakeAndroidKeyStore {
    /**
     * Shared by every Store and Generator the provider creates; nothing is written anywhere else.
     */
    private val keys = mutableMapOf<String, SecretKey>()

    fun install() {
        // Checked first so that calling install from several tests registers the provider only
        // once.
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(object : Provider("AndroidKeyStore", 1.0, "in-memory key store for tests") {
                init {
                    // The JCA creates these classes by reflection from their names, so they must
                    // be public with no-argument constructors.
                    put("KeyStore.AndroidKeyStore", Store::class.java.name)
                    put("KeyGenerator.AES", Generator::class.java.name)
                }
            })
        }
    }

    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date = Date()
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            // Only secret keys fit the map; the password and certificate chain are ignored.
            keys[alias] = key as SecretKey
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        /**
         * Copies the aliases into a list so the enumeration does not change when the map changes
         * later.
         */
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String): Boolean = keys.containsKey(alias)
        override fun engineSize(): Int = keys.size
        override fun engineIsKeyEntry(alias: String): Boolean = keys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String): Boolean = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        /**
         * Loading and storing do nothing, so KeyStore.load, which callers must run before using a
         * key store, always succeeds.
         */
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineLoad(param: KeyStore.LoadStoreParameter?) {}
    }

    class Generator : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null
        private val random = SecureRandom()

        override fun engineInit(random: SecureRandom?) {}
        /**
         * Keeps the spec, whose alias and key size engineGenerateKey reads; the other init forms
         * leave it null.
         */
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) { spec = params as KeyGenParameterSpec }
        override fun engineInit(keysize: Int, random: SecureRandom?) {}
        override fun engineGenerateKey(): SecretKey {
            // Key length in bytes is the spec's key size divided by 8, falling back to 256 bits
            // when there is no spec or its size is not positive: 256 gives 32 random bytes, 128
            // gives 16.
            val bytes = ByteArray((spec?.keySize?.takeIf { it > 0 } ?: 256) / 8).also(random::nextBytes)
            // The key goes into the shared map only when a spec named its alias; without one it is
            // returned but not kept.
            return SecretKeySpec(bytes, "AES").also { key -> spec?.let { keys[it.keystoreAlias] = key } }
        }
    }
}
