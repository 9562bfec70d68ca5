package ch.schiller.ui.interpretationeditor;

import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.TextBlockDocument;

// Replacement for the missing library type ch.schiller.ui.interpretationeditor.InterpretationTemplate, written from its
// callers. A named interpretation text for one recording type; its text may hold placeholders.
public class InterpretationTemplate
{
    private final ERecordingType recordingType;
    private final TextBlockDocument textBlockDocument;
    private String text;

    public InterpretationTemplate(ERecordingType recordingType, String text, TextBlockDocument textBlockDocument)
    {
        this.recordingType = recordingType;
        this.text = text;
        this.textBlockDocument = textBlockDocument;
    }

    public ERecordingType getRecordingType()
    {
        return recordingType;
    }

    /**
     * @return the name of the template
     */
    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public TextBlockDocument getTextBlockDocument()
    {
        return textBlockDocument;
    }

    @Override
    public String toString()
    {
        return text;
    }
}
