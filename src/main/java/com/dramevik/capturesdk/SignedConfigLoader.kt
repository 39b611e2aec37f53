package com.dramevik.capturesdk

import com.google.gson.JsonSyntaxException
import com.dramevik.plugin.core.features.ForcedAlgorithm
import com.dramevik.plugin.core.features.validators.ValidPluginNames
import com.dramevik.smartsdk.capture.msc.data.ConfigurationFileNotFoundException
import com.dramevik.smartsdk.capture.msc.data.InvalidConfigurationFileException
import com.dramevik.smartsdk.capture.msc.data.SignatureVerificationException
import com.dramevik.smartsdk.capture.msc.data.UnexpectedIssueException
import com.jalravik.mph_bio_sdk.android.sdk.configfile.exception.ParseConfigurationFileException
import java.io.FileNotFoundException
import java.security.Signature

/**
 * Cryptographically-signed configuration loader.
 */
public class SignedConfigLoader(
    val filePath: String,
    val fileLoader: ResourceReader,
    val validator: KeyEnvelope
) {

    /**
     * Forces the algorithm plugin matching [algorithmName].
     */
    public fun selectForcedAlgorithm(algorithmName: String?) {
        // A file that names no plugin keeps the current one. Otherwise only these four exact
        // names are accepted; any other spelling, including a different case, throws. The choice is stored in the shared ForcedAlgorithm object, so it affects
        // every later user of that object.
        when (algorithmName) {
            null -> return
            "algorithm_F6_0_IDD80" -> ForcedAlgorithm.validPluginName = ValidPluginNames.ALGORITHM_F6_0_IDD80
            "algorithm_F5_4_LOW75" -> ForcedAlgorithm.validPluginName = ValidPluginNames.ALGORITHM_F5_4_LOW75
            "algorithm_F5_0_VID81" -> ForcedAlgorithm.validPluginName = ValidPluginNames.ALGORITHM_F5_0_VID81
            "algorithm_fingerV9" -> ForcedAlgorithm.validPluginName = ValidPluginNames.ALGORITHM_FINGERV9
            else -> throw IllegalArgumentException("Invalid algorithm plugin name")
        }
    }

    /**
     * Load and parse the signed configuration file.
     *
     * @throws ConfigurationFileNotFoundException If the configuration file cannot be found.
     * @throws InvalidConfigurationFileException If the configuration file can be read but is not a valid JSON.
     * @throws SignatureVerificationException If the signature verification failed.
     * @throws UnexpectedIssueException If any other error occurs while parsing or verifying.
     * @returns The configuration file loaded and parsed.
     */
    public fun load(): JsonConfigParser {
        // Only a missing file is mapped here; any other read failure escapes unwrapped, before the
        // catch-all below.
        val content = try {
            String(fileLoader.loadBytes(filePath), Charsets.UTF_8)
        } catch (e: FileNotFoundException) {
            throw ConfigurationFileNotFoundException(filePath)
        }
        // A bad separator count throws InvalidConfigurationFileException directly, outside the
        // mapping block.
        val (data, signature) = splitSignedContent(content)
        return try {
            // Parsing runs before verification, so malformed JSON reports as invalid even when the
            // signature is also wrong.
            val config = JsonConfigParser(String(data, Charsets.UTF_8))
            verifySignature(data, signature)
            config
        } catch (e: Exception) {
            // Every exception is rethrown as a fresh SDK exception without its cause, so the
            // original stack trace is lost.
            when (e) {
                is ParseConfigurationFileException,
                is JsonSyntaxException -> throw InvalidConfigurationFileException()
                is SignatureVerificationException -> throw SignatureVerificationException()
                else -> throw UnexpectedIssueException()
            }
        }
    }

    /**
     * Splits the file content into the signed data and the decoded signature.
     */
    public fun splitSignedContent(content: String): Pair<ByteArray, ByteArray> {
        // The separator must sit on its own line with exactly one newline on each side. Zero or
        // several occurrences are rejected.
        val parts = content.split("\n-----SIGNATURE-----\n")
        if (parts.size != 2) {
            throw InvalidConfigurationFileException()
        }
        val signature = CaptureUtils.hexStringToBytes(parts[1])
        val data = parts[0].toByteArray(Charsets.UTF_8)
        return Pair(data, signature)
    }

    /**
     * Verifies the SHA256withRSA signature over the validator's payload followed by [data].
     */
    public fun verifySignature(data: ByteArray, signature: ByteArray) {
        // This overwrites the signature stored on the shared validator, which is later read back
        // for verify.
        validator.cachedKey = signature
        val sig = Signature.getInstance("SHA256withRSA")
        sig.initVerify(validator.key)
        // The payload is fed before the data; reversing the order changes the signed bytes and
        // verification fails.
        sig.update(validator.payload)
        sig.update(data)

        if (!sig.verify(validator.cachedKey)) {
            throw SignatureVerificationException()
        }
    }
}
