/*
 * Wraps an RTImage under an integer key as a SecureElementTerminal capture parameter.
 */
package com.dramevik.capturesdk

import morpho.urt.msc.models.RTImage

class ImageValue(
    key: Int,
    value: RTImage,
): SecureElementTerminal(key,value)
