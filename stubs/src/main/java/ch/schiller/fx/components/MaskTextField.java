package ch.schiller.fx.components;

import java.util.Locale;

import javafx.scene.control.TextField;

// Stand-in for the missing library type ch.schiller.fx.components.MaskTextField, written from its callers:
// a text field laid out by an input mask. In the mask 'H' stands for a hexadecimal digit, every other character is
// a fixed separator. The text always has the length of the mask; positions not yet entered show the placeholder.
public class MaskTextField extends TextField
{
    private String inputMask;
    private char placeHolder = '_';
    private boolean formatting;

    public MaskTextField()
    {
        textProperty().addListener((o, ov, nv) -> format());
    }

    public void setInputMask(String inputMask)
    {
        this.inputMask = inputMask;
        format();
    }

    public void setPlaceHolder(char placeHolder)
    {
        this.placeHolder = placeHolder;
        format();
    }

    /** An edit (typing, pasting, deleting): the caret goes behind the digits before the edit and those entered. */
    @Override
    public void replaceText(int start, int end, String text)
    {
        // The control puts the caret after the change as if the mask had not formatted the text, so it is set here.
        final long digits = (getText(0, start) + text).chars().filter(c -> Character.digit(c, 16) >= 0).count();
        super.replaceText(start, end, text);
        int caret = 0;
        for (long slots = 0; slots < digits && caret < inputMask.length(); caret++)
        {
            slots += isSlot(inputMask.charAt(caret)) ? 1 : 0;
        }
        positionCaret(caret);
    }

    private static boolean isSlot(char maskChar)
    {
        return maskChar == 'H';
    }

    private void format()
    {
        if (formatting || inputMask == null)
        {
            return;
        }
        final String text = getText() == null ? "" : getText().toUpperCase(Locale.ROOT);
        // The entered characters: hexadecimal digits, the separators and placeholders are dropped.
        final StringBuilder entered = new StringBuilder();
        for (char c : text.toCharArray())
        {
            if (Character.digit(c, 16) >= 0)
            {
                entered.append(c);
            }
        }
        final StringBuilder formatted = new StringBuilder();
        int next = 0;
        int caret = -1;
        for (char maskChar : inputMask.toCharArray())
        {
            if (!isSlot(maskChar))
            {
                formatted.append(maskChar);
            }
            else if (next < entered.length())
            {
                formatted.append(entered.charAt(next++));
            }
            else
            {
                if (caret < 0)
                {
                    caret = formatted.length();
                }
                formatted.append(placeHolder);
            }
        }
        if (formatted.toString().equals(getText()))
        {
            return;
        }
        final int caretPosition = caret < 0 ? formatted.length() : caret;
        formatting = true;
        try
        {
            setText(formatted.toString());
        }
        finally
        {
            formatting = false;
        }
        positionCaret(caretPosition);
    }
}
