/*
 * mscValue and the enum position are different numbers. For example, MSC_APP_MRZ sits at position
 * 7 but carries value 3, so one must never stand in for the other.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.data

/**
 * The engine's applications (what it captures), with its value for each. The capture handlers also
 * tell them apart by their place (face 2, finger 3, MRZ 7, document 8); the places that no handler
 * uses are kept, with no value.
 */
enum class App(val mscValue: Int) {
    MSC_APP_NONE(0),
    MSC_APP_UNUSED_1(0),
    MSC_APP_FACE(1),
    MSC_APP_FP(2),
    MSC_APP_BARCODE(5),
    MSC_APP_UNUSED_5(0),
    MSC_APP_UNUSED_6(0),
    MSC_APP_MRZ(3),
    MSC_APP_DOC(4)
}
