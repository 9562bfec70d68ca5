/*
 * Provides a navigation action that either saves and moves on or only moves on. Its label shows
 * the save text while the recording model is dirty and the next text otherwise. On click it
 * searches the related recordings after the current one for the first that can be shown. That is
 * either one with a SEMA3 file and an analyzer-supported type, or one without a SEMA3 file but
 * with at least one PDF. If one is found, the selection handler downloads it and proceeds;
 * otherwise the updater saves, if present, and the navigator goes back. Text and disable bindings
 * exist only between onResume and onPause.
 */
package ch.schiller.semaft.recording.analyze;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.recording.model.IChangedRecordingsModel;
import ch.schiller.recording.model.IPreloadRecordingModel;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.recording.model.IRelatedRecordingsModel;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.settings.SupportedRecordingTypes;
import ch.schiller.semaft.settings.general.RecordingSelectorSettings;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.ILifecycleComponent;
import ch.schiller.ui.workflow.Navigator;

import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;

import javax.annotation.Nullable;

/**
 * Action to save and advance to the next recording.
 */
public class SaveAndNextRecordingAction<T extends IRecordingModel & IRelatedRecordingsModel & IChangedRecordingsModel & IPreloadRecordingModel>
        extends ActivityAction implements ILifecycleComponent {
    public static final String KEY = "SaveAndNextRecordingAction";

    /**
     * May be null; when null, nothing is saved, and the handler is told not to save before
     * proceeding.
     */
    private final RecordingUpdater updater;
    private final IRelatedRecordingsModel relatedModel;
    private final IRecordingModel recordingModel;
    private final RecordingSelectionHandler<T> recordingHandler;
    private final Navigator navigator;

    public SaveAndNextRecordingAction(final Navigator navigator, final IRecordingModel recordingModel,
            final IRelatedRecordingsModel relatedModel, @Nullable final RecordingUpdater updater,
            final RecordingSelectionHandler<T> recordingHandler) {
        super(KEY, null, SchillerIconViewFactory.createGlyph(ESchillerIcon.STORE_NEXT));
        this.updater = updater;
        this.relatedModel = relatedModel;
        this.recordingModel = recordingModel;
        this.recordingHandler = recordingHandler;
        this.navigator = navigator;

        getStyleClass().add("navigation-action");

        setEventHandler(event -> saveAndNext());
    }

    public void onResume() {
        textProperty()
                .bind(Bindings.when(recordingModel.dirtyBinding())
                        .then(I18N.translate(SaveAndNextRecordingAction.class,
                                "SaveAndNextRecordingAction.Text"))
                        .otherwise(I18N.translate(SaveAndNextRecordingAction.class, "NextRecordingAction.Text")));

        disabledProperty().bind(createDisableBinding());
    }

    @Override
    public void onPause() {
        textProperty().unbind();
        disabledProperty().unbind();
    }

    private void saveAndNext() {
        // Null means no later displayable recording exists, which is also the case when the
        // current recording is not in the related list.
        final Integer nextIdx = getNextRecordingIdx();

        if (nextIdx == null) {
            if (updater != null) {
                updater.updateRecording();
            }
            navigator.navigateBack();
        } else {
            // The flag tells the handler whether an updater exists; the index comes from the same
            // related list that was searched.
            recordingHandler.downloadAndProceed(updater != null,
                    relatedModel.getRelatedRecordings().get(nextIdx).getId());
        }
    }

    /**
     * Scans only forward from the current position without wrapping. For example, with four
     * related recordings and the current one at index 1, indexes 2 and 3 are checked in that
     * order, and the first match is returned. Each candidate costs one getRecording service call.
     */
    private Integer getNextRecordingIdx() {

        final Optional<SimpleRecording> currentRecording = relatedModel.getRelatedRecordings().stream()
                .filter(recording -> recording.getId().equals(recordingModel.recordingUUIDProperty().get())).findFirst();

        if (!currentRecording.isPresent()) {
            return null;
        }
        // indexOf returns the first element equal to the match found by id above.
        final int currentIdx = relatedModel.getRelatedRecordings().indexOf(currentRecording.get());

        // Search through remaining recordings.
        for (int idx = currentIdx + 1; idx < relatedModel.getRelatedRecordings().size(); idx++) {
            final Recording recording = SemaFTServiceLocator.getService(IRecordingService.class)
                    .getRecording(relatedModel.getRelatedRecordings().get(idx).getId());
            // Recordings that the service cannot load are skipped rather than ending the search.
            if (recording != null) {
                //check if recording is sema
                if (recording.getSingleRecordingFileByFileFormat(EFileFormat.SEMA3) != null
                        && SupportedRecordingTypes.getAnalyzerTypes().contains(recording.getRecordingType())) {
                    return idx;
                } else if (recording.getSingleRecordingFileByFileFormat(EFileFormat.SEMA3) == null
                        && !recording.getRecordingFilesByFileFormat(EFileFormat.PDF).isEmpty()) {
                    return idx;
                }
            }
        }
        return null;
    }

    /**
     * The binding is recomputed whenever the related list changes or the recording selector
     * setting changes; subclasses may override this to supply other conditions.
     */
    protected BooleanBinding createDisableBinding() {
        return Bindings.createBooleanBinding(this::isSaveNextDisabled,
                relatedModel.getRelatedRecordings(),
                RecordingSelectorSettings.ENABLED);
    }

    private boolean isSaveNextDisabled() {
        // Disabled when there are no related recordings or when the recording selector is enabled.
        return relatedModel.getRelatedRecordings().isEmpty() | RecordingSelectorSettings.ENABLED.get();
    }
}
