/*
 * Stores a list of strings as one ':'-joined text in a file encrypted through the androidx
 * EncryptedFile API with the given master key. A read decrypts the whole file once and keeps the
 * text in memory until the next write.
 */
package com.dramevik.capturesdk

import android.content.Context
import androidx.security.crypto.EncryptedFile
import androidx.security.crypto.MasterKey
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.charset.StandardCharsets

class EncryptedFileCache(
    appContext: Context,
    masterKey: MasterKey,
    private val file: File,
) : StringListHolder {
    private val encryptedFile: EncryptedFile = EncryptedFile.Builder(
        appContext, file, masterKey, EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB,
    ).build()

    private var cachedContent: String? = null

    override fun addItem(value: String) {
        writeContent((items + value).joinToString(separator = ":"))
    }

    /**
     * A missing file reads as "", which splits into one blank entry, so the first addItem writes a
     * leading ':'.
     */
    override var items: List<String>
        get() {
            val content = cachedContent ?: if (!file.exists()) {
                ""
            } else {
                val stream = ByteArrayOutputStream()
                val inputStream = encryptedFile.openFileInput()
                stream.write(inputStream.readBytes())
                inputStream.close()
                stream.toString(StandardCharsets.UTF_8.name()).also {
                    cachedContent = it
                }
            }
            return content.split(":")
        }
        set(values) {
            val content = values.joinToString(separator = ":")
            writeContent(content)
        }

    /**
     * The old file is deleted first because EncryptedFile refuses to open an existing file for
     * output. The in-memory copy stays cleared until the write finishes.
     */
    fun writeContent(content: String) {
        cachedContent = null
        file.delete()
        val fileOutputStream = encryptedFile.openFileOutput()
        fileOutputStream.write(content.toByteArray(StandardCharsets.UTF_8))
        fileOutputStream.flush()
        fileOutputStream.close()
        cachedContent = content
    }
}
