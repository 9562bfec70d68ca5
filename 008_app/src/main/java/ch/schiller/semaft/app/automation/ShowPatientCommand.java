/*
 * Looks up one patient by patient ID and shows only that patient in the patient search activity,
 * or shows an error dialog when no patient matches. Every state machine access goes through
 * ServiceLookup. The shutdown flag from the constructor steers three steps in execute: it first
 * narrows the allowed activities to PatientSearch, then it replaces them with a longer list after
 * navigating, and it hides the search query widget instead of prefilling it. The display name
 * comes from a translated resource key.
 */
package ch.schiller.semaft.app.automation;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.persistence.spi.IPatientService;
import ch.schiller.semaft.activity.patient.EPatientActivities;
import ch.schiller.semaft.activity.patient.searchpatient.PatientSearchActivity;
import ch.schiller.semaft.activity.patient.searchpatient.PatientSearchModel;
import ch.schiller.semaft.activity.patient.searchpatient.PatientSearchView;
import ch.schiller.semaft.activity.recording.EAnalyzeRecordingActivities;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.activity.recording.restingecg.analyze.visualcompare.EVisualCompareActivities;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.settings.general.EInitialActivity;
import ch.schiller.ui.FTDialog;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.ActivityType;
import ch.schiller.ui.workflow.statemachine.StateMachine;
import ch.schiller.usermanagement.model.EPrivilege;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

public class ShowPatientCommand extends Command {

    /**
     * Passed unchanged to the patient service lookup and to the not-found message; it is not
     * checked here for null or blank.
     */
    private final String patientId;
    /**
     * Read only when the shutdown flag is set, where it decides whether PatientSearch stays in the
     * final allowed activity list.
     */
    private final boolean allowPatientSearch;

    public ShowPatientCommand(boolean isShutdownOnErrorOrComplete, boolean allowPatientSearch, String patientId) {
        // Every instance is tied to the ViewPatient privilege, whatever the other arguments are.
        super(isShutdownOnErrorOrComplete, EPrivilege.ViewPatient);
        this.patientId = patientId;
        this.allowPatientSearch = allowPatientSearch;
    }

    @Override
    protected void execute() {
        // A null result is the only not-found case handled; the ID is used exactly as given.
        Patient patient = SemaFTServiceLocator
                .<IPatientService>getService(IPatientService.class)
                .getPatientByPatientID(patientId);

        if (patient == null) {
            // The state is set to ERROR before the modal dialog opens, so it is already set while
            // the dialog waits.
            setCommandState(ECommandState.ERROR);

            FTDialog dialog = new FTDialog(
                    I18N.translate(ShowPatientCommand.class, "ShowPatientCommand.PatientNotFound.Title"),
                    I18N.translate(ShowPatientCommand.class, "ShowPatientCommand.PatientNotFound.Message", patientId),
                    Alert.AlertType.ERROR,
                    "PatientNotFoundDialog"
            );
            dialog.addButton(ButtonType.OK, "OkButton");
            Optional<ButtonType> result = dialog.showDialogAndWait();

            // Only an explicit OK leads to shutdownIfNecessary; an empty Optional or any other
            // button skips it, and the method returns either way.
            result.filter(response -> response == ButtonType.OK)
                    .ifPresent(b -> shutdownIfNecessary());

            return;
        }

        // With the shutdown flag, PatientSearch becomes the only allowed activity before the
        // navigation below, and the longer list is set only after navigating.
        if (isShutdownOnErrorOrComplete()) {
            ServiceLookup.lookup(StateMachine.class).setAllowedActivities(
                    new ActivityType[]{EInitialActivity.PatientSearch}
            );
        }

        Activity<?> current = ServiceLookup.lookup(StateMachine.class).currentActivityProperty().get();
        // Navigation happens only when no activity is current or a different one is; an already
        // showing PatientSearch is reused.
        if (current == null || current.getActivityType() != EInitialActivity.PatientSearch) {
            ServiceLookup.lookup(StateMachine.class).getNavigator().navigateToActivity(EInitialActivity.PatientSearch);
        }

        if (isShutdownOnErrorOrComplete()) {
            List<ActivityType> activities = new ArrayList<>();
            activities.addAll(Arrays.asList(

                    EPatientActivities.EditPatient,
                    ERecorderActivities.RestingRecorder,
                    ERecorderActivities.ReviewRestingEcg,
                    ERecorderActivities.ReviewRhythmEcg,
                    ERecorderActivities.ExerciseRecorder,
                    ERecorderActivities.ReviewExerciseEcg,
                    ERecorderActivities.SpirometryRecorder,
                    ERecorderActivities.SpirometryFvcRecorder,
                    ERecorderActivities.SpirometrySvcRecorder,
                    ERecorderActivities.SpirometryMvvRecorder,
                    ERecorderActivities.ReviewSpirometryFvc,
                    ERecorderActivities.ReviewSpirometrySvc,
                    ERecorderActivities.ReviewSpirometryMvv,
                    ERecorderActivities.ExternalRecorder,
                    EAnalyzeRecordingActivities.AnalyzeErgoSpirometry,
                    EAnalyzeRecordingActivities.AnalyzeExerciseEcg,
                    EAnalyzeRecordingActivities.AnalyzePdf,
                    EAnalyzeRecordingActivities.AnalyzeRescue,
                    EAnalyzeRecordingActivities.AnalyzeRestingEcg,
                    EAnalyzeRecordingActivities.AnalyzeRhythmEcg,
                    EAnalyzeRecordingActivities.AnalyzeSaEcg,
                    EAnalyzeRecordingActivities.AnalyzeSpirometry,
                    EVisualCompareActivities.VisualCompare
            ));
            // Without allowPatientSearch, PatientSearch is left out of the final list even though
            // it is the current activity at this point.
            if (allowPatientSearch) {
                activities.add(EInitialActivity.PatientSearch);
            }
            ServiceLookup.lookup(StateMachine.class).setAllowedActivities(
                    activities.toArray(new ActivityType[activities.size()])
            );
        }

        // The cast relies on the steps above having made PatientSearch the current activity; any
        // other activity type throws ClassCastException here.
        PatientSearchActivity patientSearchActivity = (PatientSearchActivity) ServiceLookup.lookup(StateMachine.class).currentActivityProperty().get();
        PatientSearchModel model = patientSearchActivity.getDataModel();
        // setAll replaces whatever the search list held, so the found patient is the only entry.
        model.getPatients().setAll(new SimplePatient(patient));

        // Relies on the first view of the activity being a PatientSearchView, else the cast fails.
        PatientSearchView searchView = (PatientSearchView) patientSearchActivity.getActivityViews().get(0);
        if (isShutdownOnErrorOrComplete()) {
            // setManaged(false) also removes the widget from layout, so no empty gap is left where
            // it was hidden.
            searchView.getQueryWidget().setVisible(false);
            searchView.getQueryWidget().setManaged(false);
        } else {
            // Without the shutdown flag, the query field stays visible and is prefilled with the
            // patient ID read from the loaded record.
            searchView.setPatientIdText(patient.getPatientId());
        }
    }

    @Override
    public String getDisplayName() {
        return I18N.translate(ShowPatientCommand.class, "ShowPatientCommand.DisplayName");
    }
}
