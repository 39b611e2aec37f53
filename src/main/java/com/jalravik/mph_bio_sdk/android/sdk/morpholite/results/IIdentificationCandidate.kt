/*
 * Both fields are var, so a holder can change them after creation.
 */
package com.jalravik.mph_bio_sdk.android.sdk.morpholite.results

import java.util.UUID

/** A reference found by an identification, with its score. */
interface IIdentificationCandidate {
    var uuid: UUID
    var score: Long
}
