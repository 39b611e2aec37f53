/*
 * Yields permissions[index] only when invoked, so an out-of-range index throws at that call.
 */
package com.dramevik.portail_citoyen_android.activities

internal class Pdf417PermissionAt(private val permissions: Array<String>, private val index: Int) : () -> String {

    override fun invoke(): String = permissions[index]
}
