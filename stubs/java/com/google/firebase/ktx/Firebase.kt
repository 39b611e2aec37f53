// Stand-in for Firebase's Kotlin entry point (Firebase is not served): the object that the
// services' extensions hang on (Firebase.analytics).
package com.google.firebase.ktx

object Firebase
