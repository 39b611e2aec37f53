/*
 * Keeps a list of text messages in one private app file, stored as a pretty-printed JSON array
 * written through an object stream and kept near maxBytes. addMessage reads the whole list back
 * through getMessages, appends the new text, drops the oldest entries in trimToFit and rewrites
 * the file. clear deletes the file.
 */
package com.dramevik.logging.buffer

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.dramevik.logging.InternalLogger
import com.dramevik.logging.model.identifiers.LogIdentifier
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class FileTextStorage(identifier: LogIdentifier, private val context: Context, private val maxBytes: Long) :
    MessageQueue {

    /**
     * Each identifier gets its own file, so separate identifiers never share a list.
     */
    private val fileName: String = "${identifier.id}-remotelogger.events"

    // Drops the oldest messages until the new text fits next to the current file size.
    private fun trimToFit(text: String): List<String> {
        val file = File(context.filesDir, fileName)
        val list = getMessages().toMutableList()
        list.add(text)

        var size = file.length()
        // The size starts from the file length, which includes JSON and stream overhead. For
        // example, with maxBytes 100, a 90-byte file and 20 bytes of new text, removing one
        // 15-byte message leaves 75 and stops, since 95 fits.
        while (text.toByteArray().size + size > maxBytes) {
            size -= list.removeAt(0).toByteArray().size
        }
        return list
    }

    override fun getMessages(): List<String> {
        val file = File(context.filesDir, fileName)
        // A missing file also reports length 0, so both missing and empty storage give an empty
        // list.
        return if (file.length() == 0L) {
            InternalLogger.debug("Current storage is empty")
            listOf()
        } else {
            val fileToRead = context.openFileInput(fileName)
            fileToRead.use {
                // The bytes after the object stream header are the JSON text that addMessage
                // wrote.
                ObjectInputStream(fileToRead).use { stream ->
                    GsonFactory.getGson().fromJson(
                        String(stream.readBytes()),
                        StringListToken().type
                    ) as List<String>
                }
            }
        }
    }

    override fun addMessage(text: String) {
        val textToSave = trimToFit(text)
        val json: String = GsonFactory.getGson().toJson(textToSave)
        // MODE_PRIVATE replaces the old content, so every call rewrites the full trimmed list.
        context.openFileOutput(fileName, Context.MODE_PRIVATE).use { stream ->
            ObjectOutputStream(stream).use { it.write(json.toByteArray()) }
        }
    }

    override fun clear() {
        context.deleteFile(fileName)
    }

    private class StringListToken : TypeToken<List<String>>()
}
