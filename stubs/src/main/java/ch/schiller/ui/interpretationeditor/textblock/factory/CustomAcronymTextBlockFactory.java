package ch.schiller.ui.interpretationeditor.textblock.factory;

import ch.schiller.ui.interpretationeditor.textblock.AcronymTextBlock;
import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;

// Replacement for the missing library type ch.schiller.ui.interpretationeditor.textblock.factory.CustomAcronymTextBlockFactory,
// written from its callers. Makes the text block of a statement the users defined themselves (domain CUSTOM).
public class CustomAcronymTextBlockFactory
{
    public static final String CUSTOM_DOMAIN = "CUSTOM";

    public ITextBlock create(int acronymId, String text)
    {
        return new AcronymTextBlock(CUSTOM_DOMAIN, acronymId, text);
    }
}
