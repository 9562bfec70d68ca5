package ch.schiller.ui.workflow;

// Replacement for the missing library type ch.schiller.ui.workflow.Navigator, written from its callers.
// Moves between activities and views; the state machine hands its own implementation to every activity.
public interface Navigator
{
    /**
     * @return true if the activity was entered
     */
    boolean navigateToActivity(ActivityType type);

    /**
     * Returns to the activity shown before the current one.
     */
    boolean navigateBack();

    /**
     * Shows the view of the given type in the current activity.
     */
    boolean navigateTo(ViewType viewType);
}
