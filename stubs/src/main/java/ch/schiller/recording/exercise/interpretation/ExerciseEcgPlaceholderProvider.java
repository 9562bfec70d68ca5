package ch.schiller.recording.exercise.interpretation;

import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ui.interpretationeditor.textblock.IPlaceholder;
import ch.schiller.ui.interpretationeditor.textblock.IPlaceholderProvider;
import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;
import ch.schiller.ui.interpretationeditor.textblock.factory.PlaceholderTextBlockFactory;

import java.util.Arrays;
import java.util.Collection;

// Replacement for the missing library type ch.schiller.recording.exercise.interpretation.ExerciseEcgPlaceholderProvider,
// written from its callers: the placeholders exercise ECG templates can use; ExercisePlaceholderSupport fills them in.
public class ExerciseEcgPlaceholderProvider implements IPlaceholderProvider
{
    private final PlaceholderTextBlockFactory factory = new PlaceholderTextBlockFactory();

    @Override
    public ERecordingType getRecordingType()
    {
        return ERecordingType.ExerciseECG;
    }

    @Override
    public Collection<? extends IPlaceholder> getPlaceholders()
    {
        return Arrays.asList(EExercisePlaceholder.values());
    }

    @Override
    public ITextBlock createTextBlock(IPlaceholder placeholder)
    {
        return factory.create(placeholder);
    }

    /** The placeholders of exercise recordings; the key is the name. */
    public enum EExercisePlaceholder implements IPlaceholder
    {
        lastname, firstname, patientid, dateofbirth, recordingdate, recordingtime, height, weight, duration, maxhr, maxload;

        @Override
        public String getKey()
        {
            return name();
        }
    }
}
