package com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness

/** The liveness check of a capture: a face's or the fingers'. */
interface Liveness
