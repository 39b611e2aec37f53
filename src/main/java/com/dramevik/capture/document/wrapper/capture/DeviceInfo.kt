/*
 * Describes a device by id, readable name, OS name and OS version.
 */
package com.dramevik.capture.document.wrapper.capture

data class DeviceInfo(val id: String, val name: String, val osName: String, val osVersion: String)
