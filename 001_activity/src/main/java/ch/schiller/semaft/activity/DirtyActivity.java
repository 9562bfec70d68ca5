/*
 * Adds a guard for unsaved changes to a workflow activity. When the activity is asked to stop and
 * its data model reports dirty state, the user is asked what to do with the changes. Which dialog
 * appears depends on whether the security subject is locked and whether the state machine
 * currently allows other activities. The open dialog is kept in a field so that
 * cancelSaveChangesDialog can close it from elsewhere, and subclasses supply saveChanges.
 */
package ch.schiller.semaft.activity;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.FTDialog;
import ch.schiller.ui.IDirtySupport;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.ActivityType;
import ch.schiller.ui.workflow.WorkflowDataModel;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.ButtonType;

public abstract class DirtyActivity<DataModelType extends WorkflowDataModel & IDirtySupport>
        extends Activity<DataModelType> {

    /**
     * Non-null only while a dialog is showing; each branch clears it right after showDialogAndWait
     * returns.
     */
    private FTDialog dirtyDialog;

    public DirtyActivity(final Node graphics, final ActivityType activityType) {
        super(graphics, activityType);
    }

    @Override
    public boolean onStop() {
        boolean canStop = super.onStop();
        // While locked, saving is not offered: YES discards the changes, and NO keeps the activity
        // running by returning false.
        if (dataModelProperty().get().isDirty() && ServiceLookup.lookup(ISecuritySubject.class).isLocked()) {
            dirtyDialog = Dialogs.createConfirmationDialog(
                    I18N.translate(DirtyActivity.class, "DirtyActivity.RevertChangesWhileLocked.Title"),
                    I18N.translate(DirtyActivity.class, "DirtyActivity.RevertChangesWhileLocked.Text"),
                    "RevertChangesWhileLockedDialog");
            // A dialog closed without a button yields FINISH. Its button data matches no case, so
            // super's answer is kept and the data stays dirty.
            final ButtonType buttonType = dirtyDialog.showDialogAndWait().orElse(ButtonType.FINISH);
            dirtyDialog = null;
            switch (buttonType.getButtonData()) {
                case YES: //ok
                    dataModelProperty().get().revertChanges();
                    break;
                case NO: //back to recording
                    canStop = false;
                    break;
                default:
                    break;
            }
        } else if (dataModelProperty().get().isDirty() && !ServiceLookup.lookup(StateMachine.class).getAllowedActivities().isEmpty()) {
            dirtyDialog = Dialogs.createConfirmationDialog(
                    I18N.translate(DirtyActivity.class, "DirtyActivity.DataChanged.Title"),
                    I18N.translate(DirtyActivity.class, "DirtyActivity.DataChanged.Text"), "SaveChangesDialog");
            final ButtonType buttonType = dirtyDialog.showDialogAndWait().orElse(ButtonType.FINISH);
            dirtyDialog = null;
            switch (buttonType.getButtonData()) {
                case YES: //save
                    saveChanges();
                    break;
                case NO: //undo
                    dataModelProperty().get().revertChanges();
                    break;
                default:
                    break;
            }
        } else if (dataModelProperty().get().isDirty()) {
            dirtyDialog = Dialogs.createYesNoCancelDialog(
                    I18N.translate(DirtyActivity.class, "DirtyActivity.DataChanged.Title"),
                    I18N.translate(DirtyActivity.class, "DirtyActivity.DataChanged.Text"), "SaveChangesDialog");
            final ButtonType buttonType = dirtyDialog.showDialogAndWait().orElse(ButtonType.FINISH);
            dirtyDialog = null;
            switch (buttonType.getButtonData()) {
                case YES: //save
                    saveChanges();
                    break;
                case NO: //undo
                    dataModelProperty().get().revertChanges();
                    break;
                case CANCEL_CLOSE: //back to recording
                    canStop = false;
                    break;
                default:
                    break;
            }
        }
        return canStop;
    }

    //cancels an open save changes dialog on the FX thread
    public void cancelSaveChangesDialog() {
        // ButtonType.CANCEL carries CANCEL_CLOSE. In the yes/no/cancel dialog this blocks the
        // stop, while in the two confirmation dialogs it falls to default and the stop proceeds.
        Platform.runLater(() -> {
            if (dirtyDialog != null) {
                dirtyDialog.setResult(ButtonType.CANCEL);
            }
        });
    }

    /**
     * Called when the user picks YES in either unlocked branch. It runs inside onStop, before
     * canStop is returned.
     */
    abstract public void saveChanges();
}
