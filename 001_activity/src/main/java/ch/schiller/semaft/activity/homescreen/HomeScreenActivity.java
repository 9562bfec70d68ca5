/*
 * The workflow activity for the home screen, registered as EInitialActivity.HomeScreen with no
 * base activity. On creation it runs the base setup, then adds one HomeScreenView built with the
 * given navigator.
 */
package ch.schiller.semaft.activity.homescreen;

import ch.schiller.semaft.settings.general.EInitialActivity;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.Navigator;

/**
 * Activity for HomeScreen.
 */
public class HomeScreenActivity extends Activity<HomeScreenModel> {

  /**
   * Constructor.
   */
  public HomeScreenActivity() {
    super(null, EInitialActivity.HomeScreen);
    // HomeScreen has no based activity
  }

  @Override
  public void onCreate(HomeScreenModel dataModel, Navigator navigator) {
    super.onCreate(dataModel, navigator);
    activityViews.add(new HomeScreenView(navigator));
  }
}
