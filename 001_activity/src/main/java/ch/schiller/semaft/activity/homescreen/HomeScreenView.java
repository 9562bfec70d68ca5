/*
 * The activity view for the home screen: a HomeScreen grid of 2 columns and 4 rows, labelled with
 * a wrench icon.
 */
package ch.schiller.semaft.activity.homescreen;

import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;

import javafx.scene.layout.Region;

/**
 * View for HomeScreen.
 */
public class HomeScreenView extends ActivityView {

  private final HomeScreen homeScreen;

  /**
   * Constructor.
   *
   * @param navigator {@link Navigator}
   */
  public HomeScreenView(Navigator navigator) {
    super(navigator, EHomeScreenViews.HomeScreen, ESchillerIcon.WRENCH.createIconLabel());

    // 2 columns by 4 rows give eight slots, indices 0 to 1 and 0 to 3, which cover every position
    // in the default layout.
    homeScreen = new HomeScreen(2, 4);
    register(homeScreen);
  }

  @Override
  protected Region onCreate() {
    return homeScreen;
  }
}
