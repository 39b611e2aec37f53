package com.dramevik.biometricsdkuiextensions.utils.verticalposition

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch

/**
 * Detect whether the device is tilted at 90° vertically or not, using software sensor.
 *
 * Requires:
 * - Sensor.TYPE_ROTATION_VECTOR
 *
 * The detection is made with a refresh rate set by [TICK_DELAY]
 *
 * How to use it in an activity/fragment:
 * 1. Initialize detector:
 *
 *      `val verticalTiltDetector = DeviceVerticalTiltDetector(
 *          SoftwareRotationProvider(requireActivity().getSystemService())
 *      )`
 *
 * 2. Start listening:
 *
 *      `verticalTiltDetector.start { verticalPosition -> handle(verticalPosition) }`
 *
 * 3. Stop listening:
 *
 *      `verticalTiltDetector.stop()`
 *
 */
class DeviceVerticalTiltDetector(private val rotationProvider: SoftwareRotationProvider) {
    /**
     * Guards against a second start, which would call register() again and make the provider
     * throw.
     */
    private var isStarted: Boolean = false

    private val defaultScope = CoroutineScope(Dispatchers.Default)

    fun start(onVerticalPosition: (DevicePosition) -> Unit) {
        if (!isStarted) {
            isStarted = true
            val startedStrategies = strategies()
            // Runs on a fresh coroutine; the callback is invoked on a Default dispatcher thread,
            // not the caller's.
            defaultScope.launch {
                // Strategies run one after another: the next only starts once the previous
                // position channel is closed.
                startedStrategies.forEach { moveType ->
                    moveType.position().consumeEach { position ->
                        onVerticalPosition(position)
                    }
                }
            }
        }
    }

    /**
     * Unregistering cancels the shared rotation channel, which ends the strategy's stream and lets
     * the launched loop finish.
     */
    fun stop() {
        if (isStarted) {
            isStarted = false
            rotationProvider.unregister()
        }
    }

    /**
     * Registers the sensor listener as a side effect, so it must be called only once per start.
     */
    private fun strategies(): List<PositionStrategy> {
        val channel = rotationProvider.register()
        return listOf(
            TiltStrategy(channel, TICK_DELAY),
        )
    }

    companion object {
        private const val TICK_DELAY = 500L
    }
}
