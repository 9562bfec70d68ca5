/*
 * Saves the current spirometry recording when triggered, then navigates to the state machine's
 * initial activity. Whether the recording's UUID is already in the local recording service decides
 * the path. Without a local copy, the user is asked whether later trials may be added, and the
 * data is saved as a first store. With a local copy, that copy is cleared, and the model gets a
 * new UUID and an unsynced state before it is saved again. KEY_COMBINATION is declared as Ctrl+S.
 */
package ch.schiller.semaft.activity.recording.spirometry.review;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.ecg.pdms.model.ERecordingSyncState;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SemaSpirometryModel;
import ch.schiller.semaft.base.services.LocalCleanupService;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.ActivityType;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.util.UUID;

import javafx.scene.control.ButtonBar;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StoreSpirometryAction extends ActivityAction {

    public static final String KEY = "StoreSpirometryAction";
    public static final KeyCombination KEY_COMBINATION = new KeyCodeCombination(KeyCode.S, KeyCombination.CONTROL_DOWN);
    private static final Logger LOG = LoggerFactory.getLogger(StoreSpirometryAction.class);

    /**
     * Owned by this action; on failure it only logs, and the store and navigation go ahead.
     */
    private final LocalCleanupService cleanupService = new LocalCleanupService();
    private final Navigator navigator;
    private final SemaSpirometryModel dataModel;
    private final SpirometrySaver spirometrySaver;

    public StoreSpirometryAction(final Navigator navigator, final SemaSpirometryModel dataModel) {
        super(KEY, I18N.translate(StoreSpirometryAction.class, KEY + ".Text"),
                SchillerIconViewFactory.createGlyph(ESchillerIcon.SAVE));
        this.navigator = navigator;
        this.dataModel = dataModel;
        this.spirometrySaver = new SpirometrySaver(dataModel);

        setEventHandler(e -> storeRecording());
        getStyleClass().add("navigation-default-action");
        cleanupService.setOnFailed(e -> LOG.error("Failed to cleanup recording", cleanupService.getException()));
    }

    private void storeRecording() {
        IRecordingService localRecordingService = ServiceLookup.lookupService(IRecordingService.class, EServiceType.Local);

        // Null means this UUID has not been stored locally yet, so the first-store path with the
        // question dialog is taken.
        Recording localRecording = localRecordingService.getRecording(dataModel.recordingUUIDProperty().get());
        if (localRecording == null) {
            // YES leads to storePre(true) and any other button to storePre(false). If the dialog
            // returns no result, nothing is saved, but navigation below still runs.
            Dialogs.showConfirmation(
                    I18N.translate(StoreSpirometryAction.class, KEY + ".PostQuestionDialog.Title"),
                    I18N.translate(StoreSpirometryAction.class, KEY + ".PostQuestionDialog.Text"), "PostQuestionDialog")
                    .ifPresent(response -> storePre(response.getButtonData() == ButtonBar.ButtonData.YES));
        } else {
            storePost(localRecording);
        }
        // Runs after either path, so navigation happens after the save. A missing initial activity
        // throws only after saving has already been done.
        final StateMachine stateMachine = ServiceLookup.lookup(StateMachine.class);
        final ActivityType initialActivity = stateMachine.initialActivityTypeProperty().get();
        if (initialActivity == null) {
            throw new IllegalStateException("No initial activity present");
        }
        navigator.navigateToActivity(initialActivity);
    }

    private void storePre(final boolean allowPostTrials) {
        if (allowPostTrials) {
            // Sets the delayed sync state on the data and loads it back into the model, so the
            // saver, which builds its data from the model, stores that state.
            final SpirometryData dataToStore = dataModel.fillSpirometryDataWithModel(new SpirometryData());
            dataToStore.getRecording().setSynced(ERecordingSyncState.SyncDelayed);
            dataModel.fillModelWithSpirometryData(dataToStore);

            // Uses the three-flag overload with all flags false, while the other path uses the
            // no-argument save.
            spirometrySaver.save(false, false, false);
        } else {
            spirometrySaver.save();
        }
    }

    private void storePost(final Recording localRecording) {
        // clean up the previously stored local recording
        cleanupService.clearLocalRecordingTree(localRecording);

        // set up new recording data to write
        dataModel.recordingUUIDProperty().set(UUID.randomUUID().toString());
        // Round-trips through a Recording so the new NotSynced state, together with the new UUID
        // set above, ends up in the model before saving.
        Recording recording = dataModel.fillRecordingDataWithModel(new Recording());
        recording.setSynced(ERecordingSyncState.NotSynced);
        dataModel.fillModelWithRecordingData(recording);

        spirometrySaver.save();
    }
}
