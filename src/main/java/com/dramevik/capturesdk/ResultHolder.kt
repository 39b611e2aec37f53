/*
 * Carries an event code to the engine and brings back its result.
 */
package com.dramevik.capturesdk

import kotlin.properties.Delegates

internal class ResultHolder(
    val code: Int,
) {
    var result: Int by Delegates.notNull()
}
