package ch.schiller.ui.workflow;

// Replacement for the missing library type ch.schiller.ui.workflow.ViewType, written from its callers.
public interface ViewType
{
    String getKey();

    String getDisplayName();
}
