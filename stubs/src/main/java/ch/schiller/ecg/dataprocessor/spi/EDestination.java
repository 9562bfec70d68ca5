package ch.schiller.ecg.dataprocessor.spi;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.spi.EDestination, written from
// its callers: where a data pipe hands its results.
public enum EDestination
{
    VISUALISATION,
    STORAGE,
    PRINT
}
