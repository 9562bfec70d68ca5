/*
 * Sets up the rescue search screen: a patient info node, the delete, unlock, analyze, reassign and
 * export actions that act on the data model's selected recording, and the search view. Most
 * actions receive the selection through bindWhenDisplayed. The unlock action instead gets it from
 * a listener that is added in onResume and removed in onPause. The analyze and reassign actions
 * write their results back into the model's recording property, and analyze also writes into the
 * recording data property.
 */
package ch.schiller.semaft.activity.rescuesearch;

import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.recording.PatientInfoNode;
import ch.schiller.semaft.activity.AnalyzeRecordingAction;
import ch.schiller.semaft.activity.ManualExportAction;
import ch.schiller.semaft.activity.reassign.StartReassignAction;
import ch.schiller.semaft.activity.recordingsearch.DeleteRecordingAction;
import ch.schiller.semaft.activity.recordingsearch.UnlockRecordingAction;
import ch.schiller.semaft.settings.general.EInitialActivity;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.Navigator;

import java.util.Collections;

import javafx.beans.value.ChangeListener;

public final class RescueSearchActivity extends Activity<RescueSearchModel>
{
	/**
	 * Assigned in onCreate; onResume and onPause add and remove this same instance.
	 */
	private ChangeListener<SimpleRecording> selectedRecordingListener;

	public RescueSearchActivity()
	{
		super(SchillerIconViewFactory.createGlyph(ESchillerIcon.RESCUE), EInitialActivity.RescueSearch);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(final RescueSearchModel dataModel, final Navigator navigator)
	{
		super.onCreate(dataModel, navigator);
		// Info node
		PatientInfoNode patientInfoNode = new PatientInfoNode(dataModel.patientIdProperty(), dataModel.firstnameProperty(),
				dataModel.lastnameProperty(), dataModel.genderProperty(), dataModel.dateOfBirthProperty());
		register(patientInfoNode);
		// The patient info is visible only while a recording is selected.
		bindWhenDisplayed(patientInfoNode.visibleProperty(), dataModel.selectedRecordingProperty().isNotNull());
		infoNode.set(patientInfoNode);

		// Delete action
		DeleteRecordingAction deleteRecordingAction = new DeleteRecordingAction(null, getDataModel().getRecordings());
		register(deleteRecordingAction);
		bindWhenDisplayed(deleteRecordingAction.selectedRecordingProperty(), getDataModel().selectedRecordingProperty());
		activityActions.add(deleteRecordingAction);

		// Unlock action
		UnlockRecordingAction unlockRecordingAction = new UnlockRecordingAction(null, dataModel.getRecordings());
		register(unlockRecordingAction);
		// Unlike the other actions, this one gets no binding; its selection list is filled by
		// selectedRecordingListener.
		activityActions.add(unlockRecordingAction);

		selectedRecordingListener = (obs, oldRecording, newRecording) ->
		{
			// Mirrors a single selection into the list: null empties the list, otherwise the list
			// holds just the new recording.
			if (newRecording == null)
			{
				unlockRecordingAction.getSelectedRecordings().clear();
			}
			else
			{
				unlockRecordingAction.getSelectedRecordings().setAll(Collections.singleton(newRecording));
			}
		};

		// Analyze action
		AnalyzeRecordingAction analyzeRecordingAction = new AnalyzeRecordingAction(null, getDataModel().getRecordings(), null,
				getDataModel().recordingProperty()::set, getDataModel().recordingDataProperty()::set);
		register(analyzeRecordingAction);
		bindWhenDisplayed(analyzeRecordingAction.selectedRecordingProperty(), getDataModel().selectedRecordingProperty());
		activityActions.add(analyzeRecordingAction);

		// Reassign action
		StartReassignAction startReassignAction = new StartReassignAction(null, getDataModel().getRecordings(),
				getDataModel().recordingProperty()::set);
		register(startReassignAction);
		bindWhenDisplayed(startReassignAction.selectedRecordingProperty(), getDataModel().selectedRecordingProperty());
		activityActions.add(startReassignAction);

		// Manual export action
		ManualExportAction manualExportAction = new ManualExportAction(null, getDataModel().getRecordings());
		register(manualExportAction);
		bindWhenDisplayed(manualExportAction.selectedRecordingProperty(), getDataModel().selectedRecordingProperty());
		activityActions.add(manualExportAction);

		// The view receives the navigator, the model, and the analyze and delete actions created
		// above.
		activityViews.add(new RescueSearchView(navigator, dataModel, analyzeRecordingAction, deleteRecordingAction));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting()
	{
		return RescueSearchLayoutSettings.ACTIVITYBAR_LAYOUT;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting()
	{
		return RescueSearchLayoutSettings.NAVIGATIONBAR_LAYOUT;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// Paired with the removal in onPause, so repeated resumes do not stack duplicate
		// listeners. Selection changes made while paused are not mirrored into the unlock action.
		getDataModel().selectedRecordingProperty().addListener(selectedRecordingListener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		getDataModel().selectedRecordingProperty().removeListener(selectedRecordingListener);
	}
}
