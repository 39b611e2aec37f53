package com.jalravik.mph_bio_sdk.android.sdk.msc.data

/** The engine's applications (what it captures), with its value for each. */
enum class App(val mscValue: Int) {
    MSC_APP_FACE(1),
    MSC_APP_FP(2),
    MSC_APP_MRZ(3),
    MSC_APP_DOC(4),
    MSC_APP_BARCODE(5)
}
