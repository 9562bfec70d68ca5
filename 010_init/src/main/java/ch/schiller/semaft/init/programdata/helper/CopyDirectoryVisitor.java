/*
 * Recursively copies a directory tree when handed to Files.walkFileTree. Each directory it meets
 * is recreated under the target before its entries are visited, and each file is copied to the
 * same relative place.
 */
package ch.schiller.semaft.init.programdata.helper;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Copies a folder tree into an existing or new target folder; files already in the target are
 * replaced.
 */
public class CopyDirectoryVisitor extends SimpleFileVisitor<Path> {

    /**
     * Root of the tree being copied; every visited path is relativized against it.
     */
    private final Path source;
    /**
     * Folder that takes the place of source in the copy.
     */
    private final Path target;

    public CopyDirectoryVisitor(Path source, Path target) {
        this.source = source;
        this.target = target;
    }

    @Override
    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
        // Converting the relative path to a String before resolving also works when target lies on
        // another file system than source. createDirectories does nothing for a folder that
        // already exists.
        Files.createDirectories(target.resolve(source.relativize(dir).toString()));
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
        // REPLACE_EXISTING overwrites a file of the same name, and COPY_ATTRIBUTES carries over
        // attributes such as timestamps.
        Files.copy(file, target.resolve(source.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.COPY_ATTRIBUTES);
        return FileVisitResult.CONTINUE;
    }
}
