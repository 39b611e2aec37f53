package com.mivero.cardsdkandroid.exceptions

/**
 * This represent the exceptions given by the idmobile bo.
 *
 * @property message : text description of the error.
 * @property code contained in the [ExceptionCode] file.
 */
class IDMobileException(message: String, var code: Int = 0) : Exception(message)
