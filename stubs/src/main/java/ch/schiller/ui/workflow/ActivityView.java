package ch.schiller.ui.workflow;

// Stand-in for the missing library type ch.schiller.ui.workflow.ActivityView, written from its callers.
public class ActivityView<T> {
}
