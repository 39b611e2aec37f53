package com.dramevik.capture.document.wrapper.adjudication.service.remote

import com.dramevik.capture.document.wrapper.adjudication.model.Result

internal interface SettingsReader {
    suspend fun read(): Result
}
