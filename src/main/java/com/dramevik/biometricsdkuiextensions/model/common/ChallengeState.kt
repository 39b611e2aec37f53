/*
 * The enum itself enforces no transitions; moving from one state to the next is left to the code
 * that holds it.
 */
package com.dramevik.biometricsdkuiextensions.model.common

/**
 * The state of a scene's challenge, from its creation to its end.
 */
enum class ChallengeState {
    UNREADY,
    STARTED_NOT_PREPARED,
    RUNNING,
    PAUSED,
    FINISHED
}
