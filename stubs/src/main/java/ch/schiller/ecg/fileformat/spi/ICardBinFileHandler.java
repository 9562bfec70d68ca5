package ch.schiller.ecg.fileformat.spi;

import ch.schiller.ecg.fileformat.spi.model.RecordingData;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

// Stand-in for the missing library type ch.schiller.ecg.fileformat.spi.ICardBinFileHandler, written
// from its callers: the recordings on a memory card image (.bin) of a defibrillator.
public interface ICardBinFileHandler
{
    /** The recordings on the card. */
    List<RecordingData> readCardBin(Path cardBin) throws IOException;

    /** Writes a card with the given recordings. */
    void writeCardBin(Path cardBin, List<? extends RecordingData> recordings) throws IOException;

    /** Empties the card: afterwards it holds no recordings. */
    void formatCardBin(Path cardBin) throws IOException;
}
