/*
 * Pairs an integer request code with a callback that takes no arguments and returns nothing.
 */
package com.dramevik.capturesdk

class RequestCallback(
    val requestCode: Int,
    val callback: () -> Unit,
)
