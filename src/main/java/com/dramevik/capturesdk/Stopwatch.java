/*
 * Measures wall-clock milliseconds between a start call and the next stop.
 */
package com.dramevik.capturesdk;

public final class Stopwatch
{

    public long stopTime;
    public boolean running;
    public long startTime;

    public final void stop()
    {
        if (running)
        {
            stopTime = System.currentTimeMillis();
            running = false;
        }
    }

    public final void start()
    {
        startTime = System.currentTimeMillis();
        running = true;
    }

    /**
     * Meaningful only after stop: until then it uses the previous stopTime, 0 at first, so the
     * result is not positive; a second stop keeps the first stop time.
     */
    public final long elapsedTime()
    {
        return stopTime - startTime;
    }
}
