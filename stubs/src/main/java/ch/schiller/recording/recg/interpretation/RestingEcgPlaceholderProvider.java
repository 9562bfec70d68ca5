package ch.schiller.recording.recg.interpretation;

import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ui.interpretationeditor.textblock.IPlaceholder;
import ch.schiller.ui.interpretationeditor.textblock.IPlaceholderProvider;
import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;

import java.util.Arrays;
import java.util.Collection;

// Replacement for the missing library type ch.schiller.recording.recg.interpretation.RestingEcgPlaceholderProvider, written from its callers:
// the placeholders the interpretation templates of a resting ECG can use; each is inserted as its token.
public class RestingEcgPlaceholderProvider implements IPlaceholderProvider
{
    @Override
    public ERecordingType getRecordingType()
    {
        return ERecordingType.RestingECG;
    }

    @Override
    public Collection<? extends IPlaceholder> getPlaceholders()
    {
        return Arrays.asList(RestingEcgPlaceholderSupport.EPlaceholder.values());
    }

    @Override
    public ITextBlock createTextBlock(IPlaceholder placeholder)
    {
        return placeholder::getToken;
    }
}
