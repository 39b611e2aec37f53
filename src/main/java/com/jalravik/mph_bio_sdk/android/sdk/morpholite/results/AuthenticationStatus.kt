/*
 * Two outcomes only; there is no undecided state.
 */
package com.jalravik.mph_bio_sdk.android.sdk.morpholite.results

/** Whether an authentication matched. */
enum class AuthenticationStatus {
    SUCCESS,
    FAILURE
}
