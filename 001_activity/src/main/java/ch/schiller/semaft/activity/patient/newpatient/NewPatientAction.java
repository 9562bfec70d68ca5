/*
 * Provides the navigation action that opens the new-patient activity. While the owning activity is
 * shown, the action is enabled only when the current user holds the AddPatient privilege; the
 * binding is made in onResume and released in onPause.
 */
package ch.schiller.semaft.activity.patient.newpatient;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.semaft.activity.patient.EPatientActivities;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.ILifecycleComponent;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.usermanagement.model.EPrivilege;

public final class NewPatientAction extends ActivityAction implements ILifecycleComponent {

	public static final String KEY = "NewPatientAction";

	public NewPatientAction(Navigator navigator) {
		super(KEY, I18N.translate(NewPatientAction.class, "NewPatientAction.Text"), null);
		setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.PATIENT_NEW));

		setEventHandler(e -> navigator.navigateToActivity(EPatientActivities.NewPatient));
		getStyleClass().add("navigation-action");
	}

	@Override
	public void onResume() {
		// The privilege service is looked up on each resume and its observable value is negated,
		// so a withdrawn privilege disables the button at once.
		disabledProperty().bind(
				ServiceLookup.<ObservablePrivileges>lookup(ObservablePrivileges.class).get(EPrivilege.AddPatient).not());
	}

	@Override
	public void onPause() {
		disabledProperty().unbind();
	}
}
