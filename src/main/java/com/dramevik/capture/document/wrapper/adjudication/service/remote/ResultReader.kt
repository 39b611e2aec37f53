package com.dramevik.capture.document.wrapper.adjudication.service.remote

import com.dramevik.capture.document.wrapper.adjudication.model.Result

internal interface ResultReader {
    suspend fun read(): Result
}
