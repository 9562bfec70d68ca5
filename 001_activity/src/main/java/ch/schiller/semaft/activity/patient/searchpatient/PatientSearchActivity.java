/*
 * Sets up the patient search screen: its actions, its patient info panel and its main view, all
 * wired to one PatientSearchModel. onCreate creates each action, registers it, ties its selection
 * to the model's selected patient or recording through bindWhenDisplayed, and appends it to
 * activityActions, so the list follows creation order. Actions for network mode and for the
 * licensed recorder, analyzer and reassign options are added only when the matching setting or
 * license option is active. The layout of the activity bar and the navigation bar comes from
 * PatientSearchLayoutSettings.
 */
package ch.schiller.semaft.activity.patient.searchpatient;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.recording.PatientInfoNode;
import ch.schiller.semaft.activity.AnalyzeRecordingAction;
import ch.schiller.semaft.activity.ManualExportAction;
import ch.schiller.semaft.activity.ManualImportAction;
import ch.schiller.semaft.activity.externalanalyzer.ExternalAnalyzerAction;
import ch.schiller.semaft.activity.externalrecorder.ExternalRecorderAction;
import ch.schiller.semaft.activity.patient.DeletePatientAction;
import ch.schiller.semaft.activity.patient.editpatient.EditPatientAction;
import ch.schiller.semaft.activity.patient.newpatient.NewPatientAction;
import ch.schiller.semaft.activity.reassign.StartReassignAction;
import ch.schiller.semaft.activity.recordingsearch.DeleteRecordingAction;
import ch.schiller.semaft.activity.recordingsearch.LoadAndGeneratePdfAction;
import ch.schiller.semaft.activity.recordingsearch.LoadAndPrintAction;
import ch.schiller.semaft.activity.recordingsearch.UnlockRecordingAction;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.settings.general.EInitialActivity;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.Navigator;

/**
 * Typed on PatientSearchModel, so getDataModel gives that model throughout.
 */
public class PatientSearchActivity extends Activity<PatientSearchModel>
{
    public PatientSearchActivity()
    {
        super(SchillerIconViewFactory.createGlyph(ESchillerIcon.PATIENTS),
              EInitialActivity.PatientSearch);
    }

    @Override
    public void onCreate(PatientSearchModel dataModel, Navigator navigator)
    {
        super.onCreate(dataModel, navigator);

        // The analyze action gets the patient and recording lists, the model's analyzer commands,
        // and setters that write the chosen recording and its data back into the model. When that
        // option is licensed, those analyzer commands are filled by the external analyzer listener
        // added further down.
        AnalyzeRecordingAction analyzeRecordingAction = new AnalyzeRecordingAction(dataModel.getPatients(), dataModel.getRecordings(),
                                                                                   dataModel.analyzerCommandsProperty(),
                                                                                   dataModel.recordingProperty()::set,
                                                                                   dataModel.recordingDataProperty()::set);
        register(analyzeRecordingAction); 
        // The action's selected-recording property is passed first and the model's property
        // second. The same pattern is used for each action below, and addExternalRecorderAction
        // reverses it for commands.
        bindWhenDisplayed(analyzeRecordingAction.selectedRecordingProperty(), dataModel.selectedRecordingProperty());
        activityActions.add(analyzeRecordingAction);

        EditPatientAction editPatientAction = new EditPatientAction(navigator,
                                                                    dataModel.getPatients(),
                                                                    dataModel.patientProperty()::set);
        register(editPatientAction);
        bindWhenDisplayed(editPatientAction.selectedPatientProperty(), dataModel.selectedPatientProperty());
        activityActions.add(editPatientAction);

        // The new-patient and import actions receive no selection binding.
        NewPatientAction newPatientAction = new NewPatientAction(navigator);
        register(newPatientAction);
        activityActions.add(newPatientAction);

        DeletePatientAction deletePatientAction = new DeletePatientAction(dataModel.getPatients());
        register(deletePatientAction);
        bindWhenDisplayed(deletePatientAction.selectedPatientProperty(), dataModel.selectedPatientProperty());
        activityActions.add(deletePatientAction);
        
        DeleteRecordingAction deleteRecordingAction = new DeleteRecordingAction(dataModel.getPatients(),
                                                                                dataModel.getRecordings());
        register(deleteRecordingAction);
        bindWhenDisplayed(deleteRecordingAction.selectedRecordingProperty(), dataModel.selectedRecordingProperty());
        activityActions.add(deleteRecordingAction);
        
        ManualImportAction manualImportAction = new ManualImportAction();
        register(manualImportAction);
        activityActions.add(manualImportAction);
        
        ManualExportAction manualExportAction = new ManualExportAction(dataModel.getPatients(),
                                                                       dataModel.getRecordings());
        register(manualExportAction);
        bindWhenDisplayed(manualExportAction.selectedRecordingProperty(), dataModel.selectedRecordingProperty());
        activityActions.add(manualExportAction);

        LoadAndGeneratePdfAction pdfAction = new LoadAndGeneratePdfAction();
        register(pdfAction);
        activityActions.add(pdfAction);

        LoadAndPrintAction printAction = new LoadAndPrintAction();
        register(printAction);
        activityActions.add(printAction);

        // The info node receives the whole model, and its visibility follows whether any patient
        // is selected.
        PatientInfoNode patientInfoNode = new PatientInfoNode(dataModel);
        register(patientInfoNode);
        bindWhenDisplayed(patientInfoNode.visibleProperty(), dataModel.selectedPatientProperty().isNotNull());
        infoNode.set(patientInfoNode);

        // The view gets four of the actions directly: edit, delete patient, analyze and delete
        // recording. It also gets the model and the navigator.
        activityViews.add(new PatientSearchView(getDataModel(), getNavigator(), editPatientAction, deletePatientAction, analyzeRecordingAction, deleteRecordingAction));

        // Unlocking recordings is offered only when the NETWORK bootstrap setting is on.
        if (BootstrapSettingsProvider.NETWORK.get()) {
            addUnlockRecordingAction();
        }

        // Each license option is looked up separately, so any combination of the six optional
        // actions can be present, appended in this order.
        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.RestingRecorder)) {
            addStartRestingRecorderAction();
        }

        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ExerciseRecorder)) {
            addStartExerciseRecorderAction();
        }

        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.SpiroRecorder)) {
            addStartSpirometryRecorderAction();
        }

        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ExternalRecorder)) {
            addExternalRecorderAction();
        }

        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ExternalAnalyzer)) {
            addExternalAnalyzerAction();
        }

        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ReassignRecordings)) {
            addStartReassignAction();
        }

        // The PDF and print actions work on the model's multi-selection list, so their lists are
        // bound by content rather than to the single selected recording.
        bindContentWhenDisplayed(pdfAction.getSelectedRecordings(), getDataModel().getSelectedRecordings());
        bindContentWhenDisplayed(printAction.getSelectedRecordings(), getDataModel().getSelectedRecordings());
    }

    private void addStartRestingRecorderAction()
    {
        // The resting recorder gets the patient list and the patient setter, while the exercise
        // and spirometry actions below get the whole model instead.
        StartRestingRecorderAction startRestingRecorderAction = new StartRestingRecorderAction(getNavigator(), getDataModel().getPatients(),
                                                                                               getDataModel().patientProperty()::set);
        register(startRestingRecorderAction);
        bindWhenDisplayed(startRestingRecorderAction.selectedPatientProperty(), getDataModel().selectedPatientProperty());
        activityActions.add(startRestingRecorderAction);
    }

    private void addStartExerciseRecorderAction()
    {
        StartExerciseRecorderAction startExerciseRecorderAction = new StartExerciseRecorderAction(getNavigator(), getDataModel());
        register(startExerciseRecorderAction);
        bindWhenDisplayed(startExerciseRecorderAction.selectedPatientProperty(), getDataModel().selectedPatientProperty());
        activityActions.add(startExerciseRecorderAction);
    }

    private void addStartSpirometryRecorderAction()
    {
        StartSpirometryRecorderAction startSpirometryRecorderAction = new StartSpirometryRecorderAction(getNavigator(), getDataModel());
        register(startSpirometryRecorderAction);
        bindWhenDisplayed(startSpirometryRecorderAction.selectedPatientProperty(), getDataModel().selectedPatientProperty());
        activityActions.add(startSpirometryRecorderAction);
    }

    private void addUnlockRecordingAction()
    {
        UnlockRecordingAction unlockRecordingAction = new UnlockRecordingAction(getDataModel().getPatients(),
                                                                                getDataModel().getRecordings());

        // The action's selection list follows the model's selected recordings only when NETWORK is
        // on.
        if (BootstrapSettingsProvider.NETWORK.get()) {
            bindContentWhenDisplayed(unlockRecordingAction.getSelectedRecordings(), getDataModel().getSelectedRecordings());
        }

        register(unlockRecordingAction);
        activityActions.add(unlockRecordingAction);
    }

    private void addExternalRecorderAction()
    {
        ExternalRecorderAction externalRecorderAction = new ExternalRecorderAction(getNavigator(), getDataModel().getPatients(),
                                                                                              getDataModel().getRecordings());
        register(externalRecorderAction);
        // The direction is reversed here: the model's recorder commands property is passed first
        // and the action's commands second. The patient and predefined visit bindings keep the
        // action-first order.
        bindWhenDisplayed(getDataModel().recorderCommandsProperty(), externalRecorderAction.commandsProperty());
        bindWhenDisplayed(externalRecorderAction.selectedPatientProperty(), getDataModel().selectedPatientProperty());
        bindWhenDisplayed(externalRecorderAction.predefinedVisitProperty(), getDataModel().predefinedVisitProperty());
        activityActions.add(externalRecorderAction);
    }

    private void addExternalAnalyzerAction()
    {
        ExternalAnalyzerAction externalAnalyzerAction = new ExternalAnalyzerAction(getNavigator(), getDataModel().getPatients(),
                                                                                   getDataModel().getRecordings());
        register(externalAnalyzerAction);
        // A listener, not a binding, copies each new analyzer command value into the model, where
        // the analyze action created in onCreate was given that property.
        addListenerWhenDisplayed(externalAnalyzerAction.commandsProperty(), (obs, oldValue, newValue) -> getDataModel().analyzerCommandsProperty().set(newValue));
        bindWhenDisplayed(externalAnalyzerAction.selectedRecordingProperty(), getDataModel().selectedRecordingProperty());
        activityActions.add(externalAnalyzerAction);
    }

    private void addStartReassignAction()
    {
        // The reassign action receives both lists and the model's recording setter.
        StartReassignAction startReassignAction = new StartReassignAction(getDataModel().getPatients(), getDataModel().getRecordings(),
                                                                          getDataModel().recordingProperty()::set);
        register(startReassignAction);
        bindWhenDisplayed(startReassignAction.selectedRecordingProperty(), getDataModel().selectedRecordingProperty());
        activityActions.add(startReassignAction);
    }

    /**
     * The setting that holds the saved layout of this activity's action bar.
     */
    @Override
    public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting()
    {
        return PatientSearchLayoutSettings.ACTIVITYBAR_LAYOUT;
    }

    /**
     * The setting that holds the saved layout of this activity's navigation bar.
     */
    @Override
    public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting()
    {
        return PatientSearchLayoutSettings.NAVIGATIONBAR_LAYOUT;
    }
}
