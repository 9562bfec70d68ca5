package ch.schiller.fx.components.configurableaction;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;

// Stand-in for the missing library type ch.schiller.fx.components.configurableaction.IConfigurableAction, written from its callers:
// an action that a user can place into a cell of a configurable action bar.
public interface IConfigurableAction
{
    String getKey();

    StringProperty displayNameProperty();

    BooleanExpression hasPrivilegeExpression();

    // The graphic offered in the menu that assigns actions to cells.
    Node createConfigMenuGraphic();

    // The node shown in the cell the action is placed in.
    Node getActionGraphic();

    void dispose();
}
