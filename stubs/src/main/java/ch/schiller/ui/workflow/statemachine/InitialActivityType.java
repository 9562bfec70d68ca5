package ch.schiller.ui.workflow.statemachine;

import ch.schiller.ui.workflow.ActivityType;

import javafx.beans.binding.BooleanExpression;

// Replacement for the missing library type ch.schiller.ui.workflow.statemachine.InitialActivityType,
// written from its callers. An activity the workflow may start at, gated by licence option and privilege.
public interface InitialActivityType extends ActivityType
{
    BooleanExpression hasOptionExpression();

    BooleanExpression hasPrivilegeExpression();

    String getDisplayName();
}
