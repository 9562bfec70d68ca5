package ch.schiller.ui.workflow.lifecyclehelper;

// Stand-in for the missing library type ch.schiller.ui.workflow.lifecyclehelper.LifecycleComponentHelper, written from its callers.
public class LifecycleComponentHelper {
}
