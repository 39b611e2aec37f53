/*
 * Holds an access token, its type defaulting to bearer, and expiry as text.
 */
package com.dramevik.portail_citoyen_android.utils

data class Token (
    var access_token: String? =null,
    var token_type: String = "bearer",
    var expiry: String? = null
)
