/*
 * Drives the shared JobExecutor with named jobs, plain runnables and value-returning lambdas, and
 * checks what reaches a recording view registered as both the single and the multi job UI. The
 * view keeps every message text, error text, added job and removed job in synchronized lists,
 * because the executor reports from its own threads. The checks poll with await, since these
 * reports can arrive after a job's future has completed. JobExecutor.getInstance is shared, so
 * each test instance registers one more view with the same executor.
 */
package ch.aldeno.task;

import static ch.aldeno.MainRunner.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import org.junit.jupiter.api.Test;

class JobExecutorTest {

    static class View implements IJobUISingle, IJobUIMulti {
        final DoubleProperty progress = new SimpleDoubleProperty();
        final StringProperty message = new SimpleStringProperty();
        final BooleanProperty cancelVisible = new SimpleBooleanProperty();
        final List<String> messages = Collections.synchronizedList(new java.util.ArrayList<>());
        final List<String> errors = Collections.synchronizedList(new java.util.ArrayList<>());
        final List<Job<?>> added = Collections.synchronizedList(new java.util.ArrayList<>());
        final List<Job<?>> removed = Collections.synchronizedList(new java.util.ArrayList<>());

        View() {
            // Records every new message value, so a test can search the whole sequence of texts
            // and not only the latest one.
            message.addListener((o, old, value) -> messages.add(value));
        }

        public DoubleProperty progressProperty() { return progress; }

        public StringProperty messageProperty() { return message; }

        public BooleanProperty cancelVisibleProperty() { return cancelVisible; }

        public void onError(String text, Throwable t) { errors.add(text); }

        public void addJob(Job<?> job) { added.add(job); }

        public void removeJob(Job<?> job) { removed.add(job); }
    }

    private final JobExecutor executor = JobExecutor.getInstance();

    private final View view = new View();

    JobExecutorTest() {
        // View implements both interfaces, so the casts choose which register overload each call
        // reaches.
        executor.register((IJobUISingle) view);
        executor.register((IJobUIMulti) view);
    }

    @Test
    void jobsRunnablesAndFunctionsReachTheViews() throws Exception {
        AtomicInteger starts = new AtomicInteger();
        AtomicInteger stops = new AtomicInteger();
        Job<String> job = new Job<>("Sum") {
            @Override
            public String call() {
                updateProgress(1, 2);
                return "done";
            }
        };
        job.setOnStart(starts::incrementAndGet);
        job.setOnStop(stops::incrementAndGet);
        executor.submit(job).get(10, TimeUnit.SECONDS);
        // A job named Sum must report "Sum OK" once it succeeds; if the wait fails, the supplier
        // prints all recorded texts.
        assertTrue(await(() -> view.messages.contains("Sum OK")), view.messages::toString);
        assertEquals("done", job.get());
        // onStart and onStop must each run exactly once for one successful run.
        assertEquals(1, starts.get());
        assertEquals(1, stops.get());
        assertTrue(view.added.contains(job) && view.removed.contains(job));

        AtomicBoolean ran = new AtomicBoolean();
        // ran.set(true) is a void expression, so this lambda can only be a Runnable.
        executor.submit(() -> ran.set(true)).get(10, TimeUnit.SECONDS);
        AtomicInteger called = new AtomicInteger();
        // The body "incrementAndGet() + 41" is not a statement expression, so this lambda only
        // fits a value-returning type; here it returns 1 + 41 = 42. Unnamed work like this is
        // reported as "Functional OK".
        executor.submit(() -> called.incrementAndGet() + 41).get(10, TimeUnit.SECONDS);
        assertTrue(ran.get() && called.get() == 1);
        assertTrue(await(() -> view.messages.contains("Functional OK")));
    }

    @Test
    void failedAndCancelledJobsEndSoAndStopOnce() throws Exception {
        executor.submit(new Job<Void>("Broken") {
            @Override
            public Void call() {
                // The exception's message, "no data", must reach onError, and the job's name must
                // be reported with "Failed".
                throw new IllegalStateException("no data");
            }
        });
        assertTrue(await(() -> view.messages.contains("Broken Failed")), view.messages::toString);
        assertTrue(await(() -> view.errors.contains("no data")));

        CountDownLatch running = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger stops = new AtomicInteger();
        Job<Void> slow = new Job<>("Slow") {
            @Override
            public Void call() throws Exception {
                running.countDown();
                // Blocks until the test releases the latch, so the job is still running when it is
                // cancelled.
                release.await();
                return null;
            }
        };
        slow.setOnStop(stops::incrementAndGet);
        executor.submit(slow);
        assertTrue(running.await(10, TimeUnit.SECONDS));
        // The cancel control must be shown while a job runs, before cancelCurrentTask is called.
        assertTrue(await(() -> view.cancelVisible.get()));
        executor.cancelCurrentTask();
        assertTrue(await(() -> view.messages.contains("Slow Cancelled")), view.messages::toString);
        release.countDown();
        assertTrue(await(slow::isDone));
        // Gives time for a late second onStop call to appear before the count is checked.
        Thread.sleep(200);
        assertEquals(1, stops.get());
        assertTrue(slow.isCancelled());
    }
}
