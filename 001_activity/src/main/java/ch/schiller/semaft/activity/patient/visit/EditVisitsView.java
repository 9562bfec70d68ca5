/*
 * Makes a visit details screen for the EditVisits view type, using the visit glyph as its graphic;
 * all layout, bindings and visit handling come from VisitDetailsView.
 */
package ch.schiller.semaft.activity.patient.visit;

import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.semaft.activity.patient.EPatientViews;
import ch.schiller.semaft.activity.patient.editpatient.EditPatientModel;
import ch.schiller.ui.workflow.Navigator;

public class EditVisitsView extends VisitDetailsView {

    public EditVisitsView(final EditPatientModel patientModel, final Navigator navigator) {
        // The parent takes the navigator first and the patient model last, the reverse of this
        // constructor's order.
        super(navigator, EPatientViews.EditVisits, SchillerIconViewFactory.createGlyph(ESchillerIcon.VISIT), patientModel);
    }
}
