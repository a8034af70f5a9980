/*
 * Walks the directory tree below a base directory as a cancellable job and collects structured
 * tags from C, header and assembler sources into a TagList. Some directories are skipped by name,
 * and isCancelled() is checked before each directory and file. Each line of a source file is
 * matched against the OPR, REQ, XMP and TST patterns in that order, and every match becomes a
 * TagData carrying its file and line number. call() clears the list first, so each run starts from
 * an empty result.
 */
package ch.aldeno.scanner;

import ch.aldeno.file.TextFileHelper;
import ch.aldeno.task.Job;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.regex.Matcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Code-Scanner to find some structured comments in source-files. find OPR, REQ, XMP and TST
 */
public class CodeScanner extends Job<Void> {

    private static final Logger log = LoggerFactory.getLogger(CodeScanner.class);

    private final TagList tags = new TagList();

    private final File basedir;

    public CodeScanner(File basedir) {
        super("Code-Scanner");
        this.basedir = basedir;
    }

    @Override
    public Void call() throws Exception {
        // Clearing first keeps repeated runs from stacking up results; with a null base directory
        // the list simply stays empty.
        this.tags.getList().clear();
        if (basedir != null) {
            Files.walkFileTree(basedir.toPath(), new Scanner());
            log.info("Code-scanner finished job in {}", basedir);
        }
        return null;
    }

    private void handle(TagType type, String line, File file, int number) {
        Matcher mat = type.getPattern().matcher(line);
        while (mat.find()) {
            String matched = mat.group();
            // The 8 characters after the 4-character prefix become the tag's key and the text
            // inside the brackets its id. For example, "TST:0001-ABC[perf]" (18 characters) gives
            // key "0001-ABC" and id "perf", while "REQ:0001-ABC[]" (14 characters) gives an empty
            // id. The pattern also allows matches shorter than 12 characters, and substring throws
            // on those.
            String id = matched.substring(4, 12);
            String attr = "";
            if (matched.length() > 14) {
                attr = matched.substring(13, matched.length() - 1);
            }
            TagData tag = new TagData(type, id, attr, file, number);
            log.info("Processing tag {}", tag);
            this.tags.add(tag);
        }
    }

    public class Scanner implements FileVisitor<Path> {

        @Override
        public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
            if (isCancelled())
                return FileVisitResult.TERMINATE;

            // Lower-cased, so the tests ignore case. Only the path below the base directory is
            // checked, so a base directory whose path holds "archiv" is still scanned.
            String path = basedir.toPath().relativize(dir).toString().toLowerCase();
            // These tests work on the lower-cased relative path: "#recycle" and ".git" skip only
            // when they end the path, while the other words skip any directory whose relative path
            // contains them anywhere.
            if (path.endsWith("#recycle"))
                return FileVisitResult.SKIP_SUBTREE;
            if (path.endsWith(".git"))
                return FileVisitResult.SKIP_SUBTREE;
            if (path.contains("image"))
                return FileVisitResult.SKIP_SUBTREE;
            if (path.contains("obsolet"))
                return FileVisitResult.SKIP_SUBTREE;
            if (path.contains("archiv"))
                return FileVisitResult.SKIP_SUBTREE;
            if (path.contains("xxx-"))
                return FileVisitResult.SKIP_SUBTREE;
            return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
            return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
            if (isCancelled())
                return FileVisitResult.TERMINATE;

            boolean processed = false;
            String name = file.getFileName().toString();
            // The extension test is case-sensitive, so a file named "MAIN.C" is logged as skipped.
            if (name.endsWith(".c") || name.endsWith(".h") || name.endsWith(".asm")) {
                parseFile(file);
                processed = true;
            }
            if (processed == false) {
                log.warn("Skipping " + file);
            }
            return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
            // Files that cannot be visited are logged, and the walk goes on instead of aborting.
            log.error("Cannot visit file {}", file, exc);
            return FileVisitResult.CONTINUE;
        }

    }

    public void parseFile(Path path) throws IOException {
        File file = path.toFile();
        int lineNumber = 0;
        try (BufferedReader r = TextFileHelper.createReader(file)) {
            // Line numbers start at 1 and count each line read; reading stops as soon as ready()
            // reports false.
            while (r.ready()) {
                lineNumber++;
                String line = r.readLine();
                handle(TagType.OPR, line, file, lineNumber);
                handle(TagType.REQ, line, file, lineNumber);
                handle(TagType.XMP, line, file, lineNumber);
                handle(TagType.TST, line, file, lineNumber);
            }
        }
    }

    public void println() {
        System.out.println("Result of " + basedir);
        // The tags are printed in discovery order, which follows the tree walk and then line
        // order.
        for (TagData d : this.tags.getList()) {
            System.out.println(d);
        }
    }

    public static void main(String[] args) throws Exception {
        File prj = new File("E:\\Data\\firmware\\ads");
        CodeScanner scanner = new CodeScanner(prj);
        scanner.call();
        scanner.println();
        System.exit(0);
    }

    /**
     * The live list is returned, so a caller's changes show up here and the next call() clears it.
     */
    public TagList getTags() {
        return tags;
    }

}
