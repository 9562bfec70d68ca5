/*
 * Builds the inbox search activity. onCreate sets up a patient info node and a series of recording
 * actions, each registered, bound to the model's selected recording while displayed, and added to
 * the activity actions, then adds the InboxSearchView. The analyze, delete and export actions are
 * always added; unlock depends on the NETWORK bootstrap setting, and the external analyzer and
 * reassign actions depend on license options. When the external analyzer action exists, its
 * command list is copied into the model's analyzer commands while the activity is resumed. The
 * listener for this is added in onResume and removed in onPause.
 */
package ch.schiller.semaft.activity.inbox;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.SimpleRecording;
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
import ch.schiller.semaft.activity.recordingsearch.DeleteRecordingAction;
import ch.schiller.semaft.activity.recordingsearch.UnlockRecordingAction;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.settings.general.EInitialActivity;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.Navigator;

import java.util.Collections;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * Activity which displays a search of the recordings in the inbox.
 */
public final class InboxSearchActivity extends Activity<InboxSearchModel> {
	/**
	 * Kept in a field so that onPause removes the same listener instance that onResume added.
	 */
	private final ChangeListener<List<String>> commandListener = (observable, oldValue, newValue) -> onCommandsChanged(observable, oldValue, newValue);

	/**
	 * Stays null unless the ExternalAnalyzer license option is present, which is why onResume and
	 * onPause check it before using it.
	 */
	private ExternalAnalyzerAction externalAnalyzerAction = null;

	public InboxSearchActivity() {
		super(SchillerIconViewFactory.createGlyph(ESchillerIcon.INBOX), EInitialActivity.InboxSearch);
	}

	@Override
	public void onCreate(final InboxSearchModel dataModel, final Navigator navigator) {
		super.onCreate(dataModel, navigator);

		final PatientInfoNode patientInfoNode = new PatientInfoNode(dataModel);
		register(patientInfoNode);
		// The info node is visible only while a recording is selected.
		bindWhenDisplayed(patientInfoNode.visibleProperty(), dataModel.selectedRecordingProperty().isNotNull());
		infoNode.set(patientInfoNode);

		// The analyzer gets the model's analyzer commands, which onCommandsChanged fills from the
		// external analyzer. It writes the loaded recording and its data back into the model
		// through the two setters.
		final AnalyzeRecordingAction analyzeRecordingAction = new AnalyzeRecordingAction(null, getDataModel().getRecordings(),
				dataModel.analyzerCommandsProperty(),
				getDataModel().recordingProperty()::set,
				getDataModel().recordingDataProperty()::set);
		register(analyzeRecordingAction);
		bindWhenDisplayed(analyzeRecordingAction.selectedRecordingProperty(), getDataModel().selectedRecordingProperty());
		activityActions.add(analyzeRecordingAction);

		final DeleteRecordingAction deleteRecordingAction = new DeleteRecordingAction(null, getDataModel().getRecordings());
		register(deleteRecordingAction);
		bindWhenDisplayed(deleteRecordingAction.selectedRecordingProperty(), getDataModel().selectedRecordingProperty());
		activityActions.add(deleteRecordingAction);

		addManualExportAction();

		// The unlock action is offered only when the NETWORK bootstrap setting is on.
		if (BootstrapSettingsProvider.NETWORK.get()) {
			addUnlockRecordingAction();
		}

		if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ExternalAnalyzer)) {
			addExternalAnalyzerAction();
		}

		if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ReassignRecordings)) {
			addStartReassignAction();
		}

		// The view gets the analyze and delete actions directly, in addition to their place in
		// activityActions.
		activityViews.add(new InboxSearchView(navigator, dataModel, analyzeRecordingAction, deleteRecordingAction));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (externalAnalyzerAction != null) {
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

	@Override
	public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting() {
		return InboxSearchLayoutSettings.ACTIVITYBAR_LAYOUT;
	}

	@Override
	public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting() {
		return InboxSearchLayoutSettings.NAVIGATIONBAR_LAYOUT;
	}

	private void addManualExportAction() {
		final ManualExportAction manualExportAction = new ManualExportAction(null, getDataModel().getRecordings());
		register(manualExportAction);
		bindWhenDisplayed(manualExportAction.selectedRecordingProperty(), getDataModel().selectedRecordingProperty());
		activityActions.add(manualExportAction);
	}

	private void addUnlockRecordingAction() {
		final UnlockRecordingAction unlockRecordingAction = new UnlockRecordingAction(null, getDataModel().getRecordings());
		register(unlockRecordingAction);
		activityActions.add(unlockRecordingAction);

		// Unlike the other actions, unlock works on a list of selected recordings, so the single
		// selection is mirrored into it: null clears the list, and any other value replaces it
		// with a one-element list.
		final ChangeListener<SimpleRecording> selectedRecordingListener = (observable, oldValue, newValue) -> {
			if (newValue == null) {
				unlockRecordingAction.getSelectedRecordings().clear();
			} else {
				unlockRecordingAction.getSelectedRecordings().setAll(Collections.singleton(newValue));
			}
		};
		addListenerWhenDisplayed(getDataModel().selectedRecordingProperty(), selectedRecordingListener);
	}

	private void addExternalAnalyzerAction() {
		// Stored in the field rather than a local so that onResume and onPause can attach and
		// detach the command listener.
		externalAnalyzerAction = new ExternalAnalyzerAction(getNavigator(), null, getDataModel().getRecordings());
		register(externalAnalyzerAction);
		bindWhenDisplayed(externalAnalyzerAction.selectedRecordingProperty(), getDataModel().selectedRecordingProperty());
		activityActions.add(externalAnalyzerAction);
	}

	private void addStartReassignAction() {
		// The reassign action writes its resulting recording into the model's recording property.
		final StartReassignAction startReassignAction = new StartReassignAction(null, getDataModel().getRecordings(), getDataModel().recordingProperty()::set);
		register(startReassignAction);
		bindWhenDisplayed(startReassignAction.selectedRecordingProperty(), getDataModel().selectedRecordingProperty());
		activityActions.add(startReassignAction);
	}

	private void onCommandsChanged(@SuppressWarnings("unused") final ObservableValue observable, @SuppressWarnings("unused") final List oldValue,
			final List newValue) {
		// Only the new list is used; it replaces the model's analyzer commands, the same property
		// handed to the analyze action in onCreate.
		getDataModel().analyzerCommandsProperty().set(newValue);
	}
}
