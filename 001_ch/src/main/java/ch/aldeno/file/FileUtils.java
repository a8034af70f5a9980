package ch.aldeno.file;

import ch.aldeno.task.Job;
import ch.aldeno.task.JobExecutor;
import ch.aldeno.util.ParseUtils;
import ch.aldeno.util.Tool;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Date;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FileUtils {

    private static final Logger LOG = LoggerFactory.getLogger(FileUtils.class);

    public static final String PREFERENCE_KEY = "filechooser.path";
    /**
     * The buffer size used when creating jar archives.
     * In bytes.
     */
    public static int BUFFER_SIZE = 10_240;

    private static File replaceExtension(File ext) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    private FileUtils() {
    }

    /**
     * Changes the File's extension and returns a new file.
     *
     * @param file      base file
     * @param extension new extension
     * @return the new file
     */
    public static File changeExtension(File file, String extension) {
        String filename = fileNameWithoutExtension(file.getName()) + "." + extension;
        // A file without a parent path yields a file without a parent path; the new name alone is
        // used.
        return new File(file.getParentFile(), filename);
    }

    /**
     * Changes the File's extension and returns a new unique file.
     *
     * @param file      base file
     * @param extension new extension
     * <p>
     * @return the new file
     */
    public static File changeExtensionAndCreateUnique(File file, String extension) throws IOException {
        String filename = fileNameWithoutExtension(file.getName());
        return createUniqueFile(file.getParentFile(), filename, extension);
    }

    /**
     * Changes the File's extension and returns a new unique file.
     *
     * @param file      base file
     * @param extension new extension
     * <p>
     * @return the new file
     */
    public static File changeExtensionAndCreateUniqueShort(File file, String extension) throws IOException {
        String filename = fileNameWithoutExtension(file.getName());
        return createUniqueFileShort(file.getParentFile(), filename, extension);
    }

    /**
     * Changes the File's extension and returns a new unique file.
     *
     * @param file      base file
     * @param prefix    prefix to be added to the file
     * @param extension new extension
     * <p>
     * @return the new file
     */
    public static File changeExtensionAndCreateUnique(File file, String prefix, String extension) throws IOException {
        String filename = fileNameWithoutExtension(file.getName());
        // Example: file "data.csv", prefix "old" and extension "bak" give
        // old-data-YYYY-MM-DD-001.bak.
        return createUniqueFile(file.getParentFile(), prefix + "-" + filename, extension);
    }

    /**
     * Strips the extension from the filename of the file. Does nothing if the file
     * doesn't have an extension (no dot '.' in filename).
     *
     * @see #extractNameWithoutExtension(String)
     */
    public static String fileNameWithoutExtension(String filename) {
        return extractNameWithoutExtension(filename);
    }

    /**
     * Returns the extension of the filename. Doesn't include the dot '.' itself. Is
     * "" if the filename has no extension.
     */
    public static String extractExtension(String filename) {
        // Only the part after the last dot counts: "a.tar.gz" gives "gz", and ".profile" gives
        // "profile".
        int idx = filename.lastIndexOf(".");
        String ext = "";
        if (idx != -1) {
            ext = filename.substring(idx + 1);
        }
        return ext;
    }

    /**
     * Strips the extension of the filename. Does nothing if the filename has no
     * extension. The dot '.' is also stripped from the returned filename.
     */
    public static String extractNameWithoutExtension(String filename) {
        int idx = filename.lastIndexOf(".");
        if (idx != -1) {
            return filename.substring(0, idx);
        }
        return filename;
    }

    /**
     * If the file has already the given extension, the file is returned unmodified.
     * If the file has a different extension or no extension , a new file is returned
     * with the same name except the extension, which is replaced. If the file is
     * null or the extension empty, the file is returned unmodified.
     *
     * @param file the file
     * @param ext  the extension
     */
    public static File replaceExtension(File file, String ext) {
        if (file == null) {
            return null;
        }
        if (Tool.isBlank(ext)) {
            return file;
        }
        // The check is case-sensitive, so "a.PDF" with ext "pdf" becomes "a.pdf".
        if (file.getName().endsWith("." + ext)) {
            return file;
        }
        File basedir = file.getParentFile();
        // Only the last extension is replaced: "archive.tar.gz" with "zip" gives
        // "archive.tar.zip".
        String name = fileNameWithoutExtension(file.getName()) + "." + ext;
        return new File(basedir, name);
    }

    /**
     * Creates a file in a subdirectory with a modified extension (name remains the same).
     * A sub-directory with the given name is created if it doesn't already exists.
     *
     * @param file   the file
     * @param ext    the new extension
     * @param subdir the name of a subdirectory
     * @throws IOException
     * @see FileUtils#replaceExtension(File, String)
     */
    public static File replaceExtensionInSubDir(File file, String ext, String subdir) throws IOException {
        // The subdir is resolved against the file's own directory. Only that directory is created,
        // not the file.
        File replaced = new File(new File(file.getParentFile(), subdir), file.getName());
        replaced = replaceExtension(replaced, ext);
        if (!replaced.getParentFile().exists()) {
            replaced.getParentFile().mkdirs();
        }
        return replaced;
    }

    /**
     * Creates a file in the given directory with a new random UUID as filename and the specified extension.
     *
     * @param directory The directory in which the unique file is to be created
     * @param ext       The extension of the filename
     *
     * @return The new file
     *
     * @throws IOException if no unique file can be created
     */
    public static File createUUIDFile(File directory, String ext) throws IOException {
        int counter = 0;
        // Up to 999 random names are tried before giving up.
        while (counter < 999) {
            counter++;
            String uuid = UUID.randomUUID().toString();
            String filename = String.format("%s.%s", uuid, ext);
            File f = new File(directory, filename);
            if (!f.exists()) {
                LOG.info("Trying to create unique file {}", f);
                directory.mkdirs();
                if (f.createNewFile()) {
                    return f;
                }
            }
        }
        throw new IOException("Cannot create unique filename. Check files in directory " + directory);
    }

    /**
     * Creates a file in the given directory with the given name and the given extension. The file has the format
     * <filename>-YYYY-MM-DD-XXX.<extension> if the directory does not yet contain such a file.
     *
     * @param directory The directory in which the unique file is to be created
     * @param name      The name of the file
     * @param ext       The extension of the filename
     *
     * @return The new file
     */
    public static File createUniqueFile(File directory, String name, String ext) throws IOException {
        return createUniqueFile(directory, name, ext, false);
    }

    /**
     * Creates a file in the given directory with the given name and the given extension. The file has the format
     * <filename>-YYYY-MM-DD-XXX.<extension> if the directory does not yet contain such a file.
     *
     * @param directory    The directory in which the unique file is to be created
     * @param name         The name of the file
     * @param ext          The extension of the filename
     * @param supressLogging if true, not logging is done
     *
     * @return The new file
     *
     * @throws IOException if no unique file can be created
     */
    public static File createUniqueFile(File directory, String name, String ext, boolean supressLogging) throws IOException {
        // The date is taken once, so all candidates carry the same day even if the loop runs past
        // midnight.
        Date date = new Date();
        int counter = 1;
        while (counter < 99999) {
            // Example: name "report" and ext "csv" give report-YYYY-MM-DD-001.csv, then -002 and
            // so on up to 99998; padding is to three digits only.
            String filename = String.format("%1$s-%2$tF-%3$03d.%4$s", name, date, counter++, ext);
            File f = new File(directory, filename);
            if (!f.exists()) {
                if (!supressLogging) {
                    LOG.info("Trying to create unique file {}", f);
                }
                // Creates missing parent directories before each attempt. The result is not
                // checked; a failure shows up as an IOException from createNewFile.
                directory.mkdirs();
                // createNewFile is atomic and returns false when another process created the same
                // name after the exists() check; the loop then moves on to the next number.
                if (f.createNewFile()) {
                    return f;
                }
            }
        }
        throw new IOException("Cannot create unique filename. Check files in directory " + directory);
    }

    /**
     * Creates a unique directory in the given directory with the given name. The directory has the format
     * <filename>-YYYY-MM-DD-XXX if the directory does not yet contain such a file.
     *
     * @param directory The directory in which the unique directory is to be created
     * @param name      The base name of the new directory
     *
     * @return The new directory
     *
     * @throws IOException if no unique file can be created
     */
    public static File createUniqueDirectory(File directory, String name) throws IOException {
        Date date = new Date();
        int counter = 1;
        while (counter < 99999) {
            String dirname = String.format("%1$s-%2$tF-%3$03d", name, date, counter++);
            File f = new File(directory, dirname);
            if (!f.exists()) {
                LOG.info("Trying to create unique file {}", f);
                // mkdirs returns false if the directory appeared in the meantime, so the next
                // number is tried; it also creates missing parents.
                if (f.mkdirs()) {
                    return f;
                }
            }
        }
        throw new IOException("Cannot create unique filename. Check files in directory " + directory);
    }

    /**
     * Creates a file in the given directory with the given name and the given extension. The file has the format
     * <filename>-XXX.<extension> if the directory does not yet contain such a file.
     *
     * @param directory The directory in which the unique file is to be created
     * @param name      The name of the file
     * @param ext       The extension of the filename
     *
     * @return The new file
     *
     * @throws IOException if no unique file can be created
     */
    public static File createUniqueFileShort(File directory, String name, String ext) throws IOException {
        int counter = 1;
        while (counter < 99999) {
            String filename = String.format("%1$s-%2$03d.%3$s", name, counter++, ext);
            File f = new File(directory, filename);
            if (!f.exists()) {
                LOG.info("Trying to create unique file {}", f);
                directory.mkdirs();
                if (f.createNewFile()) {
                    return f;
                }
            }
        }
        throw new IOException("Cannot create unique filename. Check files in directory " + directory);
    }

    /**
     * Creates a file with a revision number in the given directory with the given name and the given extension.
     * The filename has the format <filename>-001.<extension> or <filename>-R1.<extension> if the directory does
     * not yet contain such a file.
     *
     * @param directory The directory in which the file is to be created. The directory must exist.
     * @param name The name of the file
     * @param ext The extension of the filename
     * @param revisions set to true to mark the revision with R<nr>
     *
     * @return The new file. The returned file may exists! It is up to the caller to check this and avoid overwriting.
     */
    public static File createFileWithRevision(File directory, String name, String ext, boolean revisions) throws IOException {
        int lastRevision = 0;
        final String fileHead = revisions ? name + "-R" : name + "-";
        final String fileTail = "." + ext;
        // With revisions false the head is name + "-", so files like "Numbers-001.pdf" match; the
        // text between head and tail is taken as the revision number.
        FilenameFilter filter = (dir, fileName) -> fileName.startsWith(fileHead) && fileName.endsWith(fileTail);
        String[] names = directory.list(filter);
        if (names != null) {
            for (String n : names) {
                String rev = n.substring(fileHead.length(), n.length() - fileTail.length());
                // Starting from 0 and taking the maximum means unparsable or negative parts never
                // lower the result; an empty or unlistable directory gives revision 1.
                lastRevision = Math.max(lastRevision, ParseUtils.parseInt(rev, 0));
            }
        }
        if (revisions) {
            // Example: "Revisions-R3.pdf" present gives "Revisions-R4.pdf", with no padding.
            String filename = String.format("%1$s-R%2$d.%3$s", name, lastRevision + 1, ext);
            return new File(directory, filename);
        }
        // Example: existing "Numbers-001.pdf" and "Numbers-007.pdf" give "Numbers-008.pdf". %03d
        // pads to three digits but does not limit them, so 999 is followed by 1000. The file is
        // only named, not created.
        String filename = String.format("%1$s-%2$03d.%3$s", name, lastRevision + 1, ext);
        return new File(directory, filename);
    }

    /**
     * Scans every file ending in "." + ext, whatever its base name, and returns the highest number
     * after the last "-R"; e.g. "Offer-R12.odt" gives 12. Files without "-R" are ignored, and 0 is
     * returned when nothing matches or the directory cannot be listed.
     */
    public static int extractLastRevision(File directory, String ext) {
        int lastRevision = 0;
        final String tail = "." + ext;
        FilenameFilter filter = (dir, fileName) -> fileName.endsWith(tail);
        File[] files = directory.listFiles(filter);
        if(files != null) {
            for(File f : files) {
                String name = f.getName();
                name = name.substring(0, name.length()-tail.length());
                int idx = name.lastIndexOf("-R");
                if(idx != -1) {
                    String rev = name.substring(idx+2);
                    lastRevision = Math.max(lastRevision, ParseUtils.parseInt(rev, 0));
                }
            }
        }
        return lastRevision;
    }

    /**
     * Creates a file with a revision number for the given file. The new file has the same format as the given file
     * with a revision number attached.
     *
     * @param masterFile The file on which the revised file is to be based on.
     *
     * @return The new file. The returned file may exists! It is up to the caller to check this and avoid overwriting.
     */
    public static File createFileWithRevision(File masterFile) throws IOException {
        int lastRevision = 0;
        // masterFile must have a parent path, since the directory is listed to find existing
        // revisions.
        File directory = masterFile.getParentFile();
        String name = extractNameWithoutExtension(masterFile.getName());
        String ext = extractExtension(masterFile.getName());
        final String fileHead = name + "-";
        final String fileTail = "." + ext;
        FilenameFilter filter = (dir, fileName) -> fileName.startsWith(fileHead) && fileName.endsWith(fileTail);
        String[] names = directory.list(filter);
        //If there are already revisions, find the greatest
        if (names != null) {
            for (String n : names) {
                String rev = n.substring(fileHead.length(), n.length() - fileTail.length());
                lastRevision = Math.max(lastRevision, ParseUtils.parseInt(rev, 0));
            }
        }
        // Example: master "Plan.pdf" with "Plan-002.pdf" already present gives "Plan-003.pdf". The
        // split uses the last dot, so "a.b.pdf" is treated as name "a.b".
        String filename = String.format("%1$s-%2$03d.%3$s", name, lastRevision + 1, ext);
        return new File(directory, filename);
    }

    /**
     * Creates a file with a revision number in a subdirectory. A sub-directory with the given name is created
     * if it doesn't already exists.
     *
     * @param file The file on which the revised file is to be based on.
     *
     * @return The new file. The returned file may exists! It is up to the caller to check this and avoid overwriting.
     */
    public static File createFileWithRevisionInSubDir(File file, String subdir) throws IOException {
        File fileWithRev = new File(new File(file.getParentFile(), subdir), file.getName());
        // The revision is computed against the subdirectory before it is created; a missing
        // subdirectory cannot be listed, so the first file there gets 001.
        fileWithRev = createFileWithRevision(fileWithRev);
        // Only the directory is created; the returned file itself is not.
        if (!fileWithRev.getParentFile().exists()) {
            fileWithRev.getParentFile().mkdirs();
        }
        return fileWithRev;
    }

    /**
     * Creates a file in the given directory with the given name and the given extension. The file has the format
     * <filename>-YYYY-MM-DD-HH-MM-SS-SSS.<extension>.
     *
     * @param directory The directory in which the unique file is to be created
     * @param name      The name of the file
     * @param ext       The extension of the filename
     *
     * @return The new file
     *
     * @throws IOException if no unique file can be created
     */
    public static File createTimedFile(File directory, String name, String ext) throws IOException {
        // Millisecond resolution; each failed try waits 20 ms so the next name carries a later
        // timestamp, giving up after 100 tries (about two seconds).
        for (int i = 0; i < 100; i++) {
            String filename = String.format("%1$s-%2$tY-%2$tm-%2$td-%2$tH-%2$tM-%2$tS-%2$tL.%3$s", name, System.currentTimeMillis(), ext);
            File f = new File(directory, filename);
            if (!f.exists()) {
                LOG.info("Trying to create timed file {}", f);
                directory.mkdirs();
                if (f.createNewFile()) {
                    return f;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IOException("Cannot create timed filename");
            }
        }
        throw new IOException("Cannot create timed filename. Check files in directory " + directory);
    }

    /**
     * Creates a file in the given directory with the given name and the given extension. The file has the format
     * <filename>-YYYY-MM-DD-HH-MM-SS.<extension>.
     *
     * @param directory The directory in which the unique file is to be created
     * @param name      The name of the file
     * @param ext       The extension of the filename
     *
     * @return The new file
     *
     * @throws IOException if no unique file can be created
     */
    public static File createTimedFileShort(File directory, String name, String ext) throws IOException {
        return createTimedFileShort(directory, name, ext, false);
    }

    /**
     * Creates a file in the given directory with the given name and the given extension. The file has the format
     * <filename>-YYYY-MM-DD-HH-MM-SS.<extension>.
     *
     * @param directory The directory in which the unique file is to be created
     * @param name      The name of the file
     * @param ext       The extension of the filename
     * @param dateFirst if true, the date is embedded at the front of the name, otherwise in the back
     *
     * @return The new file
     *
     * @throws IOException if no unique file can be created
     */
    public static File createTimedFileShort(File directory, String name, String ext, boolean dateFirst) throws IOException {
        // Names have one-second resolution. With 100 tries 20 ms apart the loop spans about two
        // seconds, so a taken name is retried until the clock reaches the next second.
        for (int i = 0; i < 100; i++) {
            String filename = dateFirst
                ? String.format("%2$tY-%2$tm-%2$td-%1$s-%2$tH-%2$tM-%2$tS.%3$s", name, System.currentTimeMillis(), ext)
                : String.format("%1$s-%2$tY-%2$tm-%2$td-%2$tH-%2$tM-%2$tS.%3$s", name, System.currentTimeMillis(), ext);
            File f = new File(directory, filename);
            if (!f.exists()) {
                LOG.info("Trying to create timed file {}", f);
                directory.mkdirs();
                if (f.createNewFile()) {
                    return f;
                }
            }
            // An interrupt during the wait ends the search with an IOException instead of another
            // try.
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IOException("Cannot create timed filename");
            }
        }
        throw new IOException("Cannot create timed filename. Check files in directory " + directory);
    }

    /**
     * Creates a file in the given directory with the given name and the given extension. The file has the format
     * <filename>-YYYY-MM-DD.<extension>. If a file with such a name already exists,
     * an additional entry is appended like with {@link #createTimedFileShort(java.io.File, java.lang.String, java.lang.String) }.
     *
     * @param directory The directory in which the unique file is to be created
     * @param name      The name of the file
     * @param ext       The extension of the filename
     * @param dateFirst if true, the date is embedded at the front of the name, otherwise in the back
     *
     * @return The new file
     *
     * @throws IOException if no unique file can be created
     */
    public static File createDatedFileShort(File directory, String name, String ext, boolean dateFirst) throws IOException {
        // The date-only name is tried first. If it is taken, the method falls back to a name with
        // the time of day, which retries for about two seconds.
        String filename = dateFirst
            ? String.format("%2$tY-%2$tm-%2$td-%1$s.%3$s", name, System.currentTimeMillis(), ext)
            : String.format("%1$s-%2$tY-%2$tm-%2$td.%3$s", name, System.currentTimeMillis(), ext);
        File f = new File(directory, filename);
        if (!f.exists()) {
            LOG.info("Trying to create timed file {}", f);
            directory.mkdirs();
            if (f.createNewFile()) {
                return f;
            }
        }
        return createTimedFileShort(directory, name, ext, dateFirst);
    }

    /**
     * Creates a unique File in the reports directory with the given name and the given extension. The filename has
     * the format <filename>-YYYY-MM-DD-XXX.<extension> if the directory does not yet contain such a file.
     */
    public static File createUniqueReportFile(String name, String ext) throws IOException {
        return createUniqueFile(DirUtils.reportDir(), name, ext);
    }

    /**
     * Copies the contents of the input stream to the output stream using
     * streaming channels. The channels are closed afterwards.
     */
    public static void copyFile(FileInputStream is, FileOutputStream os) throws IOException {
        LOG.info("Copying file from {} to {} using channels", is, os);
        FileChannel iChannel = null;
        FileChannel oChannel = null;
        try {
            iChannel = is.getChannel();
            oChannel = os.getChannel();
            // transferTo starts at position 0 of the channel, not at the stream's current
            // position, and copies iChannel.size() bytes. A call may move fewer, so it repeats
            // until all are copied or the source has no more.
            long size = iChannel.size();
            long done = 0;
            long moved;
            while (done < size && (moved = iChannel.transferTo(done, size - done, oChannel)) > 0) {
                done += moved;
            }
        } finally {
            // Closing a channel obtained from a stream also closes that stream, so both streams
            // are closed on return.
            if (iChannel != null) {
                iChannel.close();
            }
            if (oChannel != null) {
                oChannel.close();
            }
        }
    }

    /**
     * Copies the contents of the input stream to the output stream using
     * streaming channels, if both are of type FileInputStream and FileOutputStream.
     * Otherwise the contents are just streamed using byte buffers.
     * <p>
     * Both streams are closed after the copy process
     */
    public static void copyFile(InputStream is, OutputStream os) throws IOException {
        if (is instanceof FileInputStream && os instanceof FileOutputStream) {
            copyFile((FileInputStream) is, (FileOutputStream) os);
        } else {
            LOG.info("Copying file from {} to {} using channels", is, os);
            byte[] buf = new byte[1024];
            try {
                int len;
                // The loop ends on -1 (end of stream) and also on a read of 0 bytes.
                while ((len = is.read(buf)) > 0) {
                    os.write(buf, 0, len);
                }
            } finally {
                // Both streams are closed here even when the copy fails; callers must not use them
                // afterwards.
                is.close();
                os.close();
            }
        }
    }

    /**
     * Copies the contents of the input stream to the output stream.
     * Also closes the streams!
     *
     * @param is         Input stream
     * @param outputFile destination file
     *
     * @throws IOException if error occurs
     */
    public static void copyFile(FileInputStream is, File outputFile) throws IOException {
        // outputFile must have a parent path; a bare file name has no parent and fails here.
        if (!outputFile.getParentFile().exists()) {
            LOG.info("Creating directories for {}", outputFile);
            outputFile.getParentFile().mkdirs();
        }
        // FileOutputStream truncates an existing destination file.
        FileOutputStream os = openOutput(is, outputFile);
        copyFile(is, os);
    }

    /**
     * Copies the contents of the input stream to the output stream.
     * Also closes the streams!
     *
     * @param is         Input stream
     * @param outputFile destination file
     *
     * @throws IOException if error occurs
     */
    public static void copyFile(InputStream is, File outputFile) throws IOException {
        if (!outputFile.getParentFile().exists()) {
            LOG.info("Creating directories for {}", outputFile);
            outputFile.getParentFile().mkdirs();
        }
        FileOutputStream os = openOutput(is, outputFile);
        copyFile(is, os);
    }

    /**
     * Opens the output file for a copy; when that fails, the input stream handed over is closed too.
     */
    private static FileOutputStream openOutput(InputStream is, File outputFile) throws IOException {
        try {
            return new FileOutputStream(outputFile);
        } catch (IOException e) {
            is.close();
            throw e;
        }
    }

    /**
     * Copies the input file to the destination file using a FileInputStream.
     *
     * @throws IOException if error occurs
     */
    public static void copyFile(File inputFile, File outputFile) throws IOException {
        FileInputStream is = new FileInputStream(inputFile);
        copyFile(is, outputFile);
    }

    /**
     * Copies the input file to the destination directory using a FileInputStream.
     *
     * @param inputFile   the input file to be copied
     * @param outputDir   the output directory
     *
     * @throws IOException if error occurs
     */
    public static void copyFileToDirectory(File inputFile, File outputDir) throws IOException {
        // The input is opened first, so a missing source fails before any directory is created.
        FileInputStream is = new FileInputStream(inputFile);
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        FileOutputStream os = openOutput(is, new File(outputDir, inputFile.getName()));
        copyFile(is, os);
    }

    /**
     * Copies the files in the directory to the destination directory.
     * If the destination directory does not exist, a new one is created (with sub-dirs).
     * If an output file already exists it is replaced.
     *
     * @param inputDir       input directory
     * @param outputDir      output directory
     * @param extension      the extension of the files to be copied
     * @param includeSubDirs if true the sub-directories are included in the copy
     *
     * @throws IOException if error occurs
     */
    public static void copyFiles(File inputDir, File outputDir, String extension, boolean includeSubDirs) throws IOException {
        LOG.info("Copying directory: from {}{}*.{} to {}", inputDir, File.separator, extension, outputDir);
        outputDir.mkdirs();
        File[] files = inputDir.listFiles();
        int count = 0;
        for (int i = 0; files != null && i < files.length; i++) {
            File f = files[i];
            // Matching is a plain suffix test on the name, so the extension may be given with or
            // without the dot.
            if (f.isFile() && f.getName().endsWith(extension)) {
                count++;
                copyFile(f, new File(outputDir, f.getName()));
            } else if (f.isDirectory() && includeSubDirs) {
                // Subdirectories are recreated in the output even when they hold no matching file;
                // count covers only this level.
                copyFiles(f, new File(outputDir, f.getName()), extension, includeSubDirs);
            }
        }
        LOG.info("{} file(s) copied", count);
    }

    /**
     * Copies the files in the directory to the destination directory.
     * If the destination directory does not exist, a new one is created (with sub-dirs).
     * If an output file already exists it is replaced.
     *
     * @param inputDir  input directory
     * @param outputDir output directory
     *
     * @throws IOException if error occurs
     */
    public static void copyDir(File inputDir, File outputDir, String... exclDirs) throws IOException {
        LOG.info("Copying directory from {} to {}", inputDir, outputDir);
        outputDir.mkdirs();
        File[] files = inputDir.listFiles();
        int count = 0;
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isFile()) {
                count++;
                copyFile(files[i], new File(outputDir, files[i].getName()));
            } else if (files[i].isDirectory()) {
                boolean exclude = false;
                if (exclDirs != null) {
                    for (String dir : exclDirs) {
                        if (files[i].getName().equals(dir)) {
                            exclude = true;
                        }
                    }
                }
                if (!exclude) {
                    // Exclusions are compared by exact name against direct children of inputDir.
                    // The recursive call passes none, so they do not apply deeper.
                    copyDir(files[i], new File(outputDir, files[i].getName()));
                }
            }
        }
        LOG.info("{} file(s) copied", count);
    }

    /**
     * Recursively deletes a directory
     */
    public static boolean deleteDir(File dir) {
        // listFiles returns null for a plain file, so a file is deleted directly. The return value
        // reflects only the top-level delete.
        File[] allContents = dir.listFiles();
        if (allContents != null) {
            for (File file : allContents) {
                deleteDir(file);
            }
        }
        return dir.delete();
    }

    /**
     * Cleans out a directory.
     * Removes all the files and sub-directories in the directory but not
     * the directory itself.
     *
     * @param dir the directory to be cleaned
     */
    public static void cleanDir(File dir) throws IOException {
        LOG.info("Cleaning directory {}", dir);
        File[] files = dir.listFiles();
        int countFiles = 0;
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isFile()) {
                countFiles++;
                // The delete result is ignored; a file that cannot be deleted stays in place
                // without an error.
                files[i].delete();
            } else {
                // Recursion removes the contents first; the logged count covers only files at this
                // level.
                cleanDir(files[i]);
                // delete the directory, since it is empty
                files[i].delete();
            }
        }
        LOG.info("{} file(s) deleted", countFiles);
    }

    /**
     * If the file path contains the base directory path, the base directory path is stripped from the file.
     *
     * @param basedir the base directory
     * @param file    the file to be processed
     * @return a new file with a relative path to the base directory
     * @throws IOException if the canonical path cannot be obtained
     */
    public static File makeRelative(File basedir, File file) throws IOException {
        String b = basedir.getCanonicalPath();
        String f = file.getCanonicalPath();
        // Both paths are canonical, so "." and ".." and links are resolved before the prefix test.
        // The +1 skips the separator: basedir /data and file /data/x/y.txt give x/y.txt. A file
        // outside basedir, /data2/z.txt too, keeps its full canonical path.
        if (f.startsWith(b + File.separator)) {
            f = f.substring(b.length() + 1);
        }
        LOG.debug("Converting file {} with basedir {} to relative path {}", file, basedir, f);
        return new File(f);
    }

    /**
     * Creates a jar archive using the files given as an array.
     * If a file is a directory or is null it is ignored.
     *
     * @param archiveFile The output file, which will be a jar file as a result of this method
     * @param tobeJared   Files that shoud be included in the jar
     */
    protected void createJarArchive(File archiveFile, File[] tobeJared) throws IOException {
        // BUFFER_SIZE is read on each call, so changes to the public field affect later archives.
        byte[] buffer = new byte[BUFFER_SIZE];
        FileOutputStream stream = null;
        JarOutputStream out = null;
        try {
            stream = new FileOutputStream(archiveFile);
            // The manifest, empty here, is written as the first entry.
            out = new JarOutputStream(stream, new Manifest());

            for (int i = 0; i < tobeJared.length; i++) {
                if (tobeJared[i] == null || !tobeJared[i].exists() || tobeJared[i].isDirectory()) {
                    continue;
                }
                LOG.info("Adding to jar {}", tobeJared[i]);
                // Entries use the bare file name, so two inputs with the same name in different
                // directories make putNextEntry fail with a duplicate-entry ZipException.
                JarEntry jarAdd = new JarEntry(tobeJared[i].getName());
                jarAdd.setTime(tobeJared[i].lastModified());
                out.putNextEntry(jarAdd);
                FileInputStream in = null;
                try {
                    in = new FileInputStream(tobeJared[i]);
                    while (true) {
                        int nRead = in.read(buffer, 0, buffer.length);
                        if (nRead <= 0) {
                            break;
                        }
                        out.write(buffer, 0, nRead);
                    }
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
            }
        } finally {
            if (out != null) {
                out.close();
            }
            if (stream != null) {
                stream.close();
            }
        }
    }

    /**
     * Returns the given object as a byte array. The object must be serializable.
     */
    public static byte[] writeObject(Object obj) throws IOException {
        ObjectOutputStream oos = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            return baos.toByteArray();
        } finally {
            if (oos != null) {
                oos.close();
            }
        }
    }

    /**
     * Reads a  given object from a byte array. The object must be serializable.
     */
    public static <T> T readObject(byte[] buffer) throws IOException, ClassNotFoundException {
        ObjectInputStream ois = null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            ois = new ObjectInputStream(bais);
            Object obj = ois.readObject();
            // The cast is unchecked. A wrong type surfaces as a ClassCastException at the caller's
            // assignment, not here.
            return (T) obj;
        } finally {
            if (ois != null) {
                ois.close();
            }
        }
    }

    /**
     * @return true if the file exists and is a file or directory.
     */
    public static boolean isValid(File f) {
        return f != null && f.exists();
    }

    /**
     * @return true if the file exists and is a file.
     */
    public static boolean isValidFile(File f) {
        return f != null && f.exists() && f.isFile();
    }

    /**
     * @return true if the file exists and is a directory.
     */
    public static boolean isValidDirectory(File f) {
        return f != null && f.exists() && f.isDirectory();
    }

    public static InputStream createInputStream(File file) throws IOException {
        return new BufferedInputStream(new FileInputStream(file));
    }

    public static OutputStream createOutputStream(File file) throws IOException {
        return new BufferedOutputStream(new FileOutputStream(file));
    }

    public static DataInputStream createDataInputStream(File file) throws IOException {
        // Uses a 32 KiB buffer; closing the returned stream also closes the file stream.
        return new DataInputStream(new BufferedInputStream(new FileInputStream(file), 32_768));
    }

    public static DataInputStream createDataInputStream(InputStream is) throws IOException {
        return new DataInputStream(new BufferedInputStream(is, 32_768));
    }

    public static DataOutputStream createDataOutputStream(File file) throws IOException {
        return new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file), 32_768));
    }

    /**
     * Accepts null. An IOException on close is logged, not thrown.
     */
    public static void close(Closeable is) {
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
            LOG.error("Cannot close stream", e);
        }
    }

    /**
     * Returns a byte-count-string in a human readable format.
     *
     * @param bytes the byte-count
     * @param si    if true multiples of 1000 are used, otherwise 1024 (1k = 1024 bytes)
     *
     * @return the human readable bytes string like <i>4.3 kB</i>, <i>10.4 MiB</i> etc.
     */
    public static String toByteCountString(long bytes, boolean si) {
        int unit = si ? 1_000 : 1_024;
        // Values below one unit, including zero and negative counts, are printed as plain bytes,
        // e.g. "999 B" with si.
        if (bytes < unit) {
            return bytes + " B";
        }
        // exp is the power of the unit that fits, truncated toward zero; e.g. 1,536 bytes with si
        // false gives log(1536)/log(1024) ≈ 1.06, so exp is 1.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        // exp is at least 1 here because bytes >= unit, and at most 6 for any long, so the index
        // stays within the six prefix letters; binary units add "i", as in "Ki".
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        // For 1,536 bytes this gives "1.5 KiB" (binary) or "1.5 kB" (si); String.format uses the
        // default locale, so the decimal separator may be a comma.
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    public static void removeOldFilesInBackground(File backupDir, final String originalName, final String extension, int keepFileCount) {
        Job<Void> job = new Job<>("Remove Logs") {
            @Override
            public Void call() throws Exception {
                // Only names like originalName-YYYY-MM-DD-HH-MM-SS.extension count towards
                // keepFileCount, so the backups of database.xml are not those of data.xml.
                FilenameFilter filter = (File dir, String name) -> name != null && name.matches(
                    Pattern.quote(originalName) + "-\\d{4}(-\\d{2}){5}" + Pattern.quote("." + extension));
                DirUtils.reduceFileCount(backupDir, filter, keepFileCount);
                return null;
            }
        };
        // Runs on the JobExecutor; the method returns before any file is removed.
        JobExecutor.getInstance().submit(job);
    }

    public static void removeOldFilesInBackground(File dir) {
        Job<Void> job = new Job<>("Remove Old Files in " + dir.getName()) {
            @Override
            public Void call() throws Exception {
                File[] files = dir.listFiles();
                if (files != null) {
                    // 30 days is 2,592,000,000 ms. Only direct children are checked, and
                    // File.delete leaves non-empty directories in place.
                    final long ONE_MONTH = 30L * 24 * 60 * 60 * 1000;
                    final long old = System.currentTimeMillis() - ONE_MONTH;
                    for (File f : files) {
                        if (f.lastModified() < old) {
                            LOG.info("Deleting {}", f);
                            f.delete();
                        }
                    }
                }
                return null;
            }
        };
        JobExecutor.getInstance().submit(job);
    }

    /**
     * Backups the original file into a Backup directory of the parent directory,
     * and removes older backup files, keeping a maximum of keepFileCount files.
     *
     * @param originalFile  the original file to be backuped
     * @param keepFileCount number of files to keep in history
     *
     * @return the backupped file or null, if nothing was backuped
     *
     * @throws IOException if backup fails
     */
    public static File backup(File originalFile, int keepFileCount) throws IOException {
        // Missing files and directories are not backed up; null is returned for them.
        if (originalFile == null || !originalFile.exists() || !originalFile.isFile()) {
            return null;
        }
        File dir = new File(originalFile.getParentFile(), "Backup");
        // mkdir creates one level only, which is enough since the original's parent exists. It
        // returns false without effect when Backup already exists.
        dir.mkdir();
        String name = fileNameWithoutExtension(originalFile.getName());
        String ext = extractExtension(originalFile.getName());
        // Creates an empty file named like name-YYYY-MM-DD-HH-MM-SS.ext, which the copy then
        // overwrites.
        File backupFile = createTimedFileShort(dir, name, ext);
        copyFile(originalFile, backupFile);
        // Pruning starts after the copy and runs in the background, so the new backup is among the
        // files it counts; reduceFileCount leaves room for one more, hence the + 1.
        removeOldFilesInBackground(dir, name, ext, keepFileCount + 1);
        return backupFile;
    }

    private static void test(String p) {
        int r = extractLastRevision(new File(p), "odt");
        System.err.println(r);
    }

    public static void main(String[] args) throws IOException {
        File dir = new File("C:\\Users\\Someuser\\Documents");
        File f;
        for (int i = 0; i < 5; i++) {
            f = createFileWithRevision(dir, "Revisions", "pdf", true);
            f.createNewFile();
            System.err.println(f);
            f = createFileWithRevision(dir, "Numbers", "pdf", false);
            f.createNewFile();
            System.err.println(f);
        }
        System.err.println();

        test("\\\\192.168.1.1\\Share\\10-Order-Processing\\ClientCo\\completed\\2022\\2022-01-04-ADP55-DT2129-SIM1223");
        test("\\\\192.168.1.1\\Share\\10-Order-Processing\\ClientCo\\completed\\2022\\2022-04-19-HPS1-DT2215-SIM0419");
        test("\\\\192.168.1.1\\Share\\10-Order-Processing\\ClientCo\\completed\\2022\\2022-04-25-FTB1-DT2216-SIM0425");
        test("\\\\192.168.1.1\\Share\\10-Order-Processing\\ClientCo\\completed\\2022\\2022-04-27-HPS1DET-DT2217-SIM0427");
        test("\\\\192.168.1.1\\home\\Test\\Revisions");
        test("\\\\192.168.1.1");
        System.exit(0);
    }
}
