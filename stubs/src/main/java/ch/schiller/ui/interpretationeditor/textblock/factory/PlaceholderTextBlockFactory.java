package ch.schiller.ui.interpretationeditor.textblock.factory;

import ch.schiller.ui.interpretationeditor.textblock.IPlaceholder;
import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;

import java.util.Objects;

// Replacement for the missing library type ch.schiller.ui.interpretationeditor.textblock.factory.PlaceholderTextBlockFactory,
// written from its callers. Makes the text block that inserts a placeholder's token.
public class PlaceholderTextBlockFactory
{
    public ITextBlock create(IPlaceholder placeholder)
    {
        return new PlaceholderTextBlock(placeholder);
    }

    /**
     * Inserts the token of a placeholder; shown by the placeholder's name.
     */
    public static final class PlaceholderTextBlock implements ITextBlock
    {
        private final IPlaceholder placeholder;

        public PlaceholderTextBlock(IPlaceholder placeholder)
        {
            this.placeholder = placeholder;
        }

        public IPlaceholder getPlaceholder()
        {
            return placeholder;
        }

        @Override
        public String getText()
        {
            return placeholder.getToken();
        }

        @Override
        public String getDisplayText()
        {
            return placeholder.getDisplayName();
        }

        @Override
        public boolean equals(Object o)
        {
            return o instanceof PlaceholderTextBlock && Objects.equals(((PlaceholderTextBlock) o).placeholder.getKey(), placeholder.getKey());
        }

        @Override
        public int hashCode()
        {
            return Objects.hashCode(placeholder.getKey());
        }
    }
}
