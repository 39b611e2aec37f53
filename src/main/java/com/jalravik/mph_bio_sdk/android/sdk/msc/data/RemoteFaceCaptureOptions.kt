/*
 * Holds the settings for a remote face capture: a cr2d configuration, a liveness mode and its
 * security level, a seed, video recording options and server certificates, each read back through
 * the IRemoteFaceCaptureOptions getters. Three constructors fill these fields, and the property
 * initializers supply defaults for whatever a constructor leaves unset. The copy constructor reads
 * every value through the same interface, so an instance can be built from any implementation.
 * Only the security level, seed and video recording options can change after construction.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.data

import com.dramevik.smartsdk.capture.ServerCertificates
import com.dramevik.smartsdk.video.VideoRecordingOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.IRemoteFaceCaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness.FaceLiveness
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness.FaceLivenessSecurityLevel
import java.util.Objects

class RemoteFaceCaptureOptions : CaptureOptions, IRemoteFaceCaptureOptions  {
    /**
     * Point count for the default path configuration, which is kept whenever no cr2dConfiguration
     * is passed in, as with the liveness-mode constructor.
     */
    private val CR2D_POINTS_NUMBER = 2

    private var cr2dConfiguration: Cr2dConfiguration = Cr2dConfigurationPath(CR2D_POINTS_NUMBER)
    /**
     * Starts at SEED_UNSET (-1) until setSeed or the copy constructor supplies a value.
     */
    private var seed = SEED_UNSET
    /**
     * Nullable because the copy constructor takes whatever the source's liveness getter returns.
     */
    private var faceLiveness: FaceLiveness? = null
    private var securityLevel: FaceLivenessSecurityLevel = FaceLivenessSecurityLevel.HIGH
    private var videoRecordingOptions: VideoRecordingOptions = VideoRecordingOptions()
    private var certificates: ServerCertificates = ServerCertificates("", emptyList())

    constructor(
        cr2dConfiguration: Cr2dConfiguration,
        serverCertificates: ServerCertificates
    ) : super() {
        // Property initializers have already run after super(), so these assignments replace the
        // defaults; the liveness mode is fixed to HIGH here.
        this.cr2dConfiguration = cr2dConfiguration
        faceLiveness = FaceLiveness.HIGH
        certificates = serverCertificates
    }

    constructor(
        faceLivenessMode: FaceLiveness,
        serverCertificates: ServerCertificates
    ) : super() {
        faceLiveness = faceLivenessMode
        certificates = serverCertificates
    }

    /**
     * Passes the source to the CaptureOptions constructor for the inherited fields, then copies
     * each field of its own from the source's getters.
     */
    constructor(remoteFaceCaptureOptions: IRemoteFaceCaptureOptions) : super(remoteFaceCaptureOptions) {
        cr2dConfiguration = remoteFaceCaptureOptions.cr2dConfiguration
        seed = remoteFaceCaptureOptions.seed
        faceLiveness = remoteFaceCaptureOptions.liveness
        securityLevel = remoteFaceCaptureOptions.faceLivenessSecurityLevel
        videoRecordingOptions = remoteFaceCaptureOptions.videoRecordingOptions
        certificates = remoteFaceCaptureOptions.serverCertificates
    }

    override fun getCr2dConfiguration(): Cr2dConfiguration {
        return cr2dConfiguration
    }

    override fun getFaceLivenessSecurityLevel(): FaceLivenessSecurityLevel {
        return securityLevel
    }

    override fun getLiveness(): FaceLiveness? {
        return faceLiveness
    }

    override fun getSeed(): Int {
        return seed
    }

    override fun getServerCertificates(): ServerCertificates {
        return certificates
    }

    override fun getVideoRecordingOptions(): VideoRecordingOptions {
        return videoRecordingOptions
    }

    override fun hashCode(): Int {
        var hashCode = 0
        // Sums three hashes: the timeout, the cr2d mode and the path count. Seed, liveness,
        // security level, video options and certificates do not affect the result.
        // Objects.hashCode maps null to 0.
        hashCode += Objects.hashCode(captureTimeout)
        hashCode += Objects.hashCode(cr2dConfiguration.mode)
        hashCode += Objects.hashCode(cr2dConfiguration.pathCount)
        return hashCode
    }

    override fun setFaceLivenessSecurityLevel(securityLevel: FaceLivenessSecurityLevel) {
        this.securityLevel = securityLevel
    }

    override fun setSeed(seed: Int) {
        this.seed = seed
    }

    override fun setVideoRecordingOptions(videoRecordingOptions: VideoRecordingOptions) {
        this.videoRecordingOptions = videoRecordingOptions
    }

    companion object {
        private const val SEED_UNSET = -1
    }
}
