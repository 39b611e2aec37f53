package com.dramevik.capture.document.wrapper.adjudication.service.remote

import com.dramevik.capture.document.wrapper.adjudication.model.Result2

internal interface ResultReader {
    suspend fun read(): Result2
}
