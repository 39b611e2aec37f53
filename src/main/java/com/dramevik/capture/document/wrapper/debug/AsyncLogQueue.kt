/*
 * Hands log lines from any thread to a deque that one IO coroutine drains, opening the writer
 * first, writing messages in arrival order and closing it after stopLogging.
 */
package com.dramevik.capture.document.wrapper.debug

import java.util.concurrent.LinkedBlockingDeque
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class AsyncLogQueue(private val fileUtils: LogWriter) : CoroutineScope {

    override val coroutineContext: CoroutineContext = Dispatchers.IO

    private var running = true
    private val messageQueue: LinkedBlockingDeque<String> = LinkedBlockingDeque()

    fun startLogging() {
        launch(coroutineContext) {
            fileUtils.open()
            while (running) {
                // poll returns null at once when the deque is empty, so the loop keeps checking
                // the flag rather than blocking on an empty queue.
                messageQueue.poll()?.let{fileUtils.write( it)}
            }
            fileUtils.close()
        }
    }

    fun enqueue(message: String) {
        messageQueue.add(message)
    }

    fun stopLogging() {
        running = false
    }
}
