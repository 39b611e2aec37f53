package com.jalravik.mph_bio_sdk.android.sdk.configfile.model

import com.jalravik.mph_bio_sdk.android.sdk.configfile.exception.ImmutableParameterException

/**
 * Wrapper class for a configuration option. If a valid value is present,
 * the configuration option is immutable, and default values and overwrites
 * are ignored. If there is no valid value, a default value can be provided
 * along to be used until it is overwritten.
 *
 * @param T The type of the wrapper option value.
 */
class CaptureOptionParameter<T> {

  /**
   * Flag to check if the value is final or not. If the value was present
   * in the configuration file, it is immutable and can not be overwritten,
   * for example using  setter functions.
   */
  private val `immutable`: Boolean

  /**
   * Current value of the option.
   */
  private var value: T? = null

  /**
   * Constructor initializing the option value.
   *
   * @param configFile value that was loaded from the configuration file.
   * If this value is present, it can not be overwritten.
   * @param sdkDefault default value that is set only if the value is not
   * loaded from the configuration file.
   */
  constructor(configFile: T?, sdkDefault: T?) {
    // Immutability follows only from a non-null file value, so a null file value with a non-null
    // default stays mutable. If both are null, the value starts null and is still settable.
    immutable = configFile != null
    value = configFile ?: sdkDefault
  }

  /**
   * Value getter.
   *
   * @return The current option value.
   */
  @Suppress("UNCHECKED_CAST")
  fun get(): T = value as T

  /**
   * Value setter. If the value is mutable (not loaded from the configuration
   * file), the value gets set to the new value. Otherwise, an exception is
   * thrown to indicate the forbidden operation.
   *
   * @param value new value to set.
   * @throws ImmutableParameterException Exception is thrown to indicate the forbidden operation.
   */
  fun set(value: T?) {
    // The check runs before the assignment, so a rejected call leaves the stored file value
    // unchanged.
    if (immutable) throw ImmutableParameterException("Configuration file options can not be overwritten")
    this.value = value
  }

  /**
   * Overwritten equals operation. Two options are equal if they have the
   * same class, immutability flag and value.
   *
   * @return equal or not
   */
  override fun equals(obj: Any?): Boolean {
    if (this === obj) {
      return true
    }
    if (obj == null || javaClass != obj.javaClass) {
      return false
    }
    val other = obj as CaptureOptionParameter<*>?
    return if (immutable != other!!.immutable) {
      false
    } else value == other.value
  }

  /**
   * Overwritten hash code implementation.
   *
   * @return hash
   */
  override fun hashCode(): Int {
    // This mixes in the same two fields that equals compares, so equal options always hash alike.
    // A null value adds 0.
    val hash = 31 * immutable.hashCode()
    return hash + (if (value == null) 0 else value.hashCode())
  }
}
