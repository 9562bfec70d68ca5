/*
 * Provides the save action that stores a new patient and returns to the previous activity on
 * success. Its disabled state is bound by NewPatientActivity rather than here.
 */
package ch.schiller.semaft.activity.patient.newpatient;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.semaft.activity.patient.editpatient.EditPatientModel;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.Navigator;

public final class InsertPatientAction extends ActivityAction {

	public static final String KEY = "InsertPatientAction";

	public InsertPatientAction(EditPatientModel dataModel, Navigator navigator) {
		super(KEY, I18N.translate(InsertPatientAction.class, "InsertPatientAction.Text"), null);
		setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.SAVE));

		setEventHandler(e -> insertPatient(dataModel, navigator));
		getStyleClass().add("navigation-default-action");
	}

	private void insertPatient(EditPatientModel dataModel, Navigator navigator) {
		// No try block is needed, because PatientInserter catches its own exceptions, shows the
		// dialog and returns false.
		if (new PatientInserter().insertPatient(dataModel)) {
			navigator.navigateBack();
		}
	}

}
