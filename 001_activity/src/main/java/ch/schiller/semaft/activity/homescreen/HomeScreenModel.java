package ch.schiller.semaft.activity.homescreen;

import ch.schiller.ui.workflow.WorkflowDataModel;

/**
 * Model for HomeScreen has nothing.
 */
public class HomeScreenModel implements WorkflowDataModel {
  /*
   * (non-Javadoc)
   * 
   * @see ch.schiller.ui.workflow.WorkflowDataModel#reset()
   */
  @Override
  public void reset() {
    // NO OP
  }
}
