/*
 * Pairs a user's UUID with a name; equality compares both.
 */
package com.dramevik.smartsdk.experimental.api.biostore

import java.util.UUID

data class User(val id: UUID, val name: String)
