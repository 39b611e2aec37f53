/*
 * Bundles a captured document image, both as raw bytes and as an Image object, with its quality
 * measures, location, quality level and a flag telling whether it was taken before the timeout.
 * Equality, hashing and text output are written out by hand so that the byte array is handled
 * explicitly.
 */
package com.dramevik.capture.document.wrapper.image

import com.dramevik.capture.document.wrapper.callback.image.DocumentPart
import com.dramevik.capture.document.wrapper.callback.image.ImageQualityLevel
import morpho.rt.imageconvert.Image

/**
 * Captured document image together with its quality measures.
 */
data class DocumentImage2(
    val sharpness: Int,
    val integrity: Int,
    val reflection: Boolean,
    val lighting: Int,
    val location: DocumentPart,
    val documentLevel: ImageQualityLevel,
    val img: ByteArray,
    val morphoImage: Image,
    val capturedBeforeTimeout: Boolean
) {

    /**
     * Instances are equal only when all nine properties match; the same reference returns true at
     * once, and null or any other type gives false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DocumentImage2) return false

        if (sharpness != other.sharpness) return false
        if (integrity != other.integrity) return false
        if (reflection != other.reflection) return false
        if (lighting != other.lighting) return false
        if (location != other.location) return false
        if (documentLevel != other.documentLevel) return false
        // Arrays are compared by reference
        if (img != other.img) return false
        // Relies on the equals of Image as that class defines it.
        if (morphoImage != other.morphoImage) return false
        if (capturedBeforeTimeout != other.capturedBeforeTimeout) return false

        return true
    }

    /**
     * Folds the fields in with the multiplier 31 and counts booleans as 1 or 0, so sharpness 5 and
     * integrity 2 give 31*5+2=157 before reflection. Hashing img by content keeps equal instances,
     * which share one array, on the same hash.
     */
    override fun hashCode(): Int {
        var result = sharpness
        result = 31 * result + integrity
        result = 31 * result + (if (reflection) 1 else 0)
        result = 31 * result + lighting
        result = 31 * result + location.hashCode()
        result = 31 * result + documentLevel.hashCode()
        result = 31 * result + img.contentHashCode()
        result = 31 * result + morphoImage.hashCode()
        result = 31 * result + (if (capturedBeforeTimeout) 1 else 0)
        return result
    }

    /**
     * contentToString prints every byte of img, so this text grows with the image size.
     */
    override fun toString(): String {
        return "MscDocumentImage(sharpness=$sharpness, integrity=$integrity, reflection=$reflection, " +
                "lighting=$lighting, location=$location, documentLevel=$documentLevel, " +
                "img=${img.contentToString()}, morphoImage=$morphoImage, " +
                "capturedBeforeTimeout=$capturedBeforeTimeout)"
    }

}
