package com.dramevik.biometricsdkuiextensions.settings.finger

/**
 *
 * fingerCaptureSettings
 *
 * Settings for Configuration of Finger Capture Activity
 *
 * @param fill
 * @return FingerCaptureSettings
 *
 */
fun fingerCaptureSettings(fill: FingerCaptureSettingsBuilder.() -> Unit): FingerCaptureSettings {
    // Each call creates a fresh builder, so settings never share builder state.
    val builder = FingerCaptureSettingsBuilder()
    // The fill block runs with the builder as receiver; an empty block keeps every default.
    builder.fill()
    return builder.build()
}

/**
 *
 * rectangleSettings
 *
 * setting of capturing area rectangle
 *
 * @param fill
 * @return RectangleSettings
 *
 */
fun rectangleSettings(fill: RectangleSettingsBuilder.() -> Unit): RectangleSettings {
    val builder = RectangleSettingsBuilder()
    builder.fill()
    return builder.build()
}

/**
 * An empty block yields radii 0f and 0f, a square-cornered rectangle.
 */
fun cornerRadiusSettings(fill: CornerRadiusSettingsBuilder.() -> Unit):
        CornerRadiusSettings {
    val builder = CornerRadiusSettingsBuilder()
    builder.fill()
    return builder.build()
}

/**
 *
 * sceneSettings
 *
 * Creating settings for scene
 *
 * @param fill
 * @return FingerSceneSettings
 *
 */
fun sceneSettings(fill: FingerSceneSettingsBuilder.() -> Unit): FingerSceneSettings {
    // Unset scene parts fall back to the builders' own default settings.
    val builder = FingerSceneSettingsBuilder()
    builder.fill()
    return builder.build()
}
