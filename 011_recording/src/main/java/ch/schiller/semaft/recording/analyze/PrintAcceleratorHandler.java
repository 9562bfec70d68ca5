package ch.schiller.semaft.recording.analyze;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.ui.workflow.ActivityAction;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;

import javax.annotation.Nullable;

/**
 * An handler for accelerated print actions like CTRL+P. If no print action is configured, the
 * action will not be triggered.
 */
public final class PrintAcceleratorHandler implements EventHandler<ActionEvent>
{
  /** CTRL+P */
  public static final KeyCombination KEY_COMBINATION = new KeyCodeCombination (KeyCode.P, KeyCombination.CONTROL_DOWN);
  /**
   * Candidate keys. A later key replaces an earlier one only with a strictly lower row index, so
   * on equal rows the earlier key in this list wins.
   */
  private static final List<String> PRINT_ACTION_KEYS = Collections.unmodifiableList (Arrays.asList (
      "SelectPdfAction",
      "DirectPdfAction",
      "SelectPrintAction",
      "DirectPrintAction"));

  /**
   * Both configurations start empty, so the lookup never sees a null configuration unless one is
   * set.
   */
  private final ObjectProperty<ActivityConfig> activityBarConfig =
      new SimpleObjectProperty<> (new ActivityConfig ());
  private final ObjectProperty<ActivityConfig> navigationBarConfig =
      new SimpleObjectProperty<> (new ActivityConfig ());
  private final ObjectProperty<ActivityAction> printAction = new SimpleObjectProperty<> ();
  private final List<ActivityAction> actions;

  public PrintAcceleratorHandler (List<ActivityAction> actions)
  {
    // Recomputed only when either configuration changes. Changes to the contents of the action
    // list are not tracked.
    this.printAction.bind (Bindings.createObjectBinding (this::getPrintAction, activityBarConfig, navigationBarConfig));
    this.actions = actions;
  }

  /**
   * Property holding the configuration of the activity bar.
   *
   * @return the property
   */
  public ObjectProperty<ActivityConfig> activityBarConfigProperty ()
  {
    return activityBarConfig;
  }

  /**
   * Property holding the configuration of the navigation bar.
   *
   * @return the property
   */
  public ObjectProperty<ActivityConfig> navigationBarConfigProperty ()
  {
    return navigationBarConfig;
  }

  @Override
  public void handle (ActionEvent event)
  {
    // With no print action configured, the accelerator does nothing.
    if (printAction.get () != null) {
      printAction.get ().handle (event);
    }
  }

  @Nullable
  private ActivityAction getPrintAction ()
  {
    ActivityConfigElement printElement = getPrintElement ();
    if (printElement != null) {
      // The element's key must also match an action in the list; otherwise the result is null.
      return getActivityAction (printElement.getKey ());
    }
    return null;
  }

  @Nullable
  private ActivityConfigElement getPrintElement ()
  {
    ActivityConfig activityBarCfg = this.activityBarConfig.get ();
    ActivityConfig navigationBarCfg = this.navigationBarConfig.get ();

    ActivityConfigElement printElement = getPrintElement (activityBarCfg);
    // The activity bar has precedence. The navigation bar is searched only if the activity bar has
    // no print element, and row indices are never compared across the two.
    return printElement == null ? getPrintElement (navigationBarCfg) : printElement;
  }

  /**
   * Tries to find any of the print actions in the given configuration. If any of the print actions
   * are present, the highest one (lowest row idx) is returned.
   *
   * @param config
   *          the configuration, never <code>null</code>
   *
   * @return the print element from the configuration or <code>null</code> if none of the print
   *         actions are present
   */
  @Nullable
  private ActivityConfigElement getPrintElement (ActivityConfig config)
  {
    ActivityConfigElement printElement = null;
    for (String printActionKey : PRINT_ACTION_KEYS) {
      ActivityConfigElement element = getActivityConfigElement (config, printActionKey);
      if (element != null) {
        // only when the printElement is null or when the rowIdx of the config
        // element is lower, use the element
        if (printElement == null || element.getRowIdx () < printElement.getRowIdx ()) {
          printElement = element;
        }
      }
    }

    return printElement;
  }

  /**
   * Search the element with the given key in the {@link ActivityConfig configuration}.
   *
   * @param config
   *          the configuration, never <code>null</code>
   * @param key
   *          the key of the element
   *
   * @return the element in the config or <code>null</code> if the key was not found
   */
  @Nullable
  private ActivityConfigElement getActivityConfigElement (ActivityConfig config, String key)
  {
    // The first element with a matching key is returned.
    for (ActivityConfigElement element : config.getElements ()) {
      if (Objects.equals (key, element.getKey ())) {
        return element;
      }
    }
    return null;
  }

  /**
   * Find an {@link ActivityAction} with the matching key in the supplied action list.
   */
  @Nullable
  private ActivityAction getActivityAction (String key)
  {
    // The first action with a matching key is returned.
    for (ActivityAction action : actions) {
      if (Objects.equals (key, action.getKey ())) {
        return action;
      }
    }
    return null;
  }
}
