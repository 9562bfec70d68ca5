package ch.schiller.ecg.fileformat.spi;

// Stand-in for the missing library type ch.schiller.ecg.fileformat.spi.IRecordingFileLoader, written from its callers.
public interface IRecordingFileLoader {
}
