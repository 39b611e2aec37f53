/*
 * Wraps an MSCEngine$IntRunnable so that one thread runs it while another blocks in waitJob until
 * it ends.
 */
package morpho.urt.msc.mscengine;

import java.util.concurrent.CountDownLatch;

/**
 * Runs an engine job on another thread (the UI thread or a new one) and lets the caller wait for
 * its status code.
 */
class MSCEngine$UIReturnJob implements Runnable {
    final MSCEngine engine;
    private final MSCEngine$IntRunnable task;
    private final CountDownLatch done = new CountDownLatch(1);
    /**
     * -1000 stays as the result if the task throws, because countDown still runs in finally.
     */
    private volatile int result = -1000;

    MSCEngine$UIReturnJob(final MSCEngine engine, final MSCEngine$IntRunnable task) {
        this.engine = engine;
        this.task = task;
    }

    @Override
    public void run() {
        try {
            result = task.run();
        } finally {
            // Without the countdown in finally, a failing task would leave waitJob blocked
            // forever.
            done.countDown();
        }
    }

    /** The job's status code, once it has run; -1000 if the wait is interrupted. */
    int waitJob() {
        try {
            done.await();
        } catch (InterruptedException e) {
            // The interrupt flag is set again so that the caller can still see it.
            Thread.currentThread().interrupt();
            return -1000;
        }
        return result;
    }
}
