package ch.schiller.ui.interpretationeditor.textblock;

// Replacement for the missing library type ch.schiller.ui.interpretationeditor.textblock.ITextBlock, written from its
// callers. A piece of text the user can insert into an interpretation: an acronym, a measurement or a placeholder.
public interface ITextBlock
{
    /**
     * @return the text inserted
     */
    String getText();

    /**
     * @return what the block is shown as in the menus
     */
    default String getDisplayText()
    {
        return getText();
    }
}
