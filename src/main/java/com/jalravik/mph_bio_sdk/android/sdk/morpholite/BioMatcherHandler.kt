/*
 * Wraps a native biometric engine to extract face or fingerprint templates from images and to
 * compare them one-to-one (authenticate) or one-to-many (identify). The constructor loads an
 * init-block configuration blob through plugin loaders, creates the engine from it, and then
 * builds a face extractor, a minutiae extractor or both, depending on what the engine reports;
 * later calls depend on these objects. Each compare call builds a short-lived Matcher through
 * createMatcher, wraps templates into Items through createItem, and deletes the matcher in a
 * finally block. Each operation times itself and sends an analytics event when logging is enabled,
 * and the callback overloads run the synchronous methods on AsyncTask.
 */
package com.jalravik.mph_bio_sdk.android.sdk.morpholite

import android.content.Context
import android.os.AsyncTask
import android.os.Build
import android.util.Log

import com.dramevik.capturesdk.AuthenticationResult
import com.dramevik.capturesdk.CandidateEntry
import com.dramevik.capturesdk.CaptureUtils
import com.dramevik.capturesdk.DiagnosticStorage
import com.dramevik.capturesdk.EventFactory
import com.dramevik.capturesdk.IdentificationResultHolder
import com.dramevik.capturesdk.AnalyticsEvent
import com.dramevik.capturesdk.PluginLister
import com.dramevik.capturesdk.Stopwatch
import com.dramevik.plugin.core.features.ConfigurationPluginLoader
import com.dramevik.plugin.core.features.InitBlockLoader
import com.dramevik.plugin.core.features.configuration.face.AlgorithmsConfiguration
import com.dramevik.plugin.core.features.configuration.face.FeatureConfigurator
import com.dramevik.plugin.core.features.validators.PluginVariant
import com.dramevik.smartsdk.analytics.EventType
import com.dramevik.smartsdk.analytics.LoggingManager
import com.dramevik.smartsdk.analytics.event.Authentication
import com.dramevik.smartsdk.analytics.event.Encoding
import com.jalravik.mph_bio_sdk.android.sdk.common.LogLevel
import com.jalravik.mph_bio_sdk.android.sdk.common.image.ColorSpace
import com.jalravik.mph_bio_sdk.android.sdk.diagnostic.debug.URTDataCollector
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.async.BioMatcherAsyncCallbacks
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.async.BioMatcherAsyncTask
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.DetectBiometricsOptions
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.IAuthenticationOptions
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.IBiometricCandidate
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.IBiometricReference
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.IIdentificationOptions
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.IMorphoTemplate
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.TemplateSource
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.face.MorphoFaceTemplate
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.face.MorphoFaceTemplateFormat
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.finger.MorphoFingerTemplate
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.results.AuthenticationStatus
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.results.IAuthenticationResult
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.results.IIdentificationCandidate
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.results.IIdentificationResult
import com.jalravik.mph_bio_sdk.android.sdk.msc.datConfiguration.InitBlockPluginConverter
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricLocation
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricModality
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.IImage
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.MorphoImage
import com.jalravik.rt.MorphoLite.FaceExtractor
import com.jalravik.rt.MorphoLite.FaceSet
import com.jalravik.rt.MorphoLite.FaceTemplate
import com.jalravik.rt.MorphoLite.FingerSet
import com.jalravik.rt.MorphoLite.Item
import com.jalravik.rt.MorphoLite.LogListener
import com.jalravik.rt.MorphoLite.LogLevel as MorphoLiteLogLevel
import com.jalravik.rt.MorphoLite.Matcher
import com.jalravik.rt.MorphoLite.MinutiaeExtractor
import com.jalravik.rt.MorphoLite.MorphoLite
import com.jalravik.rt.MorphoLite.MorphoLiteException
import com.jalravik.rt.MorphoLite.ScenarioListener
import com.jalravik.rt.MorphoLite.Stats
import com.jalravik.rt.MorphoLite.TemplateConverter

import java.io.IOException
import java.util.ArrayList
import java.util.NoSuchElementException
import java.util.UUID

import morpho.rt.imageconvert.MorphoImageConvert

/**
 * Holds native handles that stay alive until destroy is called. Construction throws IOException if
 * the configuration blob is null or empty, IllegalStateException if engine creation fails, and
 * IllegalStateException if a modality the engine supports gets no extractor.
 */
class BioMatcherHandler @Throws(Exception::class) constructor(
    val context: Context,
    var settings: IBioMatcherSettings
) : IBioMatcherHandler {

    /**
     * Created only when the engine reports face support, and set back to null by destroy.
     */
    private var faceExtractor: FaceExtractor? = null
    /**
     * Created only when the engine reports finger support, after the fingerprint format has been
     * set on the engine, and set back to null by destroy.
     */
    private var minutiaeExtractor: MinutiaeExtractor? = null
    /**
     * Engine handle assigned in init. Extractors, matchers and template converters are all created
     * from it.
     */
    private var morphoLite: MorphoLite? = null

    // Init block plugin names, reported with each analytics event
    var initBlockPlugins: MutableList<String> = arrayListOf()

    /**
     * Created only when the debug log level is not DISABLE. It is passed to the engine so that
     * scenario data reaches dataCollector.
     */
    private var scenarioRecorder: ScenarioRecorder? = null
    /**
     * One instance shared by authenticate and identify. Start and stop bracket each call, and
     * elapsedTime feeds that call's analytics event.
     */
    private val timer = Stopwatch()

    /**
     * Matcher configuration taken from the same loader that produced the blob. detectBiometric
     * reads templateCompressionEnabled from it.
     */
    internal val configuration: AlgorithmsConfiguration

    /**
     * Receives engine scenario logs through ScenarioRecorder. Its session is started in init and
     * marked inactive in destroy.
     */
    private val dataCollector: URTDataCollector

    /**
     * The configuration is read, the collector session is started and the plugin names are
     * gathered before the blob is checked. All three therefore happen even when the empty-blob
     * check below throws.
     */
    init {
        val loader = InitBlockLoader(
            ConfigurationPluginLoader(
                PluginLister(context),
                FeatureConfigurator(),
                PluginVariant.INIT_BLOCK
            )
        )

        // The loaded blob is the input MorphoLite.create needs. A null or empty result is rejected
        // a few lines below.
        val bs = loader.loadPlugin(InitBlockPluginConverter())
        configuration = loader.configurator().matcherConfiguration()

        dataCollector = URTDataCollector(settings.debugSettings, DiagnosticStorage(context))
        dataCollector.startCollectingSession()
        collectInitBlockPlugins()

        if (bs == null || bs.isEmpty()) throw IOException("File I/O error")

        try {
            if (settings.debugSettings.logLevel != LogLevel.DISABLE) {
                scenarioRecorder = ScenarioRecorder()
            }
            // The listener maps engine log levels to android.util.Log priorities, and any other
            // level goes to VERBOSE. The engine is asked to log at DEBUG, and the app setting is
            // applied inside the listener before printing.
            morphoLite = MorphoLite.create(bs, 1L, true, object : LogListener {
                override fun logMessage(message: String, level: MorphoLiteLogLevel) {
                    val priority = when (level) {
                        MorphoLiteLogLevel.DEBUG -> Log.DEBUG
                        MorphoLiteLogLevel.INFO -> Log.INFO
                        MorphoLiteLogLevel.WARNING -> Log.WARN
                        MorphoLiteLogLevel.ERROR -> Log.ERROR
                        else -> Log.VERBOSE
                    }
                    if (settings.debugSettings.logLevel.ordinal != 4) {
                        Log.println(priority, TAG, message)
                    }
                }
            }, MorphoLiteLogLevel.DEBUG, scenarioRecorder)
        } catch (e: Exception) {
            // Any creation failure is rethrown as IllegalStateException. The cause's text is
            // embedded in the message rather than chained as the cause.
            throw IllegalStateException("Unable to initialize MorphoLite: $e")
        }

        // The !! throws NullPointerException if create returned null without throwing.
        val lite = morphoLite!!
        if (lite.hasFace()) {
            faceExtractor = lite.createFaceExtractor()
        }
        if (lite.hasFinger()) {
            // The format must be set on the engine before the minutiae extractor is created. The
            // same valueURT is used again in detectBiometric and createItem, so extraction and
            // matching agree on the format.
            lite.setFpFormat(settings.fingerprintTemplate.valueURT)
            minutiaeExtractor = lite.createMinutiaeExtractor()
        }
        // These checks run after both creations, so a supported modality never leaves the handler
        // with a null extractor.
        if (lite.hasFace() && faceExtractor == null) {
            throw IllegalStateException("Unable to create face extractor")
        }
        if (lite.hasFinger() && minutiaeExtractor == null) {
            throw IllegalStateException("Unable to create minutiae extractor")
        }
    }

    /**
     * Compares one candidate with one reference and returns the calibrated score, with SUCCESS
     * when that score reaches the threshold. Null inputs or differing modalities throw
     * IllegalArgumentException before timing starts. A null authenticationOptions throws
     * NullPointerException inside the try.
     */
    @Throws(Exception::class)
    override fun authenticate(
        authenticationOptions: IAuthenticationOptions?,
        biometricCandidate: IBiometricCandidate?,
        biometricReference: IBiometricReference?
    ): IAuthenticationResult {

        // Validate input is not null
        require(biometricCandidate != null) { "biometricCandidate can't be null" }

        // Validate input is not null
        require(biometricReference != null) { "biometricReference can't be null" }

        // Validate that input BiometricModalities are the same
        require(biometricCandidate.biometricModality == biometricReference.biometricModality) {
            "Biometric modality must be the same in the biometricReference and biometricCandidate"
        }

        // Stopped in the finally block, so the recorded time covers matcher creation, item
        // building and matching.
        timer.start()

        // Default result of score 0 and FAILURE. It is kept when the matcher returns no candidate
        // or throws during authenticate.
        var result = AuthenticationResult(0, AuthenticationStatus.FAILURE)
        var matcher: Matcher? = null
        try {
            // The base is sized for two users: the candidate and the reference. An unsupported
            // modality throws from here, outside the inner try, so the exception propagates after
            // the finally block has logged an event.
            matcher = createMatcher(2, biometricCandidate)

            // The candidate uses a fixed pin. The reference's pin is its UUID string, which keeps
            // the two distinct inside the matcher.
            val candidateItem = createItem(
                "CANDIDATE_TEMPLATE",
                biometricCandidate.biometricModality,
                biometricCandidate.templates
            )
            val referenceItem = createItem(
                biometricReference.userUUID.toString(),
                biometricReference.biometricModality,
                biometricReference.templates
            )

            result = try {
                // The threshold is passed to the engine as well, but the status is decided again
                // below against the calibrated score, not the raw one.
                val identification = matcher.authenticate(
                    candidateItem,
                    referenceItem,
                    authenticationOptions!!.threshold.toLong()
                )

                if (identification != null && identification.candidates.size > 0) {
                    val score = identification.candidates[0].score.toLong()
                    // Example with two face templates from CAMERA: a raw score of 5000 becomes
                    // 1.16 × 5000 − 1580 = 4220. With a threshold of 4000 this gives SUCCESS.
                    val scoreLong = calibrateScore(biometricCandidate.templates, biometricReference.templates, score)
                    if (scoreLong < authenticationOptions.threshold) {
                        AuthenticationResult(
                            scoreLong,
                            AuthenticationStatus.FAILURE
                        )
                    } else {
                        AuthenticationResult(
                            scoreLong,
                            AuthenticationStatus.SUCCESS
                        )
                    }
                } else {
                    result
                }
            } catch (ignore: Exception) {
                // Any exception from the engine's authenticate is turned into the default FAILURE
                // result with score 0 instead of propagating.
                result
            }
            return result
        } finally {
            // Runs on every exit, including exceptions from createMatcher or createItem. The
            // matcher is deleted and the timer stopped before the event is built.
            matcher?.delete()
            timer.stop()

            // The analytics result mirrors the status of the returned result. When an exception
            // escapes, it reflects the default FAILURE.
            val analyticsResult = if(result.status == AuthenticationStatus.SUCCESS)
                com.dramevik.smartsdk.analytics.Result.SUCCESS
            else
                com.dramevik.smartsdk.analytics.Result.FAILURE

            // The event carries the score, the status, the elapsed time, the threshold, the
            // reference modality name and the init-block plugin names.
            val event = EventFactory.createAuthenticationEvent(
                Authentication(
                    result.score,
                    analyticsResult,
                    timer.elapsedTime(),
                    authenticationOptions!!.threshold,
                    biometricReference.biometricModality.name,
                    initBlockPlugins
                )
            )

            if(LoggingManager.enabled) {
                LoggingManager.logger.track(event.type.eventName, event.data)
            }
        }
    }

    /**
     * Marks the collector session inactive, then deletes the native objects. The extractors, which
     * were created from the engine, are deleted before the engine itself, and their fields are
     * cleared.
     */
    override fun destroy() {
        dataCollector.sessionActive = false
        faceExtractor?.let {
            it.delete()
            faceExtractor = null
        }
        minutiaeExtractor?.let {
            it.delete()
            minutiaeExtractor = null
        }
        morphoLite?.let {
            it.delete()
        }
    }

    /**
     * Extracts templates from one image for one modality at one specific location, such as a
     * single finger or a face. Hand-level or unknown locations are rejected. The result may be
     * empty when the extractor finds nothing, and each entry is tagged with the image's source.
     */
    @Throws(Exception::class)
    override fun detectBiometric(
        detectBiometricOptions: DetectBiometricsOptions?,
        image: IImage?
    ): List<IMorphoTemplate?> {
        // Validate input is not null
        require(image != null) { "image may not be null" }

        // Validate detectBiometricOptions biometricModality is set
        require(detectBiometricOptions!!.biometricModality != null && detectBiometricOptions.biometricModality != BiometricModality.UNKNOWN) {
            "Invalid biometric modality: ${detectBiometricOptions.biometricModality}"
        }

        // Validation order matters for error messages. Image null-ness is checked first, then
        // modality, then location, then whether the engine supports the modality.
        val biometricLocation = detectBiometricOptions.biometricLocation

        // Validate detectBiometricOptions biometricLocation is a single location
        require(
            biometricLocation != null &&
                    biometricLocation != BiometricLocation.UNKNOWN &&
                    biometricLocation != BiometricLocation.HAND_UNKNOWN &&
                    biometricLocation != BiometricLocation.HAND_RIGHT &&
                    biometricLocation != BiometricLocation.HAND_LEFT
        ) {
            "Invalid biometric location: $biometricLocation"
        }

        val listBiometric: MutableList<IMorphoTemplate?> = ArrayList()
        val biometricModality =
            detectBiometricOptions.biometricModality


        // Rejects modalities the engine lacks before any image conversion work is done.
        when (biometricModality) {
            BiometricModality.FACE -> require(morphoLite!!.hasFace()) { biometricModality.name + " is not available in this version" }
            BiometricModality.FRICTION_RIDGE -> require(morphoLite!!.hasFinger()) { biometricModality.name + " is not available in this version" }
            else -> throw IllegalArgumentException(biometricModality.name + " is not available in this version")
        }

        // Uses wall-clock time, not the shared timer. The encoding event therefore covers
        // conversion and extraction but not validation.
        val start = System.currentTimeMillis()
        val tempImage: IImage

        // Convert the image to Y8 before building the mono MorphoLite image
        tempImage = if(image.colorSpace != ColorSpace.Y8) {
            val tmpImg = CaptureUtils.createImage(
                image.colorSpace,
                image.width.toInt(),
                image.height.toInt(),
                image.stride,
                image.resolution
            )
            // The original buffer is attached to a capture image with the original color space and
            // geometry, so RAWToRAW can read it as that format.
            tmpImg.setBuffer(image.buffer)

            val grayScaleImage = MorphoImageConvert
                .RAWToRAW(
                    CaptureUtils.toMorphoImage(tmpImg),
                    CaptureUtils.toMorphoColorSpace(ColorSpace.Y8)
                )
            // Stride, size and resolution are taken from the converted image, so they describe the
            // Y8 buffer rather than the input.
            val msImg = CaptureUtils.fromMorphoImage(grayScaleImage)
            MorphoImage(
                biometricLocation,
                biometricModality,
                msImg.buffer,
                msImg.stride(),
                msImg.width(),
                msImg.height(),
                msImg.colorSpace(),
                msImg.resolutionDPI()
            )
        } else {
            image
        }

        val imageBuffer = tempImage.buffer
        // Always built as mono, which is why non-Y8 input goes through the conversion above.
        val morphoLiteImage = com.jalravik.rt.MorphoLite.Image.create(
            com.jalravik.rt.MorphoLite.Image.HLColorSpace.HL_Mono,
            tempImage.width, tempImage.height, tempImage.resolution, imageBuffer)

        // Source constants in declaration order: camera first, then ID document
        val source = when(image.source.ordinal) {
            // Any other ordinal gives UNKNOWN. calibrateScore treats UNKNOWN like any unmatched
            // pair: factor 1.0 and no offset.
            0 -> TemplateSource.CAMERA
            1 -> TemplateSource.ID_DOCUMENT
            else -> TemplateSource.UNKNOWN
        }
        when (biometricModality) {
            BiometricModality.FACE -> {
                // Each face the extractor finds yields one template at the requested location
                // code.
                for (faceTemplate in faceExtractor!!.extract(biometricLocation.biometricValue, morphoLiteImage)) {
                    var template: FaceTemplate = faceTemplate
                    // When compression is enabled, a converter is created for each template and
                    // deleted in finally, even if compress throws.
                    if (configuration.templateCompressionEnabled) {
                        val converter: TemplateConverter = morphoLite!!.createConverter()
                        try {
                            require(faceTemplate is FaceTemplate) { "Template is not an instance of FaceTemplate" }
                            template =
                                converter.compress(faceTemplate)
                        } finally {
                            converter.delete()
                        }
                    }
                    val morphoFaceTemplate = MorphoFaceTemplate (
                        biometricLocation,
                        BiometricModality.getEnum(template.biometry),
                        template.templateBuffer
                    )
                    // Face templates are always tagged MOC, whether or not they were compressed.
                    morphoFaceTemplate.setFormat(MorphoFaceTemplateFormat.MOC)
                    morphoFaceTemplate.setSource(source)
                    listBiometric.add(
                        morphoFaceTemplate
                    )
                }
            }
            BiometricModality.FRICTION_RIDGE -> {
                // Passing the configured format keeps these templates consistent with the format
                // set on the engine in init and with the format createItem uses when loading them.
                val templates = minutiaeExtractor!!.extract(
                    morphoLiteImage,
                    settings.fingerprintTemplate.valueURT
                )
                for (templateExtract in templates) {
                    val morphoFriction = MorphoFingerTemplate(
                        biometricLocation,
                        BiometricModality.getEnum(templateExtract.biometry),
                        templateExtract.templateBuffer
                    )
                    // The template carries the same setting that produced it, so callers can tell
                    // which fingerprint format its buffer holds.
                    morphoFriction.setFormat(settings.fingerprintTemplate)
                    morphoFriction.setSource(source)
                    listBiometric.add(morphoFriction)
                }
            }
            else -> {
            }
        }
        val end = System.currentTimeMillis()

        // Built and tracked after extraction succeeds. If extraction throws, no encoding event is
        // sent.
        val event = AnalyticsEvent(
            EventType.ENCODING,
            Encoding(
                0,
                biometricModality,
                end - start,
                initBlockPlugins
            )
        )

        if (LoggingManager.enabled) {
            LoggingManager.logger.track(event.type.eventName, event.data)
        }

        return listBiometric
    }

    /**
     * Searches one candidate against a list of references and returns every candidate the matcher
     * reports, with its UUID and raw score; no calibration is applied. Only the first reference's
     * modality is compared with the candidate's.
     */
    @Throws(Exception::class)
    override fun identify(
        identificationOptions: IIdentificationOptions?,
        biometricCandidate: IBiometricCandidate?,
        biometricReferences: List<IBiometricReference?>?
    ): IIdentificationResult {
        // Validate biometric candidate is not null
        require(biometricCandidate != null) { "biometricCandidate can't be null" }

        // Validate biometric references is not null or empty
        require(biometricReferences != null && biometricReferences.isNotEmpty()) { "biometricReferences can't be null or empty" }

        // Validate that biometric candidate and biometric references modality are the same
        require(biometricCandidate.biometricModality == biometricReferences[0]!!.biometricModality) { "Biometric modality must be the same in the biometricReference and biometricCandidate" }

        timer.start()

        val result = IdentificationResultHolder()
        var matcher: Matcher? = null
        try {
            // When no reference has templates, no matcher is created and the holder is returned
            // with its default candidates. The check stops at the first reference that has
            // templates.
            if (biometricReferences.any { it!!.templates!!.isNotEmpty() }) {
                // Capacity is the number of references plus one. For example, three references
                // give a base sized for four users.
                matcher = createMatcher(biometricReferences.size + 1, biometricCandidate)

                val candidateItem = createItem(
                    "CANDIDATE_TEMPLATE", biometricCandidate.biometricModality,
                    biometricCandidate.templates
                )
                // Items are built for every reference, including those whose template list is
                // empty, before anything is inserted.
                val templateItems: ArrayList<Item> = ArrayList()
                for (i in biometricReferences.indices) {
                    val biometricReference = biometricReferences[i]
                    templateItems.add(
                        createItem(
                            biometricReference!!.userUUID.toString(),
                            biometricReference.biometricModality,
                            biometricReference.templates
                        )
                    )
                }

                val stats = Stats()
                val identification = try {
                    for (templateItem in templateItems) {
                        // The projected item is what gets inserted into the base. Removal below
                        // uses the pin of the original item.
                        val subTemplate: Item = matcher.projectItem(templateItem)
                        matcher.insertItem(subTemplate)
                    }

                    // Runs the search with threshold 0 against all inserted items.
                    matcher.identify(candidateItem, 0L, stats)
                } catch (e: Exception) {
                    // Any failure during insertion or search becomes NoSuchElementException. The
                    // original exception type and message are not kept.
                    throw NoSuchElementException("Unable to find a match")
                } finally {
                    // remove from DB inserted templateItems
                    for (templateItem in templateItems) {
                        // Each removal failure is ignored, so a pin that was never inserted does
                        // not stop the removal of the rest.
                        try {
                            matcher.removeItem(templateItem.pin)
                        } catch (ignore: MorphoLiteException) {
                        }
                    }
                }

                // return every candidate found by the matcher
                if (identification != null) {
                    val candidates = identification.candidates
                    val list: MutableList<IIdentificationCandidate> = ArrayList()
                    for (candidate in candidates) {
                        list.add(
                            CandidateEntry(
                                UUID.fromString(candidate.pin),
                                candidate.score.toLong()
                            )
                        )
                    }
                    // Replaces the holder's candidates only when the matcher returned a result.
                    // Otherwise the holder keeps its defaults.
                    result.candidates = list
                }
            }
        } finally {
            matcher?.delete()
            timer.stop()

            // Built from whatever candidates the holder has at exit, so it runs even when the
            // search threw or was skipped.
            val event = EventFactory.createIdentificationEvent(
                result.candidates,
                com.dramevik.smartsdk.analytics.Result.SUCCESS,
                timer.elapsedTime(),
                biometricCandidate.biometricModality,
                initBlockPlugins
            )

            if (LoggingManager.enabled) {
                LoggingManager.logger.track(event.type.eventName, event.data)
            }
        }
        return result
    }

    /**
     * Builds an Item with registration 0 and one set at index 0 for the modality, then adds each
     * template at its location code. For modalities other than face or friction ridge, no set is
     * created and the templates are skipped. A null template list throws NullPointerException.
     */
    private fun createItem(
        pin: String,
        biometricModality: BiometricModality,
        biometricTemplates: List<IMorphoTemplate?>?
    ): Item {
        val item = Item(pin)
        // Each Item gets exactly one registration, and all of its templates go into the single set
        // added below.
        val itemRegistration = item.addRegistration(0)

        var faceSet: FaceSet? = null
        var fingerSet: FingerSet? = null

        when (biometricModality) {
            BiometricModality.FACE -> faceSet = itemRegistration.addFaceSet(0)
            BiometricModality.FRICTION_RIDGE -> fingerSet = itemRegistration.addFingerSet(0)
            else -> {
            }
        }

        for (biometricTemplate in biometricTemplates!!) {
            when (biometricModality) {
                // Face buffers are loaded as they are. Finger buffers also pass the configured
                // format, matching what setFpFormat set in init.
                BiometricModality.FACE -> faceSet!!.add(biometricTemplate!!.biometricLocation.biometricValue).template.set(biometricTemplate.buffer)
                BiometricModality.FRICTION_RIDGE -> {
                    if (fingerSet != null) {
                        fingerSet.add(biometricTemplate!!.biometricLocation.biometricValue).template.set(
                            biometricTemplate.buffer, settings.fingerprintTemplate.valueURT)
                    }
                }
                else -> {
                }
            }
        }
        return item
    }

    /**
     * Creates a matcher from the engine, caps its base at nbOfUserInBase users and creates one
     * sub-base for the candidate's modality. A null matcher gives IllegalStateException, and a
     * modality the engine lacks gives IllegalArgumentException.
     */
    private fun createMatcher(nbOfUserInBase: Int, biometricCandidate: IBiometricCandidate): Matcher {
        val matcher = morphoLite!!.createMatcher(
            64L
        ) ?: throw IllegalStateException("Unable to create the matchers")
        matcher.setBaseNbMaxUsers(nbOfUserInBase)
        var notImplemented = false

        when (biometricCandidate.biometricModality) {
            BiometricModality.FACE -> if (morphoLite!!.hasFace()) {
                matcher.createSubBase(
                    BiometricModality.FACE.biometricModality
                )
            } else {
                notImplemented = true
            }
            BiometricModality.FRICTION_RIDGE -> if (morphoLite!!.hasFinger()) {
                matcher.createSubBase(
                    BiometricModality.FRICTION_RIDGE.biometricModality
                )
            } else {
                notImplemented = true
            }
            else -> notImplemented = true
        }

        // Face or friction ridge without engine support, and any other modality, all end up here
        // with the same message.
        if (notImplemented) {
            throw IllegalArgumentException(biometricCandidate.biometricModality.name + " is not supported in this version")
        }
        return matcher
    }

    // Face scores are rescaled depending on where both templates come from
    private fun calibrateScore(
        candidateTemplates: List<IMorphoTemplate?>?,
        referenceTemplates: List<IMorphoTemplate?>?,
        score: Long
    ): Long {
        // Null or empty lists leave the score unchanged. Otherwise only the first template of each
        // list decides the calibration.
        if (candidateTemplates.isNullOrEmpty() || referenceTemplates.isNullOrEmpty()) {
            return score
        }
        val candidateTemplate = candidateTemplates[0]!!
        val referenceTemplate = referenceTemplates[0]!!
        var calibratedScore = score

        // Only face pairs are rescaled. Finger scores, or mixed modalities, return the raw score.
        if (candidateTemplate.biometricModality == BiometricModality.FACE && referenceTemplate.biometricModality == BiometricModality.FACE) {
            var constant = 0
            val factor: Double
            // Example with one template from ID_DOCUMENT and one from CAMERA: a raw score of 4000
            // becomes 1.381 × 4000 − 1554 = 3970. The order of candidate and reference does not
            // matter.
            if (candidateTemplate.source == TemplateSource.CAMERA && referenceTemplate.source == TemplateSource.CAMERA) {
                factor = 1.16
                constant = -1580
            } else if (candidateTemplate.source == TemplateSource.CAMERA && referenceTemplate.source == TemplateSource.ID_DOCUMENT ||
                candidateTemplate.source == TemplateSource.ID_DOCUMENT && referenceTemplate.source == TemplateSource.CAMERA
            ) {
                factor = 1.381
                constant = -1554
            } else {
                // Any other source pair, including UNKNOWN, keeps factor 1.0 and constant 0, so
                // the score is unchanged.
                factor = 1.0
            }

            // Negative results are clamped to 0. For example, camera to camera with a raw score of
            // 1000 gives 1160 − 1580 = −420, which returns 0. Positive results are truncated
            // toward zero.
            calibratedScore = (factor * score.toDouble() + constant.toDouble()).let { ret ->
                if (ret < 0.0) 0L else ret.toLong()
            }
        }
        return calibratedScore
    }

    /**
     * Inner class, so that each record the engine emits is forwarded to this handler's
     * dataCollector.
     */
    private inner class ScenarioRecorder : ScenarioListener {
        override fun record(data: ByteArray) {
            dataCollector.updateMatcherLogs(data)
        }
    }


    //region Asynchronous

    override fun authenticate(
        authenticationOptions: IAuthenticationOptions?,
        biometricCandidate: IBiometricCandidate?,
        biometricReference: IBiometricReference?,
        callbacks: BioMatcherAsyncCallbacks<IAuthenticationResult?>?
    ) {
        // The anonymous task's serviceCall runs the synchronous authenticate, so its validation
        // errors and exceptions occur on the task rather than on the calling thread.
        require(callbacks != null) { "callbacks may not be null" }
        val task: AsyncTask<Void?, Void?, BioMatcherAsyncTask.AsyncTaskResult<IAuthenticationResult?>> =
            object : BioMatcherAsyncTask<IAuthenticationResult?>(callbacks) {
                override fun serviceCall(): IAuthenticationResult {
                    return authenticate(
                        authenticationOptions,
                        biometricCandidate,
                        biometricReference
                    )
                }
            }

        // executeOnExecutor exists only from HONEYCOMB on, so older versions fall back to
        // execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        } else {
            task.execute()
        }
    }

    override fun detectBiometric(
        detectBiometricOptions: DetectBiometricsOptions?,
        image: IImage?,
        callbacks: BioMatcherAsyncCallbacks<List<IMorphoTemplate?>?>?
    ) {
        // Same pattern as the async authenticate: the task's serviceCall delegates to the
        // synchronous detectBiometric.
        require(callbacks != null) { "callbacks may not be null" }
        val task: AsyncTask<Void?, Void?, BioMatcherAsyncTask.AsyncTaskResult<List<IMorphoTemplate?>?>> =
            object : BioMatcherAsyncTask<List<IMorphoTemplate?>?>(callbacks) {
                override fun serviceCall(): List<IMorphoTemplate?> {
                    return detectBiometric(detectBiometricOptions, image)
                }
            }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        } else {
            task.execute()
        }
    }

    override fun identify(
        identificationOptions: IIdentificationOptions?,
        biometricCandidate: IBiometricCandidate?,
        biometricReferences: List<IBiometricReference?>?,
        callbacks: BioMatcherAsyncCallbacks<IIdentificationResult?>?
    ) {
        // Same pattern: the task's serviceCall delegates to the synchronous identify with the
        // unchanged arguments.
        require(callbacks != null) { "callbacks may not be null" }
        val task: AsyncTask<Void?, Void?, BioMatcherAsyncTask.AsyncTaskResult<IIdentificationResult?>> =
            object : BioMatcherAsyncTask<IIdentificationResult?>(callbacks) {
                override fun serviceCall(): IIdentificationResult {
                    return identify(
                        identificationOptions,
                        biometricCandidate,
                        biometricReferences
                    )
                }
            }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        } else {
            task.execute()
        }
    }

    /**
     * Appends every feature_configuration plugin name that contains "initBlock" to
     * initBlockPlugins. It is called once from init, and every analytics event reuses this list.
     */
    private fun collectInitBlockPlugins() {
        ArrayList(PluginLister(context)
            .listAvailablePlugins("feature_configuration"))
            .filter {
                it.contains("initBlock")
            }.forEach {
                initBlockPlugins.add(it)
            }
    }

    companion object {
        private const val TAG = "BioMatcherHandler"
        /**
         * Runs once, when the class is first initialized, and loads c++_shared before the other
         * two libraries. A load failure is ignored here and shows up at the first native call
         * instead.
         */
        init {
            try {
                System.loadLibrary("c++_shared")
                System.loadLibrary("MorphoLite")
                System.loadLibrary("mscengine")
            } catch (e: UnsatisfiedLinkError) {
            }
        }
    }

}
