/*
 * Collects debug options through chained setters and turns them into an immutable
 * DebugDataSettings. Each setter stores its argument in a private field and returns the same
 * builder, so calls can come in any order. build reads the fields at call time, so later setter
 * calls do not change settings already built.
 */
package com.jalravik.mph_bio_sdk.android.sdk.diagnostic.debug.settings

import com.jalravik.mph_bio_sdk.android.sdk.common.LogLevel

/**
 * [DebugSettingsBuilder] helps to build a [DebugDataSettings]
 */
class DebugSettingsBuilder {
    /**
     * Starting values match the DebugDataSettings defaults, so an untouched builder builds the
     * same settings as DebugDataSettings().
     */
    private var logLevel: LogLevel = LogLevel.DISABLE
    private var storingType: DataStoringType = DataStoringType.LAST_SESSION_ONLY
    private var dataDirectoryPath: String = "SmartSDK_debug_data/"
    private var recordRtv: DebugOption = DebugOption.DISABLED
    private var recordPostMortemRtv: DebugOption = DebugOption.DISABLED
    private var saveCapturedImages: DebugOption = DebugOption.DISABLED
    private var dumpMetadata = DebugOption.DISABLED
    private var dumpMetadataFolder = "SmartSDK_debug_metadata"
    private var dumpFile = DebugOption.DISABLED
    private var dumpFileFolder = "SmartSDK_debug_files"

    fun logLevel(logLevel: LogLevel) = apply { this.logLevel = logLevel }
    fun storingType(storingType: DataStoringType) = apply { this.storingType = storingType }
    fun dataDirectoryPath(dataDirectoryPath: String) =
        apply { this.dataDirectoryPath = dataDirectoryPath }
    fun recordRtv(recordRtv: DebugOption) = apply { this.recordRtv = recordRtv }
    fun recordPostMortemRtv(recordPostMortemRtv: DebugOption) = apply { this.recordPostMortemRtv = recordPostMortemRtv }
    fun saveCapturedImages(saveCapturedImages: DebugOption) = apply { this.saveCapturedImages = saveCapturedImages }
    fun dumpMetadata(dumpMetadata: DebugOption) = apply { this.dumpMetadata = dumpMetadata }
    fun dumpMetadataFolder(folder: String) = apply { dumpMetadataFolder = folder }
    fun dumpFile(dumpFile: DebugOption) = apply { this.dumpFile = dumpFile }
    fun dumpFileFolder(folder: String) = apply { dumpFileFolder = folder }

    /**
     * Arguments are positional, so their order must follow the constructor's; swapping
     * dumpMetadataFolder and dumpFileFolder would still compile but fill the wrong fields.
     */
    fun build(): DebugDataSettings = DebugDataSettings(
        logLevel, storingType, dataDirectoryPath, recordRtv, recordPostMortemRtv, saveCapturedImages,
        dumpMetadata, dumpMetadataFolder, dumpFile, dumpFileFolder
    )
}
