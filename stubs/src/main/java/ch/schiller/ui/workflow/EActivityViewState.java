package ch.schiller.ui.workflow;

// Stand-in for the missing library type ch.schiller.ui.workflow.EActivityViewState, written from its callers.
public enum EActivityViewState {
}
