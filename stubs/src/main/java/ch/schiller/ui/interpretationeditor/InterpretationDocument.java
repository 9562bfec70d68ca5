package ch.schiller.ui.interpretationeditor;

import ch.schiller.ui.interpretationeditor.textblock.IPlaceholder;

// Replacement for the missing library type ch.schiller.ui.interpretationeditor.InterpretationDocument, written from its
// callers. The text of an interpretation while its placeholders are filled in.
public class InterpretationDocument
{
    private String text;

    public InterpretationDocument(String text)
    {
        this.text = text == null ? "" : text;
    }

    public String getText()
    {
        return text;
    }

    public boolean contains(IPlaceholder placeholder)
    {
        return text.contains(placeholder.getToken());
    }

    /**
     * Puts the value in place of every token of the placeholder.
     */
    public void replace(IPlaceholder placeholder, String value)
    {
        text = text.replace(placeholder.getToken(), value == null ? "" : value);
    }
}
