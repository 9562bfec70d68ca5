/*
 * Prepares the spirometry recorder from the work item selected in the worklist recorder. After a
 * reset, the output is loaded with the visit and its patient, the item's order and study fields, a
 * medication list, recording measurements, the remark and user fields 1 to 3. Age is then computed
 * from the date of birth that the patient fill left in the output, with null as the second
 * argument.
 */
package ch.schiller.semaft.app.statemachine.worklist.recorder;

import ch.schiller.commons.Strings;
import ch.schiller.ecg.pdms.model.Medication;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.recording.model.AgeCalculator;
import ch.schiller.semaft.activity.recording.spirometry.acquire.SpirometryRecorderModel;
import ch.schiller.semaft.activity.worklist.recorder.WorklistRecorderModel;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

public class WorklistRecorderToSpirometryRecorderConverter implements IActivityModelConverter<WorklistRecorderModel, SpirometryRecorderModel> {
    @Override
    public void convert(WorklistRecorderModel inputDataModel, SpirometryRecorderModel outputDataModel) {
        // The selection, its visit and the visit's patient must all be non-null; each is
        // dereferenced below.
        final WorkItem workitem = inputDataModel.selectedWorkitemProperty().get();
        final Visit visit = workitem.getVisit();
        final Patient patient = visit.getPatient();

        // Runs before every fill, so the values set below are the ones the model ends up with.
        outputDataModel.reset();

        //patient and visit: fill everything we have
        outputDataModel.fillModelWithPatientData(patient);
        // Replaces the visit list with exactly this one visit.
        outputDataModel.getVisits().setAll(visit);
        outputDataModel.fillModelWithVisitData(visit);

        //workitem: fill everything we have
        outputDataModel.jobIdProperty().set(workitem.getJobId());
        outputDataModel.orderIdProperty().set(workitem.getOrderId());
        outputDataModel.studyIdProperty().set(workitem.getStudyId());
        outputDataModel.studyDescriptionProperty().set(workitem.getStudyDescription());
        // A non-blank medicine string becomes a one-entry medication list; otherwise the list is
        // cleared, so no earlier medication carries over.
        if (Strings.isNotBlank(workitem.getMedicine())) {
            Medication med = new Medication();
            med.setMedicine(workitem.getMedicine());
            outputDataModel.getMedications().setAll(med);
        } else {
            outputDataModel.getMedications().clear();
        }
        outputDataModel.diagnosisProperty().set(workitem.getDiagnosis());
        outputDataModel.indicationProperty().set(workitem.getIndication());
        // Pacemaker, height and weight for the recording come from the patient record, not from
        // the work item.
        outputDataModel.recordingPacemakerProperty().set(patient.getPacemaker());
        outputDataModel.recordingHeightProperty().set(patient.getHeight());
        outputDataModel.recordingWeightProperty().set(patient.getWeight());
        // The work item's remark becomes the recording comment.
        outputDataModel.recordingCommentProperty().set(workitem.getRemark());
        outputDataModel.orderingProviderProperty().set(workitem.getOrderingProvider());
        outputDataModel.orderProtocolProperty().set(workitem.getOrderProtocol());

        //user defined fields 1 to 3
        outputDataModel.genericData1Property().set(workitem.getGenericData1());
        outputDataModel.genericData2Property().set(workitem.getGenericData2());
        outputDataModel.genericData3Property().set(workitem.getGenericData3());

        //calculates the age from the date of birth
        outputDataModel.ageProperty().set(AgeCalculator.calculateAge(outputDataModel.dateOfBirthProperty().get(), null));
    }
}
