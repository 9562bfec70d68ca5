package ch.schiller.ui.workflow;

// Replacement for the missing library type ch.schiller.ui.workflow.ILifecycleComponent, written from its callers.
// A part of an activity that follows its lifecycle; every step does nothing unless overridden.
public interface ILifecycleComponent
{
    default void onStart()
    {
    }

    default void onRestart(boolean reset)
    {
    }

    default void onResume()
    {
    }

    default void onPause()
    {
    }

    /**
     * @return false to veto stopping
     */
    default boolean onStop()
    {
        return true;
    }

    default void onDestroy()
    {
    }
}
