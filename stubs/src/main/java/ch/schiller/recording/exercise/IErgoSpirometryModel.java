package ch.schiller.recording.exercise;

import ch.schiller.ecg.fileformat.spi.model.ErgoSpirometryData;

// Replacement for the missing library type ch.schiller.recording.exercise.IErgoSpirometryModel, written from its callers:
// an exercise model filled from and written to ergospirometry data.
public interface IErgoSpirometryModel extends IExerciseEcgModel
{
    void fillModelWithErgoSpirometryData(ErgoSpirometryData recordingData);

    ErgoSpirometryData fillErgoSpirometryDataWithModel(ErgoSpirometryData recordingData);
}
