package ch.schiller.ui.workflow;

// Replacement for the missing library type ch.schiller.ui.workflow.EActivityState, written from its callers.
public enum EActivityState
{
    CREATED,
    STARTED,
    RUNNING,
    PAUSED,
    STOPPED,
    DESTROYED
}
