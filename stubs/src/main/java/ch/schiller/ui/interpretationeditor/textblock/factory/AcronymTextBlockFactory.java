package ch.schiller.ui.interpretationeditor.textblock.factory;

import ch.schiller.ui.interpretationeditor.textblock.AcronymTextBlock;
import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;

// Replacement for the missing library type ch.schiller.ui.interpretationeditor.textblock.factory.AcronymTextBlockFactory,
// written from its callers. Makes the text block of a statement of an acronym catalogue.
public class AcronymTextBlockFactory
{
    public ITextBlock create(String domainId, int acronymId, String text)
    {
        return new AcronymTextBlock(domainId, acronymId, text);
    }
}
