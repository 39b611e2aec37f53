/*
 * Builds a DocumentPageConfiguration for one document side. It turns the side's required and
 * optional capture features into MANDATORY, OPTIONAL or DISABLED detector settings for MRZ and
 * PDF417. A third setting is OPTIONAL only on the front side of a USA driving licence.
 */
package com.dramevik.capture.document.wrapper.network.configuration

import com.dramevik.capture.document.wrapper.DetectorType
import com.dramevik.capture.document.wrapper.DocumentPageConfiguration
import com.dramevik.capture.document.wrapper.sdksettings.ReadMode as CaptureFeature
import com.dramevik.capture.document.wrapper.sdksettings.DocumentSide
import com.dramevik.capture.document.wrapper.sdksettings.DocumentSideRules
import com.dramevik.capture.document.wrapper.sdksettings.DocumentKind as DocumentType

internal fun createPageConfiguration(
    documentSideRules: DocumentSideRules,
    countryCode: String,
    docType: DocumentType
): DocumentPageConfiguration {
    val mrzDetectorTypeSetting: DetectorType =
        resolveDetectorType(
            documentSideRules,
            CaptureFeature.MRZ
        )
    val barcodeDetectorTypeSetting: DetectorType =
        resolveDetectorType(
            documentSideRules,
            CaptureFeature.PDF417
        )
    // Optional only on the front side of US driving licences
    val mnrDetectionSetting: DetectorType =
        if (countryCode == "USA" && docType == DocumentType.DRIVING_LICENSE
        ) {
            // Compares the side's name with DocumentSide.FRONT; when side is null the comparison
            // is false, so the result is DISABLED.
            if (documentSideRules.side?.name == DocumentSide.FRONT)
                DetectorType.OPTIONAL
            else DetectorType.DISABLED
        } else DetectorType.DISABLED


    return DocumentPageConfiguration(
        mrzDetectorTypeSetting,
        barcodeDetectorTypeSetting,
        mnrDetectionSetting
    )
}


private fun resolveDetectorType(
    sideRules: DocumentSideRules,
    type: CaptureFeature
): DetectorType =
    when {
        // Required features take precedence: a feature listed in both captureFeatures and
        // optionalFeatures, such as MRZ, becomes MANDATORY, and a null list counts as not
        // containing the feature.
        sideRules.captureFeatures?.contains(type) == true -> DetectorType.MANDATORY
        sideRules.optionalFeatures?.contains(type) == true -> DetectorType.OPTIONAL
        else -> DetectorType.DISABLED
    }
