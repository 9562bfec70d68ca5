package ch.schiller.ui.contentheader;

import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

// Replacement for the missing library type ch.schiller.ui.contentheader.IContentHeaderNode, written from its callers.
// A part of a content header: a title row and the content shown below it.
public interface IContentHeaderNode
{
    HBox getHeader();

    Region getContent();

    /**
     * @return a style class for the content cell, or null
     */
    default String getContentStyleClass()
    {
        return null;
    }

    /**
     * @return how the node's column takes up spare width; a column that says ALWAYS gets it first
     */
    default Priority getGrowPriority()
    {
        return Priority.SOMETIMES;
    }
}
