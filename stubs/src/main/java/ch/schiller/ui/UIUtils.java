package ch.schiller.ui;

import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;

// Replacement for the missing library type ch.schiller.ui.UIUtils, written from its callers.
// Grid constraints: a Priority sets the grow priority, a number the share in percent.
public final class UIUtils
{
    private UIUtils()
    {
    }

    public static ColumnConstraints newColConstraint(Priority grow)
    {
        ColumnConstraints cc = new ColumnConstraints();
        cc.setHgrow(grow);
        return cc;
    }

    public static ColumnConstraints newColConstraint(double percentWidth)
    {
        ColumnConstraints cc = new ColumnConstraints();
        cc.setPercentWidth(percentWidth);
        return cc;
    }

    public static ColumnConstraints newColConstraint(int percentWidth)
    {
        return newColConstraint((double) percentWidth);
    }

    public static RowConstraints newRowConstraint(Priority grow)
    {
        RowConstraints rc = new RowConstraints();
        rc.setVgrow(grow);
        return rc;
    }

    public static RowConstraints newRowConstraint(double percentHeight)
    {
        RowConstraints rc = new RowConstraints();
        rc.setPercentHeight(percentHeight);
        return rc;
    }

    public static RowConstraints newRowConstraint(int percentHeight)
    {
        return newRowConstraint((double) percentHeight);
    }
}
