/*
 * Mutable holder for a person's identity details, every field a nullable string defaulting to
 * null.
 */
package com.dramevik.portail_citoyen_android.utils

/**
 * Names and birthplace come in pairs, plain and _ar; dates stay unparsed strings.
 */
data class UserInfo(
    var lastname: String? = null,
    var lastname_ar: String? = null,
    var firstname: String? = null,
    var firstname_ar: String? = null,
    var cnie: String? = null,
    var date_of_birth: String? = null,
    var place_of_birth: String? = null,
    var place_of_birth_ar: String? = null,
    var expiry_date: String? = null,
    var gender: String? = null
)
