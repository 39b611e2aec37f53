/*
 * Maps content URIs under one authority to UriMatcherIds values, for the templates and users
 * collections and their "/#" item forms, where # matches a numeric segment. resolve returns
 * UNKNOWN when nothing matches.
 */
package com.jalravik.mph_bio_sdk.android.sdk.content_provider

import android.content.UriMatcher
import android.net.Uri

class UriResolver(private val authority: String) {
    private val matcher by lazy {
        UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI(authority, "templates", UriMatcherIds.LIST_TEMPLATES_ID.ordinal)
            addURI(authority, "templates/#", UriMatcherIds.ITEM_TEMPLATES_ID.ordinal)
            addURI(authority, "users", UriMatcherIds.LIST_USER_ID.ordinal)
            addURI(authority, "users/#", UriMatcherIds.ITEM_USER_ID.ordinal)
        }
    }


    /**
     * An unmatched URI gives NO_MATCH (-1), which equals no ordinal, so find returns null and the
     * result falls back to UNKNOWN.
     */
    fun resolve(uri: Uri) = matcher.match(uri).let { matcherId ->
       UriMatcherIds.values().find { it.ordinal == matcherId } ?: UriMatcherIds.UNKNOWN
    }


}
