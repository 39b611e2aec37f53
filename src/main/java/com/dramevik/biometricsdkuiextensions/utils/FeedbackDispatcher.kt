package com.dramevik.biometricsdkuiextensions.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * This class is simple managing a feedback (e.g. Rect + message) with controlling the duration time of showing it.
 * Next feedback is showed only after end of previous one.
 * Parameters:
 * - onShowFeedback - action to invoke when the feedback should be show
 * - onHideFeedback - action to invoke when the feedback is finished and should be hide
 * - timeOfShowingFeedback - optional for how long the feedback can be visible (by default 1 seconds)
 *
 * There are provided methods:
 * - addFeedback(feedback: T) - to add a new feedabck. If is nothing in  progress the feedback starts immediately,
 *   otherwise it replaces the feedback waiting in the queue
 * - clearFeedback() - clears the queue of feedbacks and stops currently showing feedback by invoking onHideFeedback()
 * - start() - starts the dispatcher with a new channel of actions
 * - stop() - stops the dispatcher. Invokes onHideFeedback()
 */
class FeedbackDispatcher<T : Any> @JvmOverloads constructor(
    private val onShowFeedback: (T) -> Unit,
    private val onHideFeedback: () -> Unit,
    private val timeOfShowingFeedback: Long = DEFAULT_FEEDBACK_TIME,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default)
) {
    companion object {
        const val DEFAULT_FEEDBACK_TIME = 1000L
    }

    sealed class Action<T> {
        data class NewFeedback<T>(val feedback: T) : Action<T>()
        class EndOfFeedback<T> : Action<T>()
        class ClearFeedback<T> : Action<T>()
    }

    sealed class State<T> {
        class NotShowing<T> : State<T>()
        class ShowingFeedback<T>(val feedback: T) : State<T>()
        class FeedbackInQueue<T>(val feedback: T) : State<T>()
    }

    private var currentState: State<T> = State.NotShowing()
    private var actionChannel: Channel<Action<T>>? = null

    fun start() {
        // The channel has no buffer, so each send waits until the loop takes it. That is why every
        // send runs in its own launched coroutine instead of blocking the caller.
        val channel = Channel<Action<T>>()
        consumeChannel(channel)
        actionChannel = channel
    }

    private fun consumeChannel(actionChannel: Channel<Action<T>>) {
        scope.launch {
            for (action in actionChannel) {
                // Only this loop assigns state from actions, and it runs in one coroutine, so
                // actions are reduced one at a time in the order they are received.
                currentState = reduce(currentState, action)
            }
        }
    }
    /**
     * Stops the dispatcher and hides a feedback (if is visible)
     */
    fun stop() {
        onHideFeedback()
        currentState = State.NotShowing()
        // Closing the channel ends the consuming loop once its received actions are processed.
        actionChannel?.close()
        actionChannel = null
    }

    private fun reduce(state : State<T>, action : Action<T>) : State<T> {
        return when (action) {
            is Action.NewFeedback -> actionOnNewFeedback(state, action)
            is Action.EndOfFeedback -> actionOnEndOfFeedback(state)
            is Action.ClearFeedback -> {
                // The hide is invoked even when nothing is showing.
                onHideFeedback()
                State.NotShowing()
            }
        }
    }

    private fun actionOnNewFeedback(state: State<T>, action: Action.NewFeedback<T>): State<T> {
        return when (state) {
            is State.NotShowing -> {
                showFeedback(action.feedback)
                State.ShowingFeedback(action.feedback)
            }
            is State.ShowingFeedback, is State.FeedbackInQueue -> {
                // The queue holds at most one feedback. A newer one replaces the waiting one, so
                // only the latest is shown next.
                State.FeedbackInQueue(action.feedback)
            }
        }
    }

    private fun actionOnEndOfFeedback(state: State<T>): State<T> {
        return if (state is State.FeedbackInQueue) {
            showFeedback(state.feedback)
            State.ShowingFeedback(state.feedback)
        } else {
            if (state is State.ShowingFeedback) onHideFeedback()
            // An end of feedback that arrives after a clear finds nothing queued and leaves the
            // state as NotShowing.
            State.NotShowing()
        }
    }

    private fun showFeedback(feedback: T) {
        scope.launch {
            onShowFeedback(feedback)
            // The display timer starts only after onShowFeedback returns. With the default of 1000
            // ms, the next feedback appears about one second later.
            sendEndOfFeedbackAfterDelay()
        }
    }

    private fun sendEndOfFeedbackAfterDelay() {
        scope.launch {
            delay(timeOfShowingFeedback)
            // After stop() the channel reference is null, so a pending timer sends nothing.
            actionChannel?.send(Action.EndOfFeedback())
        }
    }
    /**
     * Ads a new feedback. If is nothing in progress shows it immediately.
     * If is already something in progress just puts it in the queue.
     */
    fun addFeedback(feedback: T) {
        scope.launch {
            actionChannel?.send(Action.NewFeedback(feedback))
        }
    }
    /**
     * Clears the queue of feedbacks and stops currently showing feedback (if is one in progress)
     */
    fun clearFeedback() {
        scope.launch {
            actionChannel?.send(Action.ClearFeedback())
        }
    }
}
