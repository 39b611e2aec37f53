/*
 * Turns a fixed-size 172-byte record into an MfacsParams by reading each field at its absolute
 * byte offset. The parse method wraps the input in a buffer held by the companion object, so that
 * buffer always refers to the most recently parsed array.
 */
package com.dramevik.capturesdk

import java.nio.ByteBuffer
import java.nio.ByteOrder

class AnalyticsDataParser {
    companion object Parser {
        /**
         * Each parse call replaces this buffer. Reading it before the first parse throws
         * UninitializedPropertyAccessException.
         */
        lateinit var buffer: ByteBuffer

        /**
         * Also exposes parse as a static method on AnalyticsDataParser for Java callers.
         */
        @JvmStatic
        fun parse(data: ByteArray): MfacsParams {
            // Fails with IllegalStateException on any other length. The last field is an int at
            // offsets 168 to 171, so 172 bytes is exactly the end of the layout.
            check(data.size == 172) {
                "Analytics data should be 172 bytes long"
            }

            // Little-endian order matters. For example, the bytes 01 00 00 00 at offset 0 read as
            // 1 rather than 16777216. Every read below uses an absolute index, which never moves
            // the buffer position, so the arguments do not depend on one another.
            buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN)

            // Fixed little-endian layout: one int, 24 single bytes, then floats and ints at fixed offsets
            return MfacsParams(
                buffer.getInt(0),
                buffer.get(4),
                buffer.get(5),
                buffer.get(6),
                buffer.get(7),
                buffer.get(8),
                buffer.get(9),
                buffer.get(10),
                buffer.get(11),
                buffer.get(12),
                buffer.get(13),
                buffer.get(14),
                buffer.get(15),
                buffer.get(16),
                buffer.get(17),
                buffer.get(18),
                buffer.get(19),
                buffer.get(20),
                buffer.get(21),
                buffer.get(22),
                buffer.get(23),
                buffer.get(24),
                buffer.get(25),
                buffer.get(26),
                buffer.get(27),
                buffer.getFloat(28),
                buffer.getFloat(32),
                buffer.getFloat(36),
                buffer.getFloat(40),
                buffer.getFloat(44),
                buffer.getFloat(48),
                buffer.getFloat(52),
                buffer.getFloat(56),
                buffer.getFloat(60),
                buffer.getFloat(64),
                buffer.getFloat(68),
                buffer.getFloat(72),
                buffer.getInt(76),
                buffer.getInt(80),
                buffer.getInt(84),
                buffer.getInt(88),
                buffer.getInt(92),
                buffer.getFloat(96),
                buffer.getInt(100),
                buffer.getInt(104),
                buffer.getInt(108),
                buffer.getInt(112),
                buffer.getInt(116),
                buffer.getInt(120),
                buffer.getInt(124),
                buffer.getInt(128),
                buffer.getInt(132),
                buffer.getInt(136),
                buffer.getInt(140),
                buffer.getInt(144),
                buffer.getInt(148),
                buffer.getInt(152),
                buffer.getInt(156),
                buffer.getInt(160),
                buffer.getInt(164),
                buffer.getInt(168)
            )
        }
    }
}
