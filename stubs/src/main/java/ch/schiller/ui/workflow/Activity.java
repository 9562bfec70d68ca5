package ch.schiller.ui.workflow;

// Stand-in for the missing library type ch.schiller.ui.workflow.Activity, written from its callers.
public class Activity<T> {
}
