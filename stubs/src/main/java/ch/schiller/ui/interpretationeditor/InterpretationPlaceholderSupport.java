package ch.schiller.ui.interpretationeditor;

// Replacement for the missing library type ch.schiller.ui.interpretationeditor.InterpretationPlaceholderSupport,
// written from its callers. A model that fills in the placeholders of an interpretation from its recording.
public interface InterpretationPlaceholderSupport
{
    void replacePlaceholders(InterpretationDocument document);
}
