package com.dramevik.capture.document.wrapper.adjudication.model

/**
 * Result carrying the adjudication settings.
 *
 * @param settings the adjudication settings
 */
internal class SettingsResult(val settings: AdjudicationSettings) : Result()
