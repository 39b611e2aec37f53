package com.dramevik.capturesdk

import android.content.Context

/** Where the diagnostic data of the SDK is stored: under the app's external files. */
class DiagnosticStorage(val context: Context)
