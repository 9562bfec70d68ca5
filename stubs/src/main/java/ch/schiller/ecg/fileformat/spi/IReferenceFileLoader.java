package ch.schiller.ecg.fileformat.spi;

// Stand-in for the missing library type ch.schiller.ecg.fileformat.spi.IReferenceFileLoader, written from its callers.
public interface IReferenceFileLoader {
}
