package com.jalravik.mph_bio_sdk.android.sdk.diagnostic.debug.settings

import com.jalravik.mph_bio_sdk.android.sdk.common.LogLevel

/**
 * Class used to encapsulate all debugger parameters (log level, storage location, storage type, etc.).
 */
data class DebugDataSettings(
    /**
     * Level of logs to be stored.
     */
    val logLevel: LogLevel = LogLevel.DISABLE,
    /**
     * How the debugging data is kept between sessions.
     */
    val storingType: DataStoringType = DataStoringType.LAST_SESSION_ONLY,
    /**
     * Path where all the debugging data files will be stored.
     */
    val dataDirectoryPath: String = "SmartSDK_debug_data/",
    /**
     * Enable/disable storage of RTVs
     */
    val recordRtv: DebugOption = DebugOption.DISABLED,

    /**
     * Enable/disable storage of postmortem RTVs
     */
    val recordPostmortemRtv: DebugOption = DebugOption.DISABLED,
    /**
     * Enable/disable storage of captured image
     */
    val saveCapturedImages: DebugOption = DebugOption.DISABLED,

    /**
     * Enable/disable dumping of metadata
     */
    val dumpMetadataEnable: DebugOption = DebugOption.DISABLED,

    /**
     * Dumping metadata file folder location
     */
    val dumpMetadataFolder: String = "SmartSDK_debug_metadata",

    /**
     * Enable/disable dumping of files
     */
    val dumpFileEnable: DebugOption = DebugOption.DISABLED,
    /**
     * Dumped file folder
     */
    val dumpFileFolder: String = "SmartSDK_debug_files"
)
