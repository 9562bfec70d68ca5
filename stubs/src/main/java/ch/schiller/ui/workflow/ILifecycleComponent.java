package ch.schiller.ui.workflow;

// Stand-in for the missing library type ch.schiller.ui.workflow.ILifecycleComponent, written from its callers.
public interface ILifecycleComponent {
}
