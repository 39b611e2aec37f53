/*
 * Tracks which MRZ and PDF417 reads happened on each document side and checks them against
 * configured rules. configure stores the allowed features and the per-side rules with NONE and OCR
 * removed. Detections set pending flags, and commitPendingCaptures moves them into the first-side
 * list and then into the second. validate checks for duplicates first and then the mandatory
 * rules; reset clears the captures but keeps the configuration.
 */
package com.dramevik.capture.document.wrapper.adjudication

import com.dramevik.capture.document.wrapper.sdksettings.ReadMode as CaptureFeature
import com.dramevik.capture.document.wrapper.sdksettings.DocumentSideRules

/**
 * This class processes the mandatory rules for the capture process.
 * Only [CaptureFeature.MRZ] and [CaptureFeature.PDF417] are supported and rest is ignored.
 */
internal class MandatoryCaptureRules {

    /**
     * Null or empty means that no allowed-feature check is made.
     */
    private var allowedSides: List<CaptureFeature>? = null
    private var firstSideRules: CaptureSideRules? = null
    private var secondSideRules: CaptureSideRules? = null

    private var mrzCaptured = false
    private var pdf417Captured = false

    private val capturedFirstSide = ArrayList<CaptureFeature>()
    private val capturedSecondSide = ArrayList<CaptureFeature>()

    /**
     * This stays SECOND after the first commit until reset, so every later commit adds to the
     * second side.
     */
    private var phase: ScanPhase = ScanPhase.FIRST

    fun getRemainingSides(): OptionalFeaturesCaptured {
        // For each side, this returns the optional features that were actually captured, or null
        // when there is no rule or nothing matched.
        return OptionalFeaturesCaptured(
            intersectSides(firstSideRules?.optional, capturedFirstSide),
            intersectSides(secondSideRules?.optional, capturedSecondSide)
        )
    }

    /**
     * Duplicate scan detection is performed first: a duplicate is reported when allowed sides were already
     * captured on both sides, or when the second side repeats what the first side captured.
     * */
    fun validate(): ReadOutcome {
        // For example, with allowed [MRZ] and both sides holding [MRZ], the result is DUPLICATE.
        // With nothing allowed, first [PDF417] and second [PDF417], the second branch also gives
        // DUPLICATE.
        val secondScanIsDuplicate = if (!allowedSides.isNullOrEmpty() &&
            capturedFirstSide.containsAll(allowedSides!!) && capturedSecondSide.containsAll(allowedSides!!)
        ) {
            true
        } else {
            // An empty second side is never a duplicate, so a single-sided result goes on to the
            // rule checks.
            capturedSecondSide.isNotEmpty() && capturedFirstSide.containsAll(capturedSecondSide)
        }

        if (secondScanIsDuplicate) {
            return ReadOutcome.DUPLICATE
        }

        // A side with no rules, or with a null mandatory list, passes.
        val firstSideValid = firstSideRules?.mandatory.isSubsetOf(capturedFirstSide)
        val secondSideValid = secondSideRules?.mandatory.isSubsetOf(capturedSecondSide)
        // For example, with allowed [PDF417], first [MRZ], second [PDF417] and a first-side
        // mandatory list of [MRZ], all three checks hold and the result is SUCCESS.
        val valid = isSubsetOfCaptured() && secondSideValid && firstSideValid

        val outcome = if (valid) {
            ReadOutcome.SUCCESS
        } else {
            ReadOutcome.FAILED
        }

        return outcome
    }

    /**
     * Pending capture results are propagated here and then reset.
     * Scan phase is advanced after the first side.
     */
    fun commitPendingCaptures() {
        when (phase) {
            ScanPhase.FIRST -> {
                // Repeated commits can add the same feature more than once; containsAll ignores
                // these repeats.
                if (mrzCaptured) capturedFirstSide.add(CaptureFeature.MRZ)
                if (pdf417Captured) capturedFirstSide.add(CaptureFeature.PDF417)
                phase = ScanPhase.SECOND
            }
            ScanPhase.SECOND -> {
                if (mrzCaptured) capturedSecondSide.add(CaptureFeature.MRZ)
                if (pdf417Captured) capturedSecondSide.add(CaptureFeature.PDF417)
            }
        }
        // Clearing the flags makes sure each detection is counted for one side only.
        mrzCaptured = false
        pdf417Captured = false
    }

    fun onMrzDetected() {
        mrzCaptured = true
    }

    fun onPdf417Detected() {
        pdf417Captured = true
    }

    fun reset() {
        phase = ScanPhase.FIRST
        capturedFirstSide.clear()
        capturedSecondSide.clear()
        mrzCaptured = false
        pdf417Captured = false
    }

    private fun intersectSides(
        optional: List<CaptureFeature>?,
        capturedFirstSide: List<CaptureFeature>
    ): List<CaptureFeature>? {
        return optional?.run {
            // Kotlin's intersect removes repeats and keeps the order of the optional list.
            val intersection = intersect(capturedFirstSide).toList()
            if (intersection.isEmpty()) null else intersection
        }
    }

    private fun isSubsetOfCaptured(): Boolean {
        var included = true
        // Every allowed feature must appear on one single side. For example, allowed [MRZ, PDF417]
        // with first [MRZ] and second [PDF417] is false.
        if (!allowedSides.isNullOrEmpty()) {
            val includedFirstSide = allowedSides.isSubsetOf(capturedFirstSide)
            val includedSecondSide = allowedSides.isSubsetOf(capturedSecondSide)
            included = includedFirstSide || includedSecondSide
        }
        return included
    }

    /**
     * A null list counts as a subset of anything.
     */
    private fun List<CaptureFeature>?.isSubsetOf(other: List<CaptureFeature>) = this?.let { other.containsAll(it) } ?: true

    private fun DocumentSideRules.toSideRules(): CaptureSideRules {
        return CaptureSideRules(
            mandatory = this.captureFeatures?.filterSupported(),
            optional = this.optionalFeatures?.filterSupported()
        )
    }

    private fun List<CaptureFeature>.filterSupported() =
        filter {
            it != CaptureFeature.NONE && it != CaptureFeature.OCR
        }

    fun configure(allowedScanSides: List<CaptureFeature>?, documentSideRules: List<DocumentSideRules>) {
        // Changing the configuration does not clear captures already recorded, so call reset for a
        // new document.
        this.allowedSides = allowedScanSides?.filterSupported()
        // Throws when documentSideRules is empty. With a single entry, secondSideRules is
        // cleared.
        this.firstSideRules = documentSideRules[0].toSideRules()
        if (documentSideRules.size > 1) {
            this.secondSideRules = documentSideRules[1].toSideRules()
        } else {
            this.secondSideRules = null
        }
    }

}
