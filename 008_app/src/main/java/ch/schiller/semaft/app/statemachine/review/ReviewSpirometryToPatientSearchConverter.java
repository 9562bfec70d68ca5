/*
 * Hands the patient of a spirometry session to patient search as the selected patient, then resets
 * the session model.
 */
package ch.schiller.semaft.app.statemachine.review;

import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.recording.spiro.ISpirometryModel;
import ch.schiller.semaft.activity.patient.searchpatient.PatientSearchModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public final class ReviewSpirometryToPatientSearchConverter implements IActivityModelConverter<ISpirometryModel, PatientSearchModel> {
    @Override
    public void convert(ISpirometryModel inputDataModel, PatientSearchModel outputDataModel) {
        final Patient p = inputDataModel.fillPatientDataWithModel(new Patient());
        outputDataModel.selectedPatientProperty().set(new SimplePatient(p));
        // Must stay after the copy above; resetting first would read the patient from the reset
        // model.
        inputDataModel.reset();
    }
}
