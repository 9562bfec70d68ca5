package ch.schiller.ecg.fileformat.spi;

// Stand-in for the missing library type ch.schiller.ecg.fileformat.spi.RecordingFileHelper, written from its callers.
public class RecordingFileHelper {
}
