package ch.schiller.ui.workflow;

// Replacement for the missing library type ch.schiller.ui.workflow.IActionBarPresentable, written from its callers.
// Marker for actions that bring their own presentation in the activity bar.
public interface IActionBarPresentable
{
}
