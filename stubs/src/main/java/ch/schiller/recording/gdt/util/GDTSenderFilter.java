package ch.schiller.recording.gdt.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

// Replacement for the missing library type ch.schiller.recording.gdt.util.GDTSenderFilter, written from its callers:
// accepts the GDT files sent by the EMR. GDT files are named receiver id, sender id, then an extension.
public class GDTSenderFilter implements FilenameFilter
{
    private final String senderId;

    public GDTSenderFilter(String senderId)
    {
        this.senderId = senderId == null ? "" : senderId.toUpperCase(Locale.ROOT);
    }

    @Override
    public boolean accept(File dir, String name)
    {
        final int dot = name.lastIndexOf('.');
        final String base = (dot < 0 ? name : name.substring(0, dot)).toUpperCase(Locale.ROOT);
        return !senderId.isEmpty() && base.endsWith(senderId);
    }
}
