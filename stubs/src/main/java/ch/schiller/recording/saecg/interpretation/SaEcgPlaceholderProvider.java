package ch.schiller.recording.saecg.interpretation;

import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.recording.recg.interpretation.RestingEcgPlaceholderSupport;
import ch.schiller.ui.interpretationeditor.textblock.IPlaceholder;
import ch.schiller.ui.interpretationeditor.textblock.IPlaceholderProvider;
import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;

import java.util.Collection;

// Replacement for the missing library type ch.schiller.recording.saecg.interpretation.SaEcgPlaceholderProvider, written from its callers:
// the placeholders the interpretation templates of a signal-averaged ECG can use; each is inserted as its token.
public class SaEcgPlaceholderProvider implements IPlaceholderProvider
{
    @Override
    public ERecordingType getRecordingType()
    {
        return ERecordingType.SaECG;
    }

    @Override
    public Collection<? extends IPlaceholder> getPlaceholders()
    {
        return RestingEcgPlaceholderSupport.EPlaceholder.getRecordingPlaceholders();
    }

    @Override
    public ITextBlock createTextBlock(IPlaceholder placeholder)
    {
        return placeholder::getToken;
    }
}
