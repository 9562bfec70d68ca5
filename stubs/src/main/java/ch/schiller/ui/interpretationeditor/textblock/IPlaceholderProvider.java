package ch.schiller.ui.interpretationeditor.textblock;

import ch.schiller.ecg.pdms.model.ERecordingType;

import java.util.Collection;

// Replacement for the missing library type ch.schiller.ui.interpretationeditor.textblock.IPlaceholderProvider, written
// from its callers. The placeholders the templates of one recording type can use.
public interface IPlaceholderProvider
{
    ERecordingType getRecordingType();

    Collection<? extends IPlaceholder> getPlaceholders();

    ITextBlock createTextBlock(IPlaceholder placeholder);
}
