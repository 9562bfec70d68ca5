package ch.schiller.semaft.init.programdata.helper;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Traverses the file tree and finds the biggest numeric directory name (version id).
 *
 */
public class PreviousVersionVisitor extends SimpleFileVisitor<Path> {

  private static final Logger LOG = LoggerFactory.getLogger(PreviousVersionVisitor.class);

  /**
   * Starts at 0, so the result stays 0 when no numeric directory name is found.
   */
  private long previousVersionId;

  public PreviousVersionVisitor() {

  }

  @Override
  public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs)
      throws IOException {
    if (isNumeric(dir.getFileName().toString())) {
      long versionId = Long.parseLong(dir.getFileName().toString());
      // Compares the parsed numbers rather than the names, so directories "3", "12" and "7" give
      // 12. An equal value leaves the result unchanged.
      if (versionId > previousVersionId) {
        previousVersionId = versionId;
      }
    }

    return FileVisitResult.CONTINUE;
  }

  @Override
  public FileVisitResult visitFileFailed(Path file, IOException ex) {
    // A directory that cannot be read is logged and skipped, and the walk goes on over the rest of
    // the tree.
    LOG.error("Migration program data failed", ex);
    return FileVisitResult.CONTINUE;
  }

  /**
   *
   *
   * @return The biggest version id found
   */
  public long getPreviousVersionId() {
    return previousVersionId;
  }

  /**
   *
   *
   * @param string
   *            String to check if it is numeric
   * @return True if given string is only formed by digits
   */
  private boolean isNumeric(String string) {
    for (int idx = 0; idx < string.length(); idx++) {
      if (!Character.isDigit(string.charAt(idx))) {
        return false;
      }
    }
    return true;
  }
}
