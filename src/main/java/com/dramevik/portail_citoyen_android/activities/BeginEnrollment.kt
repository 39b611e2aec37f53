package com.dramevik.portail_citoyen_android.activities

import com.dramevik.portail_citoyen_android.utils.CoroutinesToServer
import com.dramevik.portail_citoyen_android.utils.ReqToServer
import kotlin.jvm.internal.Ref

/**
 * Result is written into the Ref so the caller sees it; a null from the timeout wrapper is stored
 * as is.
 */
internal suspend fun beginEnrollment(sendFirstRequest: Ref.ObjectRef<List<String?>>, activity: PDF417NFCActivity){
    val sendBeginEnroll = ReqToServer.beginEnroll(activity.applicationContext,activity.contentResolver)
    // Six-second limit, the same as the PDF417 send.
    sendFirstRequest.element = CoroutinesToServer.tryCatchWithTimeoutCoroutine(sendBeginEnroll,6000L)
}
