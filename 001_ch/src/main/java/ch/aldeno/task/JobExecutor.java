/*
 * JobExecutor runs Jobs on one shared pool of daemon threads and mirrors the progress and message
 * of a single active job into the registered single-job UIs, while multi-job UIs get each visible
 * job added on submit and removed on finish. The submit methods wrap Runnables and IJobs into
 * Jobs, record them in jobs and, on the FX thread, install state handlers: scheduling makes a job
 * active and moves the two change listeners onto it, and finishing removes it and hands the active
 * slot to a remaining job. shutdown stops new work and cancels listed jobs, and awaitTermination
 * or waitUntilFinished then waits for the pool.
 */
package ch.aldeno.task;

import ch.aldeno.util.fx.ListUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public
class JobExecutor
{
  private static final Logger log = LoggerFactory.getLogger(JobExecutor.class);
  /**
   * Read by the thread factory when a worker thread is created; submit sets it to the job's
   * priority only around service.submit and resets it afterwards, so it only matters while the
   * pool still creates threads (up to 32), and later jobs reuse threads with whatever priority
   * those got.
   */
  private int priority = Thread.NORM_PRIORITY;
  private static final int MAX_THREADS = 32;
  private static JobExecutor INSTANCE;
  private final ExecutorService service =
      Executors.newFixedThreadPool(MAX_THREADS,
                                   r -> {
                                     Thread t = new Thread(r, r.toString());
                                     // Daemon threads do not keep the JVM alive if jobs are still
                                     // running at exit.
                                     t.setDaemon(true);
                                     t.setPriority(priority);
                                     return t;
                                   });

  private List<IJobUISingle> uiSingles = new ArrayList<>(1);
  private List<IJobUIMulti> uiMultis = new ArrayList<>(1);
  /**
   * True while no forwarded UI update is pending on the FX thread.
   */
  private final AtomicBoolean previousUpdateApplied = new AtomicBoolean(true);
  /**
   * The job whose progress and message listeners are attached; volatile because cancelCurrentTask
   * reads it from any thread.
   */
  private volatile Job<?> activeJob = null;
  private final List<Job<?>> jobs = ListUtils.listSimple();

  public static synchronized
  JobExecutor getInstance()
  {
    if (INSTANCE == null)
    {
      INSTANCE = new JobExecutor();
    }
    return INSTANCE;
  }

  public
  void shutdown()
  {
    log.info("Shutting down JobExcecutor");
    service.shutdown();
    // Iterates over a copy because finishing jobs remove themselves from jobs through cleanupTask.
    List<Job<?>> copy = new ArrayList<>();
    copy.addAll(jobs);
    for (Job<?> task : copy)
    {
      if (!task.isCancelled())
      {
        log.info("Cancelling {}", task);
        task.cancel(true);
      }
    }
  }

  public
  void awaitTermination()
  {
    log.info("Await termination of JobExcecutor (may take up to 20 seconds)");
    try
    {
      // Waits at most 20 seconds in total: 10 for running jobs to finish, then shutdownNow
      // interrupts them and a second 10 seconds follows.
      if (!service.awaitTermination(10, TimeUnit.SECONDS))
      {
        service.shutdownNow();
        if (!service.awaitTermination(10, TimeUnit.SECONDS))
        {
          log.warn("Executor service did not terminate");
        }
      }
    }
    catch (InterruptedException e)
    {
      log.error("Job executor interrupted", e);
      service.shutdownNow();
      Thread.currentThread()
            .interrupt();
    }
    log.info("JobExcecutor done");
  }

  public
  void waitUntilFinished(int minutes)
  {
    log.info("Wait until all work is finished");
    try
    {
      // Without a prior shutdown this cannot return true, so it waits the full time and then falls
      // through to the forced termination.
      if (!service.awaitTermination(minutes, TimeUnit.MINUTES))
      {
        awaitTermination();
      }
    }
    catch (InterruptedException e)
    {
      log.error("Job executor interrupted", e);
      service.shutdownNow();
      Thread.currentThread()
            .interrupt();
    }
    log.info("JobExcecutor done");
  }

  public synchronized
  void register(IJobUISingle uiSingle)
  {
    if (uiSingle != null)
    {
      getInstance().uiSingles.add(uiSingle);
    }
  }

  public synchronized
  void register(IJobUIMulti uiMulti)
  {
    if (uiMulti != null)
    {
      getInstance().uiMultis.add(uiMulti);
    }
  }

  private
  void disconnectJobGuiOnly(Job<?> job)
  {
    if (job != null)
    {
      if (job.isShowInGUI())
      {
        for (IJobUISingle uiSingle : uiSingles)
        {
          Platform.runLater(() -> {
            job.progressProperty()
               .removeListener(progressListener);
            job.messageProperty()
               .removeListener(messageListener);
            uiSingle.cancelVisibleProperty()
                    .set(false);
            uiSingle.progressProperty()
                    .set(0.0);
          });
        }
      }
    }
  }

  private
  void connectJobGuiOnly(Job<?> job)
  {
    if (job != null)
    {
      if (job.isShowInGUI())
      {
        for (IJobUISingle uiSingle : uiSingles)
        {
          Platform.runLater(() -> {
            job.progressProperty()
               .addListener(progressListener);
            job.messageProperty()
               .addListener(messageListener);
            uiSingle.messageProperty()
                    .set(job.getName());
            uiSingle.cancelVisibleProperty()
                    .set(true);
            // A progress of -1 is the JavaFX convention for indeterminate progress until the job
            // reports its first update.
            uiSingle.progressProperty()
                    .set(-1.0);
          });
        }
      }
    }
  }

  private
  void startTask(Job<?> job)
  {
    log.info("Task {} started", job);
    // The previous job is detached first so that only one job drives the single-job UIs at a time.
    disconnectJobGuiOnly(activeJob);
    activeJob = job;
    connectJobGuiOnly(activeJob);
  }

  private
  void cleanupTask(Job<?> job, Type type)
  {
    log.info("Task {} finished, cleaning up now", job);
    jobs.remove(job);
    if (job == activeJob)
    {
      disconnectJobGuiOnly(job);
      // The slot passes to the job that ListUtils.tailOrNull picks from the remaining jobs, or to
      // none when the list is empty.
      activeJob = ListUtils.tailOrNull(jobs);
      if (activeJob != null)
      {
        connectJobGuiOnly(activeJob);
      }
    }

    for (IJobUIMulti uiMulti : uiMultis)
    {
      if (job.isShowInGUI())
      {
        uiMulti.removeJob(job);
      }
    }
    for (IJobUISingle uiSingle : uiSingles)
    {
      if (job.isShowInGUI())
      {
        Platform.runLater(() -> {
          switch (type)
          {
            // A failed job also hands its exception to the UI's onError, using its message as the
            // text.
            case Failed:
              uiSingle.messageProperty()
                      .set(job.getTitle() + " Failed");
              uiSingle.onError(job.getException()
                                  .getMessage(),
                               job.getException());
              break;
            case Succeeded:
              uiSingle.messageProperty()
                      .set(job.getTitle() + " OK");
              break;
            case Cancelled:
              uiSingle.messageProperty()
                      .set(job.getTitle() + " Cancelled");
              break;
            default:
              break;
          }
        });
      }
    }
    // A job not shown in the GUI reports its failure once, to the log.
    if (!job.isShowInGUI())
    {
      // Only failures are logged; succeeded and cancelled jobs hidden from the GUI leave no trace
      // here.
      switch (type)
      {
        case Failed:
          log.error("Job failed", job.getException());
          break;
      }
    }
  }

  public synchronized
  Future<?> submit(Runnable job)
  {
    // The wrapper gets normal priority and is shown in the GUI, as the one-argument Job
    // constructor sets.
    return submit(new Job<Void>("Runnable")
    {
      @Override
      public Void call() throws Exception
      {
        job.run();
        return null;
      }
    });
  }

  public synchronized
  <T> Future<?> submit(IJob<T> job)
  {
    return submit(new Job<T>("Functional")
    {
      @Override
      public T call() throws Exception
      {
        return job.call();
      }
    });
  }

  public synchronized
  Future<?> submit(Job<?> job)
  {
    jobs.add(job);
    // Task event handlers fire on the FX thread, so startTask and cleanupTask run there too.
    Platform.runLater(() -> {
      job.setOnScheduled(event -> startTask(job));
      job.setOnCancelled(event -> cleanupTask(job, Type.Cancelled));
      job.setOnSucceeded(event -> cleanupTask(job, Type.Succeeded));
      job.setOnFailed(event -> cleanupTask(job, Type.Failed));
    });
    // read by the thread factory when a new worker thread is created
    priority = job.getPriority();
    // For a job of priority 8, the field is 8 while a new worker thread may be created here and
    // goes back to 5 at the end; synchronized keeps another submit from changing it in between.
    Future<?> f = service.submit(job);
    for (IJobUIMulti uiMulti : uiMultis)
    {
      if (job.isShowInGUI())
      {
        uiMulti.addJob(job);
      }
    }
    priority = Thread.NORM_PRIORITY;
    return f;
  }

  public
  void cancelCurrentTask()
  {
    final Job<?> job = activeJob;
    if (job != null)
    {
      // Passing false requests cancellation without interrupting the worker thread; the job must
      // notice it through isCancelled.
      job.cancel(false);
    }
  }

  // skips the update if the previous one has not been applied yet
  private
  void runUnblocked(Runnable runnable)
  {
    // getAndSet(false) claims the single pending slot; an update arriving while one is pending is
    // dropped, not queued.
    if (previousUpdateApplied.getAndSet(false))
    {
      if (Platform.isFxApplicationThread())
      {
        runnable.run();
        previousUpdateApplied.getAndSet(true);
      }
      else
      {
        Platform.runLater(() -> {
          runnable.run();
          previousUpdateApplied.getAndSet(true);
        });
      }
    }
  }

  /**
   * Attached only to the active job, and forwards each new progress value to every single-job UI.
   */
  private final ChangeListener<? super Number> progressListener = (observable, oldValue, newValue) -> {
    for (IJobUISingle uiSingle : uiSingles)
    {
      runUnblocked(() -> uiSingle.progressProperty()
                                 .set(newValue.doubleValue()));
    }
  };

  private final ChangeListener<? super String> messageListener = (observable, oldValue, newValue) -> {
    for (IJobUISingle uiSingle : uiSingles)
    {
      runUnblocked(() -> uiSingle.messageProperty()
                                 .set(newValue));
    }
  };

  private
  JobExecutor()
  {
  }

  public
  List<Job<?>> getJobs()
  {
    // Returns the live list, so callers see jobs being added and removed.
    return jobs;
  }

  private
  enum Type
  {
    Succeeded,
    Cancelled,
    Failed
  }
}
