package ch.aldeno.task;

/**
 * A view of all jobs shown in the GUI, registered with {@link JobExecutor#register(IJobUIMulti)}.
 */
public interface IJobUIMulti {

    void addJob(Job<?> job);

    void removeJob(Job<?> job);
}
