package ch.schiller.recording.sema2.util;

import java.io.File;
import java.io.FilenameFilter;

// Replacement for the missing library type ch.schiller.recording.sema2.util.Sema2ImportFilenameFilter, written from
// its callers: accepts the files of the Sema2 import folder that are complete: no hidden, temporary or partial files.
public class Sema2ImportFilenameFilter implements FilenameFilter
{
    @Override
    public boolean accept(File dir, String name)
    {
        final String lower = name.toLowerCase();
        return !name.startsWith(".") && !lower.endsWith(".tmp") && !lower.endsWith(".part") && !lower.endsWith(".pdf");
    }
}
