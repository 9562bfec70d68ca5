package ch.schiller.ui.workflow;

// Replacement for the missing library type ch.schiller.ui.workflow.EActivityViewState, written from its callers.
public enum EActivityViewState
{
    Created,
    Running,
    Paused,
    Stopped
}
