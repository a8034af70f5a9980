/*
 * Resolves the application's per-user folders and creates them on demand, remembers user-chosen
 * folders in Java Preferences, and trims old files. roamingDir and localDir pick a base folder and
 * append .aldeno, moving or creating it first. The subfolder getters build on those two and create
 * their subfolder when it is missing, checking again on every call. The public STORE_APP_LOCAL
 * switch sends both bases, and so every subfolder, to the working directory instead.
 */
package ch.aldeno.file;

import ch.aldeno.util.Settings;
import ch.aldeno.util.Tool;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.prefs.Preferences;

import javax.swing.filechooser.FileSystemView;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DirUtils {

    private static final Logger log = LoggerFactory.getLogger(DirUtils.class);
    /**
     * roamingDir and localDir read this on every call, so changing it redirects later calls at
     * once. main flips it to print both layouts.
     */
    public static boolean STORE_APP_LOCAL = false;

    private DirUtils() {
    }

    public static Preferences preferences() {
        // The ch/aldeno node under the user root, where the local-config-dir override is read.
        return Preferences.userRoot().node("ch").node("aldeno");
    }

    /**
     * Runs only when .aldeno is missing. An older .icasim beside it is moved into its place. If
     * the move fails, an empty .aldeno is created and .icasim stays where it was.
     */
    private static void tryToCreateAldenoDir(String conf, File aldeno) {
        if (!aldeno.exists()) {
            File icasim = new File(conf, ".icasim");
            if (icasim.exists()) {
                log.info("Renaming existing {} to dir", icasim, aldeno);
                try {
                    Files.move(icasim.toPath(), aldeno.toPath());
                } catch (IOException e) {
                    log.error("Cannot rename {} to {}", icasim, aldeno, e);
                    log.info("Creating {}", aldeno);
                    aldeno.mkdirs();
                }
            } else {
                log.info("Creating {}", aldeno);
                aldeno.mkdirs();
            }
        }
    }

    public static File rootDir() {
        if (Tool.isWindows()) {
            for (File d : File.listRoots()) {
                // Takes the first root whose path starts with C, so C:\ wins over D:\. If none
                // matches, the first listed root is used.
                if (d.getPath().startsWith("C")) {
                    return d;
                }
            }
            return File.listRoots()[0];
        } else {
            return File.listRoots()[0];
        }
    }

    public static File appDir() {
        // The JVM's working directory, so the result depends on where the program was started.
        String current = System.getProperty("user.dir");
        return new File(current);
    }

    public static File roamingDir() {
        if (STORE_APP_LOCAL) {
            // In this mode no .aldeno folder is appended and nothing is created here.
            return appDir();
        }
        // A stored local-config-dir wins, with APPDATA as the default. If both are absent the
        // result is null, and the next two properties are tried in turn. For example, with neither
        // set and no netbeans.user, the folder becomes <user.home>/.aldeno.
        String conf = preferences().get("local-config-dir", System.getenv("APPDATA"));
        if (conf == null) {
            conf = System.getProperty("netbeans.user");
        }
        if (conf == null) {
            conf = System.getProperty("user.home");
        }
        File aldeno = new File(conf, ".aldeno");
        tryToCreateAldenoDir(conf, aldeno);
        return aldeno;
    }

    public static File localDir() {
        if (STORE_APP_LOCAL) {
            return appDir();
        }
        // The same lookup as roamingDir, but with LOCALAPPDATA as the default. Both methods read
        // the same preference key, so a stored value makes the roaming and local folders the same
        // folder.
        String conf = preferences().get("local-config-dir", System.getenv("LOCALAPPDATA"));
        if (conf == null) {
            conf = System.getProperty("netbeans.user");
        }
        if (conf == null) {
            conf = System.getProperty("user.home");
        }
        File aldeno = new File(conf, ".aldeno");
        tryToCreateAldenoDir(conf, aldeno);
        return aldeno;
    }

    public static File usrDataDir() {
        // The roaming base holds UserData and BackupData. The local base holds AppData, LogFiles,
        // TmpFiles and DocFiles.
        File dir = new File(roamingDir(), "UserData");
        if (!dir.exists()) {
            log.info("Creating {}", dir);
            dir.mkdirs();
        }
        return dir;
    }

    public static File usrBackupDir() {
        File dir = new File(roamingDir(), "BackupData");
        if (!dir.exists()) {
            log.info("Creating {}", dir);
            dir.mkdirs();
        }
        return dir;
    }

    public static File appDataDir() {
        File dir = new File(localDir(), "AppData");
        if (!dir.exists()) {
            log.info("Creating {}", dir);
            dir.mkdirs();
        }
        return dir;
    }

    public static File logDir() {
        File dir = new File(localDir(), "LogFiles");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File tmpDir() {
        File dir = new File(localDir(), "TmpFiles");
        if (!dir.exists()) {
            log.info("Creating {}", dir);
            dir.mkdirs();
        }
        return dir;
    }

    public static File reportDir() {
        File dir = new File(localDir(), "DocFiles");
        if (!dir.exists()) {
            log.info("Creating {}", dir);
            dir.mkdirs();
        }
        return dir;
    }

    @SneakyThrows
    public static File getUserDir() {
        File f = FileSystemView.getFileSystemView().getDefaultDirectory();
        if (Tool.isWindows()) {
            // On Windows this takes the parent of the default directory, one level above it.
            f = f.getParentFile();
        }
        return new File(f.getCanonicalPath());
    }

    @SneakyThrows
    public static File getDocumentDir() {
        File f = FileSystemView.getFileSystemView().getDefaultDirectory();
        return new File(f.getCanonicalPath());
    }

    public static File docDir() {
        return getDocumentDir();
    }

    @SneakyThrows
    public static File getDesktopDir() {
        File f = FileSystemView.getFileSystemView().getHomeDirectory();
        return new File(f.getCanonicalPath());
    }

    public static File defaultDir(String defaultDirKey, File defaultDir) {
        if (defaultDirKey == null || defaultDir == null) {
            return getDocumentDir();
        }
        // The stored path sits in the child node named after the key, under the Settings "path"
        // node, and is stored under that same key. If nothing is stored, the given defaultDir is
        // used: key "export" with default /home/u/out yields /home/u/out.
        String str = Settings.preference("path").node(defaultDirKey).get(defaultDirKey, defaultDir.toString());
        File dir = new File(str);
        if (!dir.exists()) {
            if (dir.mkdirs()) {
                log.info("Created {}", dir);
            } else {
                // If the folder neither exists nor can be created, the documents folder is
                // returned instead.
                dir = getDocumentDir();
            }
        }
        return dir;
    }

    public static void updateDir(String defaultDirKey, File defaultDir, File newDir) {
        if (defaultDirKey == null || newDir == null) {
            return;
        }
        Preferences prefs = Settings.preference("path").node(defaultDirKey);
        // Settings.mustPut decides whether newDir is stored. If it is not, the entry is removed,
        // so defaultDir falls back to its defaultDir argument next time.
        if (Settings.mustPut(String.class, newDir, defaultDir)) {
            prefs.put(defaultDirKey, newDir.toString());
        } else {
            prefs.remove(defaultDirKey);
        }
    }

    /**
     * Deletes the lowest-sorting matching names until count - 1 remain, leaving room for one new
     * file. With five files a to e and count 3, it deletes a, b and c. Names sort as plain
     * strings, so the oldest files go first only when the names sort by age. If dir.list returns
     * null, nothing is deleted.
     */
    public static void reduceFileCount(File dir, FilenameFilter filter, int count) {
        String[] files = dir.list(filter);
        if (files != null && files.length > count - 1) {
            Arrays.sort(files);
            for (int i = 0; i < files.length - (count - 1); i++) {
                log.info("Deleting {}", files[i]);
                new File(dir, files[i]).delete();
            }
        }
    }

    public static void main(String[] args) throws Exception {

        // Prints each folder in both modes. Resolving the folders also creates them.
        STORE_APP_LOCAL = true;
        System.out.println(roamingDir());
        System.out.println(localDir());
        System.out.println(usrDataDir());
        System.out.println(appDataDir());
        System.out.println(logDir());
        System.out.println(tmpDir());
        System.out.println(reportDir());

        System.out.println();
        
        STORE_APP_LOCAL = false;
        System.out.println(roamingDir());
        System.out.println(localDir());
        System.out.println(usrDataDir());
        System.out.println(appDataDir());
        System.out.println(logDir());
        System.out.println(tmpDir());
        System.out.println(reportDir());

        System.out.println();
        
        System.out.println(getUserDir());
        System.out.println(getDocumentDir());
        System.out.println(getDesktopDir());
        System.exit(0);
    }
}
