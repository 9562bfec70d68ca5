package ch.schiller.ui.workflow;

// Stand-in for the missing library type ch.schiller.ui.workflow.IActionBarPresentable, written from its callers.
public interface IActionBarPresentable {
}
