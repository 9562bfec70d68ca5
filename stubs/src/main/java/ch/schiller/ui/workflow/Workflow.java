package ch.schiller.ui.workflow;

// Stand-in for the missing library type ch.schiller.ui.workflow.Workflow, written from its callers.
public class Workflow<T> {
}
