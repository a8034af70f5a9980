package ch.aldeno.task;

/**
 * A piece of work for {@link JobExecutor#submit(IJob)}.
 */
@FunctionalInterface
public interface IJob<T> {

    T call() throws Exception;
}
