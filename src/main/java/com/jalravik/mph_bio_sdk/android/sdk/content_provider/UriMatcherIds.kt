/*
 * Five URI kinds, UNKNOWN among them. The internal vals below alias four of them.
 */
package com.jalravik.mph_bio_sdk.android.sdk.content_provider

/** The kinds of URI the biometric store provider serves; the matcher's code of each is its ordinal. */
enum class UriMatcherIds {
    LIST_TEMPLATES_ID,
    ITEM_TEMPLATES_ID,
    LIST_USER_ID,
    ITEM_USER_ID,
    UNKNOWN
}

// The names the provider gives them.
internal val DIRECTORY_TEMPLATES = UriMatcherIds.LIST_TEMPLATES_ID
internal val ITEM_TEMPLATE = UriMatcherIds.ITEM_TEMPLATES_ID
internal val DIRECTORY_USERS = UriMatcherIds.LIST_USER_ID
internal val ITEM_USER = UriMatcherIds.ITEM_USER_ID
