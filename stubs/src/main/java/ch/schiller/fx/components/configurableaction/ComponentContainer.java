package ch.schiller.fx.components.configurableaction;

import javafx.scene.Node;
import javafx.scene.layout.AnchorPane;

// Stand-in for the missing library type ch.schiller.fx.components.configurableaction.ComponentContainer, written from its callers:
// one cell of a configurable action bar; it shows the graphic of the action placed in it.
public class ComponentContainer extends AnchorPane
{
    private final int columnIdx;
    private final int rowIdx;
    private IConfigurableAction action;

    public ComponentContainer(int columnIdx, int rowIdx)
    {
        this.columnIdx = columnIdx;
        this.rowIdx = rowIdx;
        getStyleClass().add("component-container");
    }

    public int getColumnIdx()
    {
        return columnIdx;
    }

    public int getRowIdx()
    {
        return rowIdx;
    }

    public IConfigurableAction getAction()
    {
        return action;
    }

    public void setAction(IConfigurableAction action)
    {
        this.action = action;
        getChildren().clear();
        if (action != null)
        {
            final Node graphic = action.getActionGraphic();
            if (graphic != null)
            {
                getChildren().add(graphic);
            }
        }
    }
}
