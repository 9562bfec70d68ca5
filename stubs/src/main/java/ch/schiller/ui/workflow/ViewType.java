package ch.schiller.ui.workflow;

// Stand-in for the missing library type ch.schiller.ui.workflow.ViewType, written from its callers.
public interface ViewType {
}
