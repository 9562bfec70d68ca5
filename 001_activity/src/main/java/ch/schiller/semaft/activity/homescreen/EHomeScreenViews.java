package ch.schiller.semaft.activity.homescreen;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.workflow.ViewType;

/**
 * Types of views on the home screen activity.
 */
public enum EHomeScreenViews implements ViewType {
  HomeScreen;

  /*
   * (non-Javadoc)
   *
   * @see ch.schiller.ui.workflow.ViewType#getKey()
   */
  @Override
  public String getKey() {
    // Key is prefixed with the enum name, e.g. "EHomeScreenViews.HomeScreen".
    return "EHomeScreenViews." + name();
  }

  /**
   * @return display name of the activity
   */
  public String getDisplayName() {
    return EnumTranslator.translate(this);
  }
}
