/*
 * Shows the editable detail fields of a patient being created, reusing PatientDetailView with the
 * NewPatient view key and the patient icon.
 */
package ch.schiller.semaft.activity.patient.newpatient;

import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.semaft.activity.patient.EPatientViews;
import ch.schiller.semaft.activity.patient.PatientDetailView;
import ch.schiller.semaft.activity.patient.editpatient.EditPatientModel;
import ch.schiller.ui.workflow.Navigator;

/**
 * View showing the detail information of a new patient.
 */
public class NewPatientView extends PatientDetailView {

	public NewPatientView(EditPatientModel patientModel, Navigator navigator) {
		// The model passed here is the same one the visit view and the insert action use.
		super(navigator, EPatientViews.NewPatient, SchillerIconViewFactory.createGlyph(ESchillerIcon.PATIENT), patientModel);
	}
}
