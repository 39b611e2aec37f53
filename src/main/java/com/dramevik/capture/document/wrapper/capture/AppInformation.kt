/*
 * Holds an application's id, display name, version name and build number as plain strings.
 */
package com.dramevik.capture.document.wrapper.capture

data class AppInformation(
    val id: String,
    val name: String,
    val version: String,
    val build: String,
)
