/*
 * The two channels a validation can target: email or phone.
 */
package com.dramevik.portail_citoyen_android.utils

enum class ValidationType {
    EMAIL,
    PHONE
}
