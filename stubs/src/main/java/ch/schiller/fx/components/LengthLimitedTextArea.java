package ch.schiller.fx.components;

import javafx.scene.control.TextArea;
import javafx.scene.control.TextFormatter;

// Stand-in for the missing library type ch.schiller.fx.components.LengthLimitedTextArea, written from its callers:
// a text area that accepts at most maxLength characters.
public class LengthLimitedTextArea extends TextArea
{
    public LengthLimitedTextArea(int maxLength)
    {
        setTextFormatter(new TextFormatter<String>(change -> {
            final String newText = change.getControlNewText();
            return newText == null || newText.length() <= maxLength ? change : null;
        }));
    }
}
