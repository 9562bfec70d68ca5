/*
 * Builds the main menu: a fixed list of items, a separator, the session items, and the edit toggle
 * at the bottom. Ten of the items wrap home-screen actions, and their visibility follows the
 * home-screen layout setting, so the menu offers only the workflows placed on the home screen. A
 * listener recomputes visibility on each layout change, and the constructor runs the same
 * computation once for the current layout. The home, help, lock, logout and exit items are always
 * visible.
 */
package ch.schiller.semaft.app.menu;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.semaft.activity.SettingsHomeScreenAction;
import ch.schiller.semaft.activity.homescreen.HomeScreenSettings;
import ch.schiller.semaft.activity.importexport.exp.RecordingExportHomeScreenAction;
import ch.schiller.semaft.activity.importexport.imp.RecordingImportHomeScreenAction;
import ch.schiller.semaft.activity.inbox.InboxSearchHomeScreenAction;
import ch.schiller.semaft.activity.patient.PatientSearchHomeScreenAction;
import ch.schiller.semaft.activity.recorder.RecorderHomeScreenAction;
import ch.schiller.semaft.activity.recordingsearch.RecordingSearchHomeScreenAction;
import ch.schiller.semaft.activity.rescuesearch.RescueSearchHomeScreenAction;
import ch.schiller.semaft.activity.worklist.manager.WorklistManagerHomeScreenAction;
import ch.schiller.semaft.activity.worklist.recorder.WorklistRecorderHomeScreenAction;
import ch.schiller.ui.mainmenu.MainMenu;

/**
 * Stellt die Hauptnavigation der Applikation zusammen.
 */
public class SemaFTMenu extends MainMenu
{
  /**
   * Each workflow item is kept in a field so the visibility update can reach it; the wrapped
   * action comes from the service lookup.
   */
  private final WorkflowMenuAction patientAction = new WorkflowMenuAction(
      ServiceLookup.lookup(PatientSearchHomeScreenAction.class));

  private final WorkflowMenuAction recordingAction = new WorkflowMenuAction(
      ServiceLookup.lookup(RecordingSearchHomeScreenAction.class));

  private final WorkflowMenuAction recorderAction = new WorkflowMenuAction(
      ServiceLookup.lookup(RecorderHomeScreenAction.class));

  private final WorkflowMenuAction inboxAction = new WorkflowMenuAction(
      ServiceLookup.lookup(InboxSearchHomeScreenAction.class));

  private final WorkflowMenuAction rescueAction = new WorkflowMenuAction(
      ServiceLookup.lookup(RescueSearchHomeScreenAction.class));

  private final WorkflowMenuAction worklistSearchAction = new WorkflowMenuAction(
      ServiceLookup.lookup(WorklistRecorderHomeScreenAction.class));

  private final WorkflowMenuAction worklistManagerAction = new WorkflowMenuAction(
      ServiceLookup.lookup(WorklistManagerHomeScreenAction.class));

  private final WorkflowMenuAction importAction = new WorkflowMenuAction(
      ServiceLookup.lookup(RecordingImportHomeScreenAction.class));

  private final WorkflowMenuAction exportAction = new WorkflowMenuAction(
      ServiceLookup.lookup(RecordingExportHomeScreenAction.class));

  private final WorkflowMenuAction settingsAction = new WorkflowMenuAction(
      ServiceLookup.lookup(SettingsHomeScreenAction.class));

  public SemaFTMenu()
  {
    // The order of these calls is the order of the items in the menu.
    addMenuItem(new HomeScreenAction());
    addMenuItem(patientAction);
    addMenuItem(recordingAction);
    addMenuItem(recorderAction);
    addMenuItem(inboxAction);
    addMenuItem(rescueAction);
    addMenuItem(worklistSearchAction);
    addMenuItem(worklistManagerAction);
    addMenuItem(importAction);
    addMenuItem(exportAction);
    addMenuItem(settingsAction);
    addMenuItem(new HelpAction());
    addSeparator();
    addMenuItem(new LockAction());
    addMenuItem(new LogoutAction());
    addMenuItem(new ExitApplicationAction());
    // The edit toggle goes into the separate bottom area, apart from the list above.
    addBottomMenuItem(new EditAction());

    // Fires only on later changes, so the explicit call below sets the state for the layout
    // present now.
    HomeScreenSettings.HOMESCREEN_LAYOUT.addListener(
        (observable, oldValue, newValue) -> updateWorkflowActionVisibleStates(newValue));
    updateWorkflowActionVisibleStates(HomeScreenSettings.HOMESCREEN_LAYOUT.get());
  }

  /**
   * All ten workflow items are hidden first and then shown per layout element, so an item removed
   * from the layout is hidden again. Example: a layout holding only the patient and settings
   * entries leaves exactly those two visible, and an empty layout hides all ten.
   */
  private void updateWorkflowActionVisibleStates(ActivityConfig config)
  {
    patientAction.visibleProperty().set(false);
    recordingAction.visibleProperty().set(false);
    recorderAction.visibleProperty().set(false);
    inboxAction.visibleProperty().set(false);
    rescueAction.visibleProperty().set(false);
    worklistSearchAction.visibleProperty().set(false);
    worklistManagerAction.visibleProperty().set(false);
    importAction.visibleProperty().set(false);
    exportAction.visibleProperty().set(false);
    settingsAction.visibleProperty().set(false);

    for (ActivityConfigElement element : config.getElements())
    {
      setActionsForElementVisible(element);
    }
  }

  /**
   * Maps a layout element key to its menu item by exact, case-sensitive string match; a key that
   * appears twice just sets the same item visible again.
   */
  private void setActionsForElementVisible(ActivityConfigElement element)
  {
    switch (element.getKey())
    {
      case "PatientSearchWorkflowAction":
        patientAction.visibleProperty().set(true);
        break;
      case "RecordingSearchWorkflowAction":
        recordingAction.visibleProperty().set(true);
        break;
      case "RecorderWorkflowAction":
        recorderAction.visibleProperty().set(true);
        break;
      case "InboxSearchWorkflowAction":
        inboxAction.visibleProperty().set(true);
        break;
      case "RescueSearchWorkflowAction":
        rescueAction.visibleProperty().set(true);
        break;
      // This key shows the worklistSearchAction item, which wraps the worklist recorder
      // home-screen action.
      case "WorklistWorkflowAction":
        worklistSearchAction.visibleProperty().set(true);
        break;
      // Unlike the other keys, this one ends in HomeScreenAction instead of WorkflowAction, and
      // the layout key must match it exactly.
      case "WorklistManagerHomeScreenAction":
        worklistManagerAction.visibleProperty().set(true);
        break;
      case "RecordingImportWorkflowAction":
        importAction.visibleProperty().set(true);
        break;
      case "RecordingExportWorkflowAction":
        exportAction.visibleProperty().set(true);
        break;
      case "SettingsWorkflowAction":
        settingsAction.visibleProperty().set(true);
        break;
      // Unknown keys leave every item unchanged; a null key would throw NullPointerException from
      // the string switch.
      default:
        break;
    }
  }
}
