/*
 * Shows the editable core patient data as the EditPatient view, with the patient icon, reusing
 * PatientDetailView on the shared EditPatientModel.
 */
package ch.schiller.semaft.activity.patient.editpatient;

import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.semaft.activity.patient.EPatientViews;
import ch.schiller.semaft.activity.patient.PatientDetailView;
import ch.schiller.ui.workflow.Navigator;

/**
 * Shows the patients core data.
 */
public class EditPatientView extends PatientDetailView {

  public EditPatientView(EditPatientModel aDataModel, Navigator aNavigator) {
    super(aNavigator, EPatientViews.EditPatient, SchillerIconViewFactory.createGlyph(ESchillerIcon.PATIENT), aDataModel);
  }
}
