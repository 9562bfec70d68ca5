package ch.schiller.ui;

import ch.schiller.ui.header.Header;
import ch.schiller.ui.mainmenu.MainMenu;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.Workflow;
import ch.schiller.ui.workflow.WorkflowDataModel;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.scene.Scene;

// Replacement for the missing library type ch.schiller.ui.IApplicationWindow, written from its callers.
// The main window: header, menu, current activity and the dialog background.
public interface IApplicationWindow
{
    Scene getScene();

    Header getHeader();

    MainMenu getMainMenu();

    ObjectProperty<Activity<? extends WorkflowDataModel>> activityProperty();

    boolean setWorkflow(Workflow workflow);

    Workflow getWorkflow();

    ReadOnlyObjectProperty<Workflow<?>> workflowProperty();

    boolean isBusy();

    void closeActivityBar();

    void showDialogBackground();

    void hideDialogBackground();

    default void showBlurEffect()
    {
    }

    default void hideBlurEffect()
    {
    }
}
