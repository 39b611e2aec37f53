/*
 * Throws IllegalArgumentException, naming the value, when the given value is null.
 */
package com.dramevik.capturesdk

object NullChecks {
  @JvmStatic
  fun checkNotNull(value: Any?, dataName: String) {
    if (value == null) {
      throw IllegalArgumentException("$dataName may not be null")
    }
  }
}
