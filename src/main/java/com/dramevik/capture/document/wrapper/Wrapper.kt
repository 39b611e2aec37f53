package com.dramevik.capture.document.wrapper

import androidx.lifecycle.Lifecycle

/**
 * Wrapper describes the wrapper around MSC capture mode
 * it allows to manage the life cycle of certain actions.
 */
internal interface Wrapper {

    /**
     * set the activity or fragment lifecycle to bound the
     * Wrapper lifecycle to it.
     * The lifecycle is used for instance to start the preview
     * stage and stop it onPause.
     * @param lifecycle the LifeCycle of your activity or fragment
     */
    fun setLifecycle(lifecycle: Lifecycle)

    /**
     * What to do when you need to set up your
     * document capture technology (MSC in our case).
     * In our case, we just want to register our callbacks.
     */
    fun setUp()

    /**
     * Call Start on MSC.
     */
    fun start()

    /**
     * Call stop on MSC.
     */
    fun stop()
}
