package com.dramevik.portail_citoyen_android.activities

import com.dramevik.portail_citoyen_android.utils.CoroutinesToServer
import com.dramevik.portail_citoyen_android.utils.ReqToServer
import java.io.IOException
import kotlin.jvm.internal.Ref

/**
 * Result is written into the Ref so the caller sees it; a null from the timeout wrapper is stored
 * as is.
 */
internal suspend fun beginEnrollment(sendFirstRequest: Ref.ObjectRef<List<String?>>, activity: PDF417NFCActivity){
    // A server that can't be reached gives no list, which the wrapper turns into code "0".
    val sendBeginEnroll = try { ReqToServer.beginEnroll(activity.applicationContext,activity.contentResolver) } catch (e: IOException) { null }
    // Six-second limit, the same as the PDF417 send.
    sendFirstRequest.element = CoroutinesToServer.tryCatchWithTimeoutCoroutine(sendBeginEnroll,6000L)
}
