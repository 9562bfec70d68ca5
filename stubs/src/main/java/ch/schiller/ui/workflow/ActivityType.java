package ch.schiller.ui.workflow;

// Replacement for the missing library type ch.schiller.ui.workflow.ActivityType, written from its callers.
// Marker for the activity enums; the state machine keys activities and transitions by it.
public interface ActivityType
{
}
