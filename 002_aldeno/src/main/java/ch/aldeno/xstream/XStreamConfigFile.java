/*
 * Maps a bean to an XML config file and keeps that file current. The static entry points build a
 * private instance and hand it to the private xload. The file comes from an explicit path, a name,
 * or the bean's class name plus an optional id under the user or app data directory. xload writes
 * a new file from the bean when none exists, or reads the file into the bean. It then adds a
 * property listener that collapses changes into one save 500 ms after the last. RUNNING_INSTANCES
 * records each loaded config so waitFinished can poll until no save is pending.
 */
package ch.aldeno.xstream;

import ch.aldeno.beans.IPropertySupport;
import ch.aldeno.file.DirUtils;
import ch.aldeno.util.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XStreamConfigFile<T extends IPropertySupport> {
    private static final Logger LOG = LoggerFactory.getLogger(XStreamConfigFile.class);

    /**
     * Every config passed to the private xload is added here and never removed; waitFinished scans
     * it for pending autosave tasks.
     */
    private static final List<XStreamConfigFile> RUNNING_INSTANCES = new ArrayList<>(2);

    private final File file;
    /**
     * Each instance starts its own daemon timer thread at construction, so a pending autosave does
     * not keep the JVM alive; the static xsave cancels it after use.
     */
    private final Timer timer = new Timer("XStream-Config", true);
    /**
     * Holds the autosave task that is scheduled but not yet finished; volatile because the
     * listener's thread writes it, the timer thread clears it and waitFinished reads it.
     */
    private volatile TimerTask task;

    private XStreamConfigFile(final File file) {
        this.file = file;
        LOG.info(this.toString());
    }

    private XStreamConfigFile(final String fileName, SaveType saveType) {
        final File basedir = basedir(saveType);
        file = new File(basedir, fileName + ".xml");
        LOG.info(this.toString());
    }

    private XStreamConfigFile(final Class<T> clazz, final File basedir) {
        if (!basedir.exists()) {
            LOG.info("Creating config dir {}", basedir);
            basedir.mkdirs();
        }
        file = file(clazz, basedir, null);
        LOG.info(this.toString());
    }

    private XStreamConfigFile(final Class<T> clazz, SaveType saveType) {
        final File basedir = basedir(saveType);
        file = file(clazz, basedir, null);
        LOG.info(this.toString());
    }

    private XStreamConfigFile(final Class<T> clazz, final String fileId, SaveType saveType) {
        final File basedir = basedir(saveType);
        file = file(clazz, basedir, fileId);
        LOG.info(this.toString());
    }

    /**
     * Get config file with fileId.
     * 
     * @param <T>
     * @param clazz
     * @param basedir
     * @param fileId
     * @return
     */
    public static <T> File file(final Class<T> clazz, final File basedir, final String fileId) {
        File file;
        // Example: class p.Foo with fileId "a" gives basedir/p.Foo-a.xml, and with null gives
        // basedir/p.Foo.xml; only null counts as absent, so an empty id yields a name ending in
        // "-.xml".
        if (fileId != null) {
            file = new File(basedir, clazz.getName() + "-" + fileId + ".xml");
        } else {
            file = new File(basedir, clazz.getName() + ".xml");
        }
        LOG.info("Using config-file at {}", file.getAbsolutePath());
        return file;
    }

    /**
     * Get base-dir for config-file.
     * 
     * @param saveType
     * 
     * @return
     */
    public static File basedir(SaveType saveType) {
        File basedir;
        // A null saveType makes the enum switch throw NullPointerException before the default
        // branch is reached; for both types the directory is created on demand.
        switch (saveType) {
        case Usr:
            basedir = DirUtils.usrDataDir();
            break;
        case App:
            basedir = DirUtils.appDataDir();
            break;
        default:
            throw new IllegalArgumentException("Not a valid type " + saveType);
        }
        if (!basedir.exists()) {
            LOG.info("Creating config dir {}", basedir);
            basedir.mkdirs();
        }

        return basedir;
    }

    /**
     * Load from the given file.
     * 
     * @param reference
     * @param file
     * @throws Exception
     */
    public static <T extends IPropertySupport> void xloadFile(final T reference, final File file) throws Exception {
        XStreamConfigFile config = new XStreamConfigFile(file);
        xload(reference, config);
    }

    /**
     * Load with default reference-class.
     * 
     * @param reference
     * @throws Exception
     */
    public static <T extends IPropertySupport> void xloadCustom(final T reference, final File basedir) throws Exception {
        Class<T> clazz = (Class<T>) reference.getClass();
        XStreamConfigFile config = new XStreamConfigFile(clazz, basedir);
        xload(reference, config);
    }

    /**
     * Load with custom file name.
     * 
     * @param reference
     * @throws Exception
     */
    public static <T extends IPropertySupport> void xloadCustom(final T reference, String fileName, SaveType saveType) throws Exception {
        XStreamConfigFile config = new XStreamConfigFile(fileName, saveType);
        xload(reference, config);
    }

    /**
     * Load with default reference-class.
     * 
     * @param reference
     * @throws Exception
     */
    public static <T extends IPropertySupport> void xload(final T reference, final SaveType saveType) throws Exception {
        Class<T> clazz = (Class<T>) reference.getClass();
        XStreamConfigFile config = new XStreamConfigFile(clazz, saveType);
        xload(reference, config);
    }

    /**
     * Load with custom referenceClass.
     * 
     * @param <T>
     * @param reference
     * @param fileId
     * @throws Exception
     */
    public static <T extends IPropertySupport> void xload(final T reference, final String fileId, final SaveType saveType) throws Exception {
        Class<T> clazz = (Class<T>) reference.getClass();
        XStreamConfigFile config = new XStreamConfigFile(clazz, fileId, saveType);
        xload(reference, config);
    }

    /**
     * Save instance to config-file.
     * 
     * @param <T>
     * @param reference
     * @param fileId
     * @throws Exception
     */
    public static <T extends IPropertySupport> void xsave(final T reference, final String fileId, final SaveType saveType) throws Exception {
        Class<T> clazz = (Class<T>) reference.getClass();
        XStreamConfigFile config = new XStreamConfigFile(clazz, fileId, saveType);
        try {
            config.xsave(reference);
        } finally {
            // no autosave follows a plain save, so its timer thread ends here
            config.timer.cancel();
        }
    }

    /**
     * Load data into the bean.
     * 
     * @param reference
     * @param config
     * @throws Exception
     */
    private static <T extends IPropertySupport> void xload(final T reference, XStreamConfigFile config) throws Exception {
        LOG.info("XLoad {}", config.file);

        // Registered before loading so that waitFinished covers the autosave listener added below.
        RUNNING_INSTANCES.add(config);

        // A missing file is created from the bean's current values; if that write fails it is only
        // logged, and the listener is still added.
        if (!config.file.exists()) {
            try {
                config.xsave(reference);
            } catch (Exception e) {
                LOG.error("Cannot create new config file {}", config.file, e);
            }
        } else {
            // Read failures are handled inside xLoadDirect, which renames the bad file to .bak and
            // does not throw, so the next change writes a fresh file at the original path.
            XStreamHelper.xLoadDirect(config.file, reference);
        }

        // autosave
        reference.addPropertyChangeListener((event) -> {
            if (config.task != null) {
                config.task.cancel();
            }
            config.task = new TimerTask() {

                @Override
                public void run() {
                    try {
                        // Saves the event's source rather than the captured reference.
                        config.xsave((IPropertySupport) event.getSource());
                    } catch (Exception e) {
                        LOG.error("Cannot save config file {}", config.file, e);
                    }
                    // a newer change has scheduled its own task, which stays pending
                    if (config.task == this) {
                        config.task = null;
                    }
                }
            };
            config.timer.schedule(config.task, 500);
        });
    }

    /**
     * Save to file.
     * 
     * @param config
     * @throws Exception
     */
    public void xsave(final T config) throws Exception {
        // Locks on this instance's File object, so the timer thread's autosave and a direct call
        // on the same instance never write at the same time.
        synchronized (file) {
            try {
                LOG.info("XSave {}", file);

                XStreamHelper.xsave(file, config);
            } catch (Exception e) {
                LOG.error("Cannot save config file {}", file, e);
                // Rethrown after logging so direct callers see the failure; the private xload and
                // the timer task catch it themselves.
                throw e;
            }
        }
    }

    @Override
    public String toString() {
        return "Using config-file at " + file.getAbsolutePath();
    }

    public static void waitFinished() {
        // Returns at once when no task is pending; because a task clears its field only after its
        // save, this also waits for a save that is in progress.
        while (hasRunningInstances()) {
            Tool.sleep(10);
        }
    }

    private static boolean hasRunningInstances() {
        // any instance with a pending autosave task
        for (XStreamConfigFile config : RUNNING_INSTANCES) {
            if (config.task != null) {
                return true;
            }
        }
        return false;
    }

    public File getFile() {
        return file;
    }

    public static enum SaveType {
        Usr, App
    }
}
