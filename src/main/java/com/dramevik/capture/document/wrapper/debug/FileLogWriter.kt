/*
 * Writes log lines to a text file under the data directory, named after the scan preset. open
 * first builds the folder: a timestamped folder for MULTI_SESSION, or a fixed SingleSession folder
 * whose file is replaced for LAST_SESSION_ONLY. It then appends through a FileWriter that write
 * flushes after each line and close releases.
 */
package com.dramevik.capture.document.wrapper.debug

import com.dramevik.capture.document.wrapper.options.constants.DocumentScanType
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar

internal class FileLogWriter(
    dataDirectoryPath: String,
    private val storingType: StoringType,
    private val subPreset: DocumentScanType
) : LogWriter {

    /**
     * Normalised with a trailing slash, so "logs" becomes "logs/".
     */
    private val dataDirectory = if (dataDirectoryPath.endsWith("/")) dataDirectoryPath else "$dataDirectoryPath/"
    private var writer: FileWriter? = null

    override fun open() {
        val baseFile = ensureDataDirectory()

        val sessionDirName = when (storingType) {
            StoringType.MULTI_SESSION -> {
                // The hh field is a 12-hour clock with no AM/PM marker, and the trailing slash is
                // part of the folder name string.
                val formatter = SimpleDateFormat("dd.MM.yyyy hh:mm:ss.SSS/")
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = System.currentTimeMillis()
                formatter.format(calendar.time)
            }
            StoringType.LAST_SESSION_ONLY -> "SingleSession/"
        }

        val sessionFolder = File(baseFile, sessionDirName)
        if (!sessionFolder.exists()) sessionFolder.mkdirs()

        val filename = "LowLevelLogs_$subPreset.txt"
        val logFile = File(sessionFolder, filename)
        // Deleting first in LAST_SESSION_ONLY means the append-mode writer starts from an empty
        // file; in MULTI_SESSION an existing file is appended to.
        if (logFile.exists()) {
            if (storingType == StoringType.LAST_SESSION_ONLY) {
                logFile.delete()
            }
        }
        writer = FileWriter(logFile, true)
    }

    private fun ensureDataDirectory(): File {
        val parentFile = File(dataDirectory)
        if (!parentFile.exists()) parentFile.mkdirs()

        return parentFile
    }

    override fun write(message: String) {
        try {
            writer?.apply {
                append("$message\n")
                flush()
            }
        } catch (e: IOException) {
            e.message
        }
    }

    override fun close() {
        writer?.close()
    }

    companion object {
        private val tag = toString()
    }
}
