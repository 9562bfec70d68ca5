package ch.schiller.ui.workflow;

// Stand-in for the missing library type ch.schiller.ui.workflow.ActivityType, written from its callers.
public interface ActivityType {
}
