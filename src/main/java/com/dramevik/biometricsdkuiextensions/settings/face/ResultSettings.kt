package com.dramevik.biometricsdkuiextensions.settings.face

/**
 * Defines properties for success & failure results indicator presented after challenge success/failure
 */
data class ResultSettings(
    /** Resource id of image that will be used as success indicator */
    val successImageResourceId: Int,
    /**
     * Solid color set to [successImageResourceId] image.
     * Encoded as #RRGGBB or #AARRGGBB.
     */
    val successImageSolidColor: Int,
    /** Resource id of image that will be used as failure indicator */
    val failureImageResourceId: Int,
    /**
     * Solid color set to [failureImageResourceId] image.
     * Encoded as #RRGGBB or #AARRGGBB.
     */
    val failureImageSolidColor: Int,

    /** Duration of success/failure scene, in milliseconds. */
    val resultDurationInMillis: Long
) {
    /**
     * These defaults are hex strings, not color ints; callers must parse them, as the builder does
     * with Color.parseColor, before using them as solid colors.
     */
    internal companion object {
        /**
         * The success default has no alpha part, so parsing makes it fully opaque.
         */
        internal val SUCCESS_IMAGE_DEFAULT_SOLID_COLOR = "#00cc00"
        internal val FAILURE_IMAGE_DEFAULT_SOLID_COLOR = "#761919"
    }
}
