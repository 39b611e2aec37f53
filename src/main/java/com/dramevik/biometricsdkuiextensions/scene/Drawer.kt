/*
 * onStart marks the start of a scene's drawing and destroy its end.
 */
package com.dramevik.biometricsdkuiextensions.scene

/**
 * Draws a scene's elements on the scene view, from its start to its end.
 */
interface Drawer {
    fun onStart()
    fun destroy()
}
