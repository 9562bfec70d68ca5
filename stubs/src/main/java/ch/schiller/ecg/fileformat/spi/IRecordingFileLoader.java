package ch.schiller.ecg.fileformat.spi;

import ch.schiller.ecg.fileformat.spi.model.RecordingData;

import java.io.IOException;
import java.net.URI;

// Stand-in for the missing library type ch.schiller.ecg.fileformat.spi.IRecordingFileLoader, written
// from its callers: reads the recording data of a recording file.
public interface IRecordingFileLoader
{
    /** Reads the file; fails when it holds no recording data of the expected type. */
    <T extends RecordingData> T loadFile(URI uri, Class<T> expectedType) throws IOException;
}
