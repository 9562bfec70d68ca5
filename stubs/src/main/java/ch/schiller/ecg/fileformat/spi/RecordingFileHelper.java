package ch.schiller.ecg.fileformat.spi;

import ch.schiller.ecg.fileformat.sema.SemaFileLoader;
import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.ERecordingType;

// Stand-in for the missing library type ch.schiller.ecg.fileformat.spi.RecordingFileHelper, written
// from its callers: picks the loader for a file format and recording type.
public final class RecordingFileHelper
{
    private static final IRecordingFileLoader SEMA_LOADER = new SemaFileLoader();

    private RecordingFileHelper()
    {
    }

    /** The loader of the format; every recording type is kept in the SEMA3 format. */
    public static IRecordingFileLoader lookupFileLoader(final EFileFormat fileFormat, final ERecordingType recordingType)
    {
        if (fileFormat != null && "SEMA3".equals(fileFormat.name()))
        {
            return SEMA_LOADER;
        }
        throw new IllegalArgumentException("No recording file loader for format " + fileFormat + " and type " + recordingType);
    }
}
