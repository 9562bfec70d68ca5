/*
 * Provides an action that starts the reassign workflow for the currently selected recording. When
 * triggered, it reloads the full recording by id and stops if the recording or its patient no
 * longer exists. If the recording is locked, it shows an info dialog and stops. Otherwise it hands
 * the recording to the consumer and navigates to the reassign activity. While resumed, its
 * disabled state follows the selection and the AssignRecording privilege, and onPause releases
 * that binding.
 */
package ch.schiller.semaft.activity.reassign;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.semaft.base.EntityExistCheck;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.ILifecycleComponent;
import ch.schiller.ui.workflow.statemachine.StateMachine;
import ch.schiller.usermanagement.model.EPrivilege;

import java.util.function.Consumer;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;

public final class StartReassignAction extends ActivityAction implements ILifecycleComponent
{
	public static final String KEY = "StartReassignAction";

	/**
	 * The selection is set from outside through selectedRecordingProperty, and both the click
	 * handler and the disabled binding read it.
	 */
	private final ObjectProperty<SimpleRecording> selectedRecording = new SimpleObjectProperty<>();

	private final Consumer<Recording> recordingConsumer;

	public StartReassignAction( ObservableList<SimplePatient> patients, ObservableList<SimpleRecording> recordings,
			Consumer<Recording> recordingConsumer )
	{
		super( KEY, I18N.translate( StartReassignAction.class, "StartReassignAction.Text" ), SchillerIconViewFactory.createGlyph( ESchillerIcon.RECORDING_REASSIGN ) );
		this.recordingConsumer = recordingConsumer;
		// The selection is read at click time, and the patient and recording lists are passed on
		// to the existence checks.
		setEventHandler( event -> reassign( selectedRecording.get(), patients, recordings ) );
		getStyleClass().add( "navigation-action" );
	}

	public ObjectProperty<SimpleRecording> selectedRecordingProperty()
	{
		return selectedRecording;
	}

	private void reassign( SimpleRecording simpleRecording, ObservableList<SimplePatient> patients, ObservableList<SimpleRecording> recordings )
	{
		// The recording is reloaded by id, so the checks below see the current stored state rather
		// than the list entry. A null selection would fail here, and only the disabled binding
		// keeps the action off in that case.
		Recording recording = SemaFTServiceLocator.getService( IRecordingService.class ).getRecording( simpleRecording.getId() );
		// look if recording and patient still exist in the database
		if( !EntityExistCheck.recordingExists( simpleRecording.getId(), recording, recordings ) )
			return;
		// The patient is taken from the freshly loaded recording's visit, not from the selected
		// list entry.
		if( !EntityExistCheck.patientExists( recording.getVisit().getPatient(), patients, recordings ) )
			return;

		// The lock is checked again on the loaded recording because the disabled binding only sees
		// the lock state of the selected entry.
		if( recording.getLock() != null )
		{
			Dialogs.showInfo( I18N.translate( StartReassignAction.class, "StartReassignAction.RecordingLocked.Title" ), I18N.translate( StartReassignAction.class, "StartReassignAction.RecordingLocked.Text" ), "LockedRecordingsSelectedDialog" );
			return;
		}

		// The recording goes to the consumer before navigation, so it is already handed over when
		// the reassign activity opens.
		recordingConsumer.accept( recording );
		ServiceLookup.lookup( StateMachine.class ).getNavigator().navigateToActivity( ERecordingReassignActivities.RecordingReassign );
	}

	@Override
	public void onResume()
	{
		// Both the selection and the privilege observable are dependencies, so the binding is
		// recomputed whenever either one changes.
		disabledProperty().bind( Bindings.createBooleanBinding( this::isActionDisabled, selectedRecording, ServiceLookup.lookup( ObservablePrivileges.class ).get( EPrivilege.AssignRecording ) ) );
	}

	@Override
	public void onPause()
	{
		disabledProperty().unbind();
	}

	private boolean isActionDisabled()
	{
		boolean hasPrivilege = ServiceLookup.lookup( ObservablePrivileges.class ).get( EPrivilege.AssignRecording ).get();
		SimpleRecording recording = selectedRecording.get();
		// For example, if the privilege is granted but the selected recording has a lock, the
		// result is true and the action stays disabled. The action is enabled only when the
		// privilege is held and an unlocked recording is selected.
		return !hasPrivilege || recording == null || recording.getLock() != null;

	}
}
