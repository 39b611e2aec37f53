/*
 * When invoked, passes the owner's wrapper, read at call time, to MscWrapper.startPreviewOf.
 */
package com.dramevik.capture.document.wrapper

internal class ReleaseAction(private val owner: WrapperOwner) : () -> Unit {
    override fun invoke() {
        MscWrapper.startPreviewOf(owner.wrapper)
    }
}
