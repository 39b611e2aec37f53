/*
 * Wraps an RTBuffer under an integer key as a SecureElementTerminal capture parameter.
 */
package com.dramevik.capturesdk

import morpho.urt.msc.models.RTBuffer

class BufferValue(
    key: Int,
    value: RTBuffer,
): SecureElementTerminal(key,value)
