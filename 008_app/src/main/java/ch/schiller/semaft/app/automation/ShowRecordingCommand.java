/*
 * Automation command that takes the one recording a subclass supplies, checks it, and opens it for
 * analysis from the patient search or parameter start screen. execute validates the list, fetches
 * the full recording, rejects SEMA3 recordings whose type the analyzer does not support, and moves
 * from the home screen to patient search before branching. Each branch first tries the external
 * analyzer. Otherwise it registers a success handler on the shared loader and starts the load, so
 * the model is filled and navigation happens only after loading finishes. Error paths set the
 * ERROR state and show a dialog whose OK calls shutdownIfNecessary.
 */
package ch.schiller.semaft.app.automation;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.RecordingFile;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.ecg.pdms.model.SimpleVisit;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.semaft.activity.externalanalyzer.ExternalAnalyzerUtils;
import ch.schiller.semaft.activity.parameterstart.ParameterStartModel;
import ch.schiller.semaft.activity.patient.searchpatient.PatientSearchModel;
import ch.schiller.semaft.activity.recording.AnalyzeRecordingNavigator;
import ch.schiller.semaft.activity.recording.EAnalyzeRecordingActivities;
import ch.schiller.semaft.activity.recording.restingecg.analyze.visualcompare.EVisualCompareActivities;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.base.services.RecordingLoaderService;
import ch.schiller.semaft.settings.SupportedRecordingTypes;
import ch.schiller.semaft.settings.general.EInitialActivity;
import ch.schiller.semaft.settings.general.ESystemMode;
import ch.schiller.semaft.settings.general.WorkflowSettings;
import ch.schiller.ui.FTDialog;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.ActivityType;
import ch.schiller.ui.workflow.statemachine.StateMachine;
import ch.schiller.usermanagement.model.EPrivilege;

import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ShowRecordingCommand extends Command {
    /**
     * Id passed with the OK button of all three error dialogs in this class.
     */
    private static final String SQUISH_OK_BUTTON_ID = "OkButton";

    private static final Logger LOG = LoggerFactory.getLogger(ShowRecordingCommand.class);

    /**
     * Service to load the data of a recording
     */
    private final RecordingLoaderService recordingLoader;


    /**
     * The loader is created once and reused. The failure and cancel handlers are fixed here, while
     * each open method replaces the success handler, so the handler from a later call overwrites
     * the earlier one.
     */
    public ShowRecordingCommand(boolean isShutdownOnErrorOrComplete) {
        super(isShutdownOnErrorOrComplete, EPrivilege.DoAnalysis);
        recordingLoader = new RecordingLoaderService(true);
        recordingLoader.setOnFailed(e -> {
            LOG.error("Load recording failed", e.getSource().getException());
            shutdownIfNecessary();
        });
        recordingLoader.setOnCancelled(e -> {
            // A cancel without an exception is not logged, but shutdownIfNecessary still runs.
            if (e.getSource().getException() != null) {
                LOG.error("Load recording cancelled", e.getSource().getException());
            }
            shutdownIfNecessary();
        });
    }

    @Override
    public String getDisplayName() {
        return I18N.translate(
            ShowRecordingCommand.class,
            "ShowRecordingCommand.DisplayName"
        );
    }

    @Override
    protected void execute() {
        List<SimpleRecording> recordings = getRecordingsToShow();
        // Stops unless exactly one recording is given; the helper has already shown the matching
        // dialog and set the ERROR state.
        if (!validateRecordingList(recordings)) {
            return;
        }
        // Only the id of the single summary is used to fetch the full recording, and a null result
        // gets the same dialog as an empty list.
        Recording recording = SemaFTServiceLocator.getService(IRecordingService.class).getRecording(recordings.get(0).getId());
        if (recording == null) {
            showNoRecordingError();
            return;
        }
        // Only recordings that carry a SEMA3 file must have a type in the analyzer's supported
        // set; recordings without one skip this check.
        if (recording.getSingleRecordingFileByFileFormat(EFileFormat.SEMA3) != null
            && !SupportedRecordingTypes.getAnalyzerTypes().contains(recording.getRecordingType())
        ) {
            showUnsupportedRecordingTypeError();
            return;
        }
        // getCurrentActivity is queried again in each check below, so after this navigation a
        // command started on the home screen is handled by the patient search branch.
        if (getCurrentActivity().getActivityType() == EInitialActivity.HomeScreen) {
            ServiceLookup.lookup(StateMachine.class).getNavigator().navigateToActivity(EInitialActivity.PatientSearch);
        }
        if (getCurrentActivity().getActivityType() == EInitialActivity.PatientSearch) {
            openInPatientSearch((PatientSearchModel) getCurrentActivity().getDataModel(), recording);
        }
        else if (getCurrentActivity().getActivityType() == EInitialActivity.ParameterStart) {
            openInParameterStart((ParameterStartModel) getCurrentActivity().getDataModel(), recording);
        }
        else {
            // Any other screen throws instead of showing a dialog, and no command state is set
            // first.
            throw new IllegalStateException(
                "ShowRecordingCommand only works for start param activity or patient search activity"
            );
        }
    }

    /**
     * The patient search model changes only inside the success handler, so nothing in it is
     * touched until loading finishes.
     */
    private void openInPatientSearch(PatientSearchModel dataModel, Recording recording) {
        if (openInExternalAnalyzer(dataModel.analyzerCommandsProperty(), recording)) {
            return;
        }
        // The loader's value is a pair: its key is the loaded Recording and its value the
        // RecordingData.
        recordingLoader.setOnSucceeded(e -> {
            Recording loadedRecording = recordingLoader.getValue().getKey();
            SimpleRecording simpleRecording = new SimpleRecording(loadedRecording);

            // Builds a small patient, visit and recording tree from the loaded recording; the
            // patient is then given simpleRecording.getVisit(), the visit the recording was just
            // added to.
            new SimpleVisit(loadedRecording.getVisit())
                .addRecording(simpleRecording);
            new SimplePatient(loadedRecording.getVisit().getPatient())
                .addVisit(simpleRecording.getVisit());

            // Selection, recording and data are all set before the navigation call below.
            dataModel.getSelectedRecordings().setAll(simpleRecording);
            dataModel.recordingProperty().set(loadedRecording);
            dataModel.recordingDataProperty().set(recordingLoader.getValue().getValue());
            // When the command shuts down on error or completion, the state machine is limited to
            // the analyze activities and visual compare.
            if (isShutdownOnErrorOrComplete()) {
                ServiceLookup.lookup(StateMachine.class).setAllowedActivities(getAnalyzeActivityTypes());
            }
            ServiceLookup.lookup(StateMachine.class).getNavigator().navigateToActivity(
                new AnalyzeRecordingNavigator().getAnalyzeActivity(loadedRecording)
            );
        });
        recordingLoader.loadRecording(recording);
    }

    /**
     * Unlike the patient search path, this one stores only one result: the recording data, or,
     * when the load yields null data, the recording itself in the PDF property.
     */
    private void openInParameterStart(ParameterStartModel dataModel, Recording recording) {
        if (openInExternalAnalyzer(dataModel.commandsProperty(), recording)) {
            return;
        }
        recordingLoader.setOnSucceeded(e -> {
            RecordingData recordingData = recordingLoader.getValue().getValue();
            if (recordingData == null) {
                dataModel.pdfRecordingProperty().set(recordingLoader.getValue().getKey());
            }
            else {
                dataModel.recordingDataProperty().set(recordingData);
            }
            if (isShutdownOnErrorOrComplete()) {
                ServiceLookup.lookup(StateMachine.class).setAllowedActivities(getAnalyzeActivityTypes());
            }
            ServiceLookup.lookup(StateMachine.class).getNavigator().navigateToActivity(
                new AnalyzeRecordingNavigator().getAnalyzeActivity(recordingLoader.getValue().getKey())
            );
        });
        recordingLoader.loadRecording(recording);
    }

    /**
     * Returns true only after navigating to the external analyzer. That needs the ExternalAnalyzer
     * license option, no SEMA3 file, external analyzer mode and a REF file. A missing REF file or
     * a null or empty command list returns false, so the caller falls back to the internal loader.
     */
    private boolean openInExternalAnalyzer(ObjectProperty<List<String>> commands, Recording recording) {
        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ExternalAnalyzer)
            && recording.getSingleRecordingFileByFileFormat(EFileFormat.SEMA3) == null
            && WorkflowSettings.ANALYZER_MODE.get() == ESystemMode.External
        ) {
            RecordingFile refFile = recording.getSingleRecordingFileByFileFormat(EFileFormat.REF);
            if (refFile == null) {
                return false;
            }
            commands.set(ExternalAnalyzerUtils.createCommandList(refFile, recording.getId(), true));
            // The property has already been set at this point, so an empty list stays in it.
            if (commands.get() == null || commands.get().isEmpty()) {
                return false;
            }
            // In shutdown mode only the external analyzer activity stays allowed.
            if (isShutdownOnErrorOrComplete()) {
                ServiceLookup.lookup(StateMachine.class).setAllowedActivities(
                    new ActivityType[] { EAnalyzeRecordingActivities.ExternalAnalyzer }
                );
            }
            ServiceLookup.lookup(StateMachine.class).getNavigator().navigateToActivity(
                EAnalyzeRecordingActivities.ExternalAnalyzer
            );
            return true;
        }
        return false;
    }

    /**
     * Shows a dialog for an empty or multi-element list. For example, two recordings give the
     * multiple-recordings error and false, while one gives true with no dialog.
     */
    private boolean validateRecordingList(List<SimpleRecording> recordings) {
        if (recordings.isEmpty()) {
            showNoRecordingError();
            return false;
        }
        if (recordings.size() > 1) {
            showMultipleRecordingsError();
            return false;
        }
        return true;
    }

    /**
     * Also used when the service finds no recording for the id. The dialog blocks until closed,
     * and shutdownIfNecessary runs only if OK was the response.
     */
    private void showNoRecordingError() {
        setCommandState(ECommandState.ERROR);
        FTDialog dialog = new FTDialog(
            I18N.translate(ShowRecordingCommand.class, "ShowRecordingCommand.RecordingNotFound.Title"),
            I18N.translate(ShowRecordingCommand.class, "ShowRecordingCommand.RecordingNotFound.Message"),
            Alert.AlertType.ERROR,
            "RecordingNotFoundDialog"
        );
        dialog.addButton(ButtonType.OK, SQUISH_OK_BUTTON_ID);
        dialog.showDialogAndWait()
            .filter(response -> response == ButtonType.OK)
            .ifPresent(response -> shutdownIfNecessary());
    }

    private void showMultipleRecordingsError() {
        setCommandState(ECommandState.ERROR);
        FTDialog dialog = new FTDialog(
            I18N.translate(ShowRecordingCommand.class, "ShowRecordingCommand.MultipleRecordingsFound.Title"),
            I18N.translate(ShowRecordingCommand.class, "ShowRecordingCommand.MultipleRecordingsFound.Message"),
            Alert.AlertType.ERROR,
            "MultipleRecordingsFoundDialog"
        );
        dialog.addButton(ButtonType.OK, SQUISH_OK_BUTTON_ID);
        dialog.showDialogAndWait()
            .filter(response -> response == ButtonType.OK)
            .ifPresent(response -> shutdownIfNecessary());
    }

    private void showUnsupportedRecordingTypeError() {
        setCommandState(ECommandState.ERROR);
        FTDialog dialog = new FTDialog(
            I18N.translate(ShowRecordingCommand.class, "ShowRecordingCommand.UnsupportedRecordingType.Title"),
            I18N.translate(ShowRecordingCommand.class, "ShowRecordingCommand.UnsupportedRecordingType.Message"),
            Alert.AlertType.ERROR,
            "UnsupportedRecordingType"
        );
        dialog.addButton(ButtonType.OK, SQUISH_OK_BUTTON_ID);
        dialog.showDialogAndWait()
            .filter(response -> response == ButtonType.OK)
            .ifPresent(response -> shutdownIfNecessary());
    }

    /**
     * Casts the state machine's current activity; callers compare its activity type.
     */
    private Activity<?> getCurrentActivity() {
        return (Activity<?>)ServiceLookup.lookup(StateMachine.class).currentActivityProperty().get();
    }

    /**
     * Builds a new array on each call: the analyze activities and visual compare, which stay
     * allowed after a load in shutdown mode.
     */
    private ActivityType[] getAnalyzeActivityTypes() {
        return new ActivityType[] {
            EAnalyzeRecordingActivities.AnalyzePdf,
            EAnalyzeRecordingActivities.AnalyzeErgoSpirometry,
            EAnalyzeRecordingActivities.AnalyzeExerciseEcg,
            EAnalyzeRecordingActivities.AnalyzeRescue,
            EAnalyzeRecordingActivities.AnalyzeRestingEcg,
            EAnalyzeRecordingActivities.AnalyzeRhythmEcg,
            EAnalyzeRecordingActivities.AnalyzeSaEcg,
            EAnalyzeRecordingActivities.AnalyzeSpirometry,
            EVisualCompareActivities.VisualCompare
        };
    }

    /**
     * Supplied by each subclass; execute accepts only a list with exactly one element.
     */
    abstract List<SimpleRecording> getRecordingsToShow();
}
