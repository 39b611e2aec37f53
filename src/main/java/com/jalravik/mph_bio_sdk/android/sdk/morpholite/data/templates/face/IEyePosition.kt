package com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.face

/** The position of an eye found in a face template. */
interface IEyePosition
