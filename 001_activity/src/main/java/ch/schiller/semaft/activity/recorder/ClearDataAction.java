package ch.schiller.semaft.activity.recorder;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.workflow.ActivityAction;

import javafx.scene.control.ButtonBar;

/**
 * Removes all data that has been entered into the {@link PatientDataView}.
 * 
 */
public final class ClearDataAction extends ActivityAction
{
    /** The textproperty key that identifies this action. */
    public static final String KEY = "ClearDataAction"; //$NON-NLS-1$
    
    /** The backing recorderModel. */
    private final RecorderModel recorderModel;
    /** A callback that will be invoked when the data has been cleared from the ui. */
    private final Runnable callback;
    
    /**
     * Constructs a new {@link ClearDataAction} that is connected to the given recorderModel.
     * 
     * @param recorderModel The recorderModel that should be connected to this action.
     * @param callback a callback that will be executed when the data was cleared from ui
     */
    public ClearDataAction(final RecorderModel recorderModel, final Runnable callback)
    {
        super(KEY,
              I18N.translate(ClearDataAction.class, "ClearDataAction.Text"), //$NON-NLS-1$
              ESchillerIcon.TIMES.createIconLabel());
        
        this.recorderModel = recorderModel;
        this.callback = callback;
        
        getStyleClass().add("navigation-action"); //$NON-NLS-1$
        
        // Clicking only opens the confirmation dialog. The model is cleared only when the user
        // answers YES.
        setEventHandler(event -> reset());
    }

    /**
     * Displays a confirmation dialog to ask the user if he really wants to
     * reset the data.
     * 
     * If the user confirms the dialog the recorderModel is reset and the
     * callback is invoked.
     * 
     */
    private void reset()
    {
        // Any answer other than YES leaves the model untouched and skips the callback. This
        // includes an empty result, for example when the dialog is closed.
        Dialogs.showConfirmation(
            I18N.translate(ClearDataAction.class, "ClearDataAction.Dialog.Title"), //$NON-NLS-1$
            I18N.translate(ClearDataAction.class, "ClearDataAction.Dialog.Text"), //$NON-NLS-1$
            "ClearDataDialog") //$NON-NLS-1$
        .filter(response -> response.getButtonData() == ButtonBar.ButtonData.YES)
        .ifPresent(response ->
            {
                // The model is reset before the callback runs, so the callback already sees the
                // cleared model.
                recorderModel.reset();
                callback.run();
            });
    }
}
