package ch.schiller.recording.exercise.interpretation;

import ch.schiller.ecg.pdms.model.ERecordingType;

// Replacement for the missing library type ch.schiller.recording.exercise.interpretation.ErgoSpirometryPlaceholderProvider,
// written from its callers: the placeholders of ergospirometry templates, those of the exercise ECG.
public class ErgoSpirometryPlaceholderProvider extends ExerciseEcgPlaceholderProvider
{
    @Override
    public ERecordingType getRecordingType()
    {
        return ERecordingType.ErgoSpirometry;
    }
}
