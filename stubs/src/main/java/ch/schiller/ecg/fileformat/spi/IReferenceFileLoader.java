package ch.schiller.ecg.fileformat.spi;

import ch.schiller.ecg.fileformat.spi.model.ReferenceData;

import java.io.IOException;
import java.nio.file.Path;

// Stand-in for the missing library type ch.schiller.ecg.fileformat.spi.IReferenceFileLoader, written
// from its callers: reads a reference file (the external analyser holding a recording).
public interface IReferenceFileLoader
{
    ReferenceData loadReferenceData(Path referenceFile) throws IOException;
}
