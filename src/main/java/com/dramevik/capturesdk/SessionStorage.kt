/*
 * Resolves the directory for diagnostic data under the app's external files directory and creates
 * file containers inside the current session directory.
 */
package com.dramevik.capturesdk

import com.jalravik.mph_bio_sdk.android.sdk.diagnostic.debug.settings.DataStoringType
import morpho.rt.rtv.FileContainer
import java.io.File

class SessionStorage(
    private val storagePathProvider: DiagnosticStorage,
    internal val storingType: DataStoringType,
    private val dataDirectoryPath: String,
    internal val captureMode: String
) {
    internal var sessionIndex = 1
    internal var fileIndex = 1
    internal var dataDirectory: File? = null
    internal lateinit var sessionDirectoryFile: File

    /** Finds (and makes) the data directory, before a session is started in it. */
    fun initialize() {
        getDataDirectory()
    }

    /**
     * If external storage is unavailable the base path is empty, so the result becomes "/" plus
     * the configured path. A trailing slash is added, and any missing directories are created.
     */
    fun getDataDirectory(): File {
        var dataDirectoryPath = storagePathProvider.context.getExternalFilesDir(null)?.absolutePath ?: ""
        dataDirectoryPath += "/"
        dataDirectoryPath += this.dataDirectoryPath

        if (!dataDirectoryPath.endsWith("/")) {
            dataDirectoryPath ="${dataDirectoryPath}/"
        }
        val file = File(dataDirectoryPath).also {
            if (!it.exists()) {
                it.mkdirs()
            }
        }
        dataDirectory = file
        return file
    }

    /**
     * sessionDirectoryFile must be assigned before this call. An existing file of the same name is
     * removed before the container is made for that path.
     */
    fun createFileContainer(fileName: String): FileContainer {
        val fullFile = File(sessionDirectoryFile, fileName)
        if (fullFile.exists()) {
            try {
                fullFile.delete()
            } catch (e: Exception) {
                val message = "Unable to remove rtv file: ${e.message}"
            }
        }
        return FileContainer("${sessionDirectoryFile.path}/$fileName", false, false)
    }
}
