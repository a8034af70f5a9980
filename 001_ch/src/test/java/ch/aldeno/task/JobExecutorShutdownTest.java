/*
 * Checks that shutting down the shared JobExecutor ends a job that would otherwise never return.
 * The job counts down one latch to show it has started, then waits on a new latch that nothing
 * releases. After shutdown and awaitTermination, the job must be cancelled, the whole stop must
 * take under five seconds, and the executor's job list must become empty.
 */
package ch.aldeno.task;

import static ch.aldeno.MainRunner.await;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class JobExecutorShutdownTest {

    @Test
    void shutdownCancelsRunningJobs() throws Exception {
        JobExecutor executor = JobExecutor.getInstance();
        CountDownLatch running = new CountDownLatch(1);
        Job<Void> endless = new Job<>("Endless") {
            @Override
            public Void call() throws Exception {
                running.countDown();
                new CountDownLatch(1).await();
                return null;
            }
        };
        executor.submit(endless);
        assertTrue(running.await(10, TimeUnit.SECONDS));
        long start = System.nanoTime();
        executor.shutdown();
        executor.awaitTermination();
        executor.waitUntilFinished(1);
        assertTrue(endless.isCancelled());
        assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(5));
        assertTrue(await(() -> executor.getJobs().isEmpty()));
    }
}
