/*
 * Provides the save action for editing an existing patient. Its disabled state is bound in
 * onResume and released in onPause, so the binding lives only while the activity is shown. Saving
 * is enabled only when the model has a non-empty patient id and unsaved changes and, in network
 * mode, only while the server is available. A click hands the model to PatientUpdater and returns
 * to the previous activity only when it reports success; any exception is logged and shown in an
 * error dialog.
 */
package ch.schiller.semaft.activity.patient.editpatient;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.services.ObservableServerConnectionState;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.ILifecycleComponent;
import ch.schiller.ui.workflow.Navigator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UpdatePatientAction extends ActivityAction implements ILifecycleComponent {

	public static final String KEY = "UpdatePatientAction";
	private static final Logger LOG = LoggerFactory.getLogger(UpdatePatientAction.class);

	private final EditPatientModel dataModel;

	public UpdatePatientAction(EditPatientModel dataModel, Navigator navigator) {
		super(KEY, I18N.translate(UpdatePatientAction.class, "UpdatePatientAction.Text"), null);
		setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.SAVE));
		getStyleClass().add("navigation-default-action");

		// The handler uses the constructor arguments directly, so it does not depend on the field
		// assignment below.
		setEventHandler(e -> updatePatient(dataModel, navigator));

		this.dataModel = dataModel;
	}

	@Override
	public void onResume() {
		// The network setting is read on every resume, so the condition used matches the setting
		// in force when the activity is shown.
		if (BootstrapSettingsProvider.NETWORK.get()) {
			disabledProperty().bind(
					dataModel.patientIdProperty().isEmpty()
						.or(dataModel.dirtyBinding().not())
						.or(ServiceLookup.<ObservableServerConnectionState>lookup(ObservableServerConnectionState.class).serverUnavailableProperty()));
		} else {
			disabledProperty().bind(
					dataModel.patientIdProperty().isEmpty()
						.or(dataModel.dirtyBinding().not()));
		}
	}

	@Override
	public void onPause() {
		// Releasing the binding stops the action from tracking the model and server state while
		// the activity is paused.
		disabledProperty().unbind();
	}

	private void updatePatient(EditPatientModel dataModel, Navigator navigator) {
		try {
			// On a false result the activity stays open, so the user keeps the edited data.
			if (new PatientUpdater().updatePatient(dataModel)) {
				navigator.navigateBack();
			}
		} catch (Exception e) {
			LOG.error("Error updating patient", e);
			Dialogs.showError(
					I18N.translate(UpdatePatientAction.class, "UpdatePatientAction.Error.Title"),
					I18N.translate(UpdatePatientAction.class, "UpdatePatientAction.Error.Text"),
					"UpdatePatientErrorDialog");
		}
	}
}
