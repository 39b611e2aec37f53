/*
 * The score and the threshold are both longs.
 */
package com.jalravik.mph_bio_sdk.android.sdk.morpholite.results

/** The matcher's score of an authentication and whether it reached the threshold. */
interface IAuthenticationResult {
    val score: Long
    val status: AuthenticationStatus
}
