package ch.schiller.fx.components;

import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.SplitPane;

// Stand-in for the missing library type ch.schiller.fx.components.ContentSplitPane, written from its callers:
// a view's content below its header, split vertically so that the user can move the border between them.
public class ContentSplitPane extends SplitPane
{
    private static final double DEFAULT_DIVIDER_POSITION = 0.3;

    public ContentSplitPane(Node header, Node content)
    {
        super(header, content);
        setOrientation(Orientation.VERTICAL);
        setDividerPositions(DEFAULT_DIVIDER_POSITION);
        getStyleClass().add("content-split-pane");
    }
}
