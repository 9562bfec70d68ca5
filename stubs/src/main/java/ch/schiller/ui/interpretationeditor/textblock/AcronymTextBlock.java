package ch.schiller.ui.interpretationeditor.textblock;

import java.util.Objects;

// Replacement for the missing library type ch.schiller.ui.interpretationeditor.textblock.AcronymTextBlock, written
// from its callers. An interpretation statement of an acronym catalogue (domain and number) with its text.
public class AcronymTextBlock implements ITextBlock
{
    private final String domainId;
    private final int acronymId;
    private final String text;

    public AcronymTextBlock(String domainId, int acronymId, String text)
    {
        this.domainId = domainId;
        this.acronymId = acronymId;
        this.text = text;
    }

    public String getDomainId()
    {
        return domainId;
    }

    public int getAcronymId()
    {
        return acronymId;
    }

    @Override
    public String getText()
    {
        return text;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof AcronymTextBlock && ((AcronymTextBlock) o).acronymId == acronymId
                && Objects.equals(((AcronymTextBlock) o).domainId, domainId);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(domainId, acronymId);
    }
}
