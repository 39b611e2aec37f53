/*
 * Gives each subclass a ProviderUris set built from the authority and table name it passes in.
 */
package com.dramevik.capturesdk

abstract class ProviderBase(authority: String, tableName: String) {
    val uris: ProviderUris = ProviderUris(authority, tableName)
}
