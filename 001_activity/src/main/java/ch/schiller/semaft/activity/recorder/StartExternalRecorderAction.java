/*
 * Starts a recording on an external recorder. onResume refreshes the list of enabled external
 * recorder types, and startRecording relies on that list. With one entry it starts directly, with
 * several it asks the user to pick one, and with none it throws. Starting stores the commands
 * returned for the patient and visit in the model and then opens the external recorder activity.
 */
package ch.schiller.semaft.activity.recorder;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.recording.ui.EMandatoryRecordingField;
import ch.schiller.semaft.activity.externalrecorder.ExternalRecorderUtils;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.settings.general.MandatoryFieldSettings;
import ch.schiller.ui.workflow.ILifecycleComponent;
import ch.schiller.ui.workflow.Navigator;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public final class StartExternalRecorderAction extends StartRecorderAction implements ILifecycleComponent {

    public static final String KEY = "StartExternalRecorderAction";

    /**
     * Only filled in onResume, so before the first resume it is empty and starting would throw.
     */
    private final ObservableList<ERecordingType> availableRecorders = FXCollections.observableArrayList();
    private final RecorderModel dataModel;

    public StartExternalRecorderAction(Navigator navigator, RecorderModel dataModel) {
        super(
            KEY,
            I18N.translate(StartExternalRecorderAction.class, "StartExternalRecorderAction.Text"),
            ESchillerIcon.ISO_START.createIconLabel(),
            dataModel,
            navigator
        );
        this.dataModel = dataModel;

        getStyleClass().add("navigation-action");
    }

    @Override
    public void onResume() {
        // Replaces the whole list, so recorders that are no longer available disappear from it.
        availableRecorders.setAll(ExternalRecorderUtils.loadAvailableRecorders());
    }

    /**
     * Returns the live observable list rather than a copy, so callers see each later onResume
     * refresh.
     */
    public ObservableList<ERecordingType> getAvailableRecorders() {
        return availableRecorders;
    }

    @Override
    protected void startRecording(Navigator navigator, RecorderModel model) {
        if (availableRecorders.isEmpty()) {
            // An empty list is treated as a programming error rather than a user case, so the
            // action has to be disabled or hidden while no recorder is available.
            throw new IllegalStateException(
                "External recording action must not be active without at least one external recorder configured and enabled"
            );
        } else if (availableRecorders.size() == 1) {
            // No selection dialog necessary
            startExternal(navigator, availableRecorders.get(0));
        } else {
            // The callback starts the recorder only for the type the user selects.
            ExternalRecorderUtils.showSelectRecorderDialog(
                availableRecorders,
                recordingType -> startExternal(navigator, recordingType)
            );
        }
    }

    private void startExternal(Navigator navigator, ERecordingType recordingType) {
        // Cleared first, so if the patient and visit check below throws, no commands from an
        // earlier start remain in the model.
        dataModel.commandsProperty().set(null);

        Patient patient = dataModel.patientProperty().get();
        Visit visit = dataModel.visitProperty().get();

        // The base class sets both properties before startRecording runs; this check stops a start
        // without them.
        if (patient == null || visit == null) {
            throw new IllegalStateException("External recorder requires patient & visit");
        }

        // The commands are stored before navigating, so they are already in the model when the
        // external recorder activity opens.
        dataModel.commandsProperty().set(
            ExternalRecorderUtils.startWithPatientVisit(recordingType, patient, visit)
        );
        navigator.navigateToActivity(ERecorderActivities.ExternalRecorder);
    }

    @Override
    protected List<EMandatoryRecordingField> getMandatoryFields() {
        // The external-recorder list of mandatory fields is read from the settings on each start.
        return MandatoryFieldSettings.EXTERNAL_RECORDER_FIELDS.get().getValues(EMandatoryRecordingField.class);
    }
}
