/*
 * @JvmSuppressWildcards makes Java see List<IIdentificationCandidate> rather than a wildcard list.
 */
package com.jalravik.mph_bio_sdk.android.sdk.morpholite.results

/** The candidates of an identification. */
interface IIdentificationResult {
    var identificationCandidateList: List<@JvmSuppressWildcards IIdentificationCandidate>
}
