/*
 * Builds the recording search screen: onCreate creates a patient info node, the recording actions
 * and the search view, and ties each action to the data model's selection. The unlock, external
 * analyzer, reassign and server export actions are added only when network mode or the matching
 * license option is on. While the activity is resumed, the external analyzer's command list is
 * forwarded into the data model. The analyze action is given that same model property, so it sees
 * those commands.
 */
package ch.schiller.semaft.activity.recordingsearch;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.recording.PatientInfoNode;
import ch.schiller.semaft.activity.AnalyzeRecordingAction;
import ch.schiller.semaft.activity.ManualExportAction;
import ch.schiller.semaft.activity.externalanalyzer.ExternalAnalyzerAction;
import ch.schiller.semaft.activity.reassign.StartReassignAction;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.settings.general.EInitialActivity;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.Navigator;

import java.util.List;

import javafx.beans.value.ChangeListener;

public class RecordingSearchActivity extends Activity<RecordingSearchModel> {

    /**
     * Copies each new command list from the external analyzer action into the model's
     * analyzerCommandsProperty, which onCreate also hands to the analyze action.
     */
    private final ChangeListener<List<String>> commandListener = (observable, oldValue,
        newValue) -> getDataModel().analyzerCommandsProperty().set(newValue);

    /**
     * Stays null unless the ExternalAnalyzer license option was present during onCreate, which is
     * why onResume and onPause test it.
     */
    private ExternalAnalyzerAction externalAnalyzerAction = null;

    public RecordingSearchActivity() {
        super(SchillerIconViewFactory.createGlyph(ESchillerIcon.RECORDING_SEARCH), EInitialActivity.RecordingSearch);
    }

    @Override
    public void onCreate(RecordingSearchModel dataModel, Navigator navigator) {
        super.onCreate(dataModel, navigator);

        // ----------- infoNode --------------
        PatientInfoNode patientInfoNode = new PatientInfoNode(dataModel.patientIdProperty(),
            dataModel.firstnameProperty(), dataModel.lastnameProperty(), dataModel.genderProperty(),
            dataModel.dateOfBirthProperty());
        // The patient info is shown only while a recording is selected, so the header stays empty
        // when nothing is chosen.
        bindWhenDisplayed(patientInfoNode.visibleProperty(), getDataModel().selectedRecordingProperty().isNotNull());
        register(patientInfoNode);
        infoNode.set(patientInfoNode);

        // ----------- actions --------------
        // analyze recording action
        AnalyzeRecordingAction analyzeRecordingAction = new AnalyzeRecordingAction(null, getDataModel()
            .getRecordings(), dataModel.analyzerCommandsProperty(), getDataModel().recordingProperty()::set,
            getDataModel().recordingDataProperty()::set);
        // The analyze action is given the set methods of the model's recording and recording data
        // properties, so it writes its results back into the model.
        register(analyzeRecordingAction);
        bindWhenDisplayed(analyzeRecordingAction.selectedRecordingProperty(),
            getDataModel().selectedRecordingProperty());
        // Actions go into activityActions in creation order: analyze, delete, manual export, PDF,
        // print, and then the optional ones in the order they are checked below.
        activityActions.add(analyzeRecordingAction);

        // delete action
        DeleteRecordingAction deleteRecordingAction = new DeleteRecordingAction(null, getDataModel().getRecordings());
        register(deleteRecordingAction);
        // Single-selection actions like this one are tied to selectedRecordingProperty, while the
        // PDF, print, unlock and server export actions bind the whole selected-recordings list
        // through bindContentWhenDisplayed.
        bindWhenDisplayed(deleteRecordingAction.selectedRecordingProperty(),
            getDataModel().selectedRecordingProperty());
        activityActions.add(deleteRecordingAction);

        // manual export action
        addManualExportAction();

        // show analyzed pdf file
        addPdfAction();

        // show dialog to print analyzed pdf file
        addPrintAction();

        // ----------- activity views --------------
        activityViews.add(new RecordingSearchView(navigator, getDataModel(), analyzeRecordingAction,
            deleteRecordingAction));

        // ----------- enable unlock action in network mode --------------
        if (BootstrapSettingsProvider.NETWORK.get()) {
            // Network mode is read from the bootstrap settings; without it no unlock action is
            // created.
            addUnlockRecordingAction();
        }

        // ----------- enable action if license option is enabled --------------
        // external analyzer action
        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ExternalAnalyzer)) {
            // The license service is looked up afresh for each of the three options.
            addExternalAnalyzerAction();
        }

        // reassign action
        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ReassignRecordings)) {
            addStartReassignAction();
        }

        // server export action
        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.MaintenanceRecordingExport)) {
            addServerExportActions();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (externalAnalyzerAction != null) {
            // The listener is attached only while the activity is resumed and removed in onPause,
            // so commands produced while paused don't reach the model; the null check covers an
            // unlicensed external analyzer.
            externalAnalyzerAction.commandsProperty().addListener(commandListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (externalAnalyzerAction != null) {
            externalAnalyzerAction.commandsProperty().removeListener(commandListener);
        }
    }

    private void addPdfAction() {
        // build action
        LoadAndGeneratePdfAction pdfAction = new LoadAndGeneratePdfAction();
        // register action
        register(pdfAction);
        // bind the selected recordings while displayed
        bindContentWhenDisplayed(pdfAction.getSelectedRecordings(), getDataModel().getSelectedRecordings());
        // add to activity actions
        activityActions.add(pdfAction);
    }

    private void addPrintAction() {
        // build action
        LoadAndPrintAction printAction = new LoadAndPrintAction();
        // register action
        register(printAction);
        // bind the selected recordings while displayed
        bindContentWhenDisplayed(printAction.getSelectedRecordings(), getDataModel().getSelectedRecordings());
        // add to activity actions
        activityActions.add(printAction);
    }

    private void addManualExportAction() {
        ManualExportAction manualExportAction = new ManualExportAction(null, getDataModel().getRecordings());
        register(manualExportAction);
        bindWhenDisplayed(manualExportAction.selectedRecordingProperty(), getDataModel().selectedRecordingProperty());
        activityActions.add(manualExportAction);
    }

    private void addUnlockRecordingAction() {
        UnlockRecordingAction unlockRecordingAction = new UnlockRecordingAction(null, getDataModel().getRecordings());
        register(unlockRecordingAction);
        bindContentWhenDisplayed(unlockRecordingAction.getSelectedRecordings(), getDataModel()
            .getSelectedRecordings());
        activityActions.add(unlockRecordingAction);
    }

    private void addExternalAnalyzerAction() {
        // Kept in a field, unlike the other actions, because onResume and onPause need it to add
        // and remove commandListener.
        externalAnalyzerAction = new ExternalAnalyzerAction(getNavigator(), null, getDataModel().getRecordings());
        register(externalAnalyzerAction);
        bindWhenDisplayed(externalAnalyzerAction.selectedRecordingProperty(), getDataModel()
            .selectedRecordingProperty());
        activityActions.add(externalAnalyzerAction);
    }

    private void addStartReassignAction() {
        // The reassign action gets the set method of the model's recording property, so it can
        // replace the current recording.
        StartReassignAction startReassignAction = new StartReassignAction(null, getDataModel().getRecordings(),
            getDataModel().recordingProperty()::set);
        register(startReassignAction);
        bindWhenDisplayed(startReassignAction.selectedRecordingProperty(), getDataModel().selectedRecordingProperty());
        activityActions.add(startReassignAction);
    }

    private void addServerExportActions() {
        // server export action
        ServerExportAction serverExportAction = new ServerExportAction();
        register(serverExportAction);
        bindContentWhenDisplayed(serverExportAction.getSelectedRecordings(), getDataModel().getSelectedRecordings());
        activityActions.add(serverExportAction);
    }

    @Override
    public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting() {
        // Returns a fixed settings property from RecordingSearchLayoutSettings; the navigation bar
        // has its own one below.
        return RecordingSearchLayoutSettings.ACTIVITYBAR_LAYOUT;
    }

    @Override
    public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting() {
        return RecordingSearchLayoutSettings.NAVIGATIONBAR_LAYOUT;
    }
}
