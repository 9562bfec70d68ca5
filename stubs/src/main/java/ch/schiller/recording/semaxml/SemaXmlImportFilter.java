package ch.schiller.recording.semaxml;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

// Replacement for the missing library type ch.schiller.recording.semaxml.SemaXmlImportFilter, written from its
// callers: accepts the XML files of the import folder.
public class SemaXmlImportFilter implements FilenameFilter
{
    @Override
    public boolean accept(File dir, String name)
    {
        return name.toLowerCase(Locale.ROOT).endsWith(".xml");
    }
}
