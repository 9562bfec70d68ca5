/*
 * Turns a report data model into a Recording with its visit and patient attached, either as a new
 * object graph or as one loaded from storage, chosen by the model's newRecording flag. In both
 * branches the model fills the recording, visit and patient from its own data. Nothing here saves
 * the result.
 */
package ch.schiller.semaft.base.services;

import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.persistence.spi.IPatientService;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.persistence.spi.IVisitService;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.recording.model.IVisitModel;
import ch.schiller.semaft.base.SemaFTServiceLocator;

import java.util.function.Function;

public class LoadReportRecordingFunction<T extends IRecordingModel & IVisitModel & IPatientModel> implements Function<T, Recording> {

    @Override
    public Recording apply(final T dataModel) {
        if (dataModel.newRecordingProperty().get()) {
            return createRecording(dataModel);
        } else {
            return loadRecording(dataModel);
        }
    }

    @SuppressWarnings("Duplicates")
    private Recording createRecording(final T dataModel) {
        // New path: reuse the visit by UUID if one is set and found, else a new Visit; reuse the
        // patient by UUID if found, else a new Patient.
        final Recording newRecording = dataModel.fillRecordingDataWithModel(new Recording());
        Visit visit = new Visit();
        if (dataModel.visitUUIDProperty().get() != null) {
            final Visit existingVisit = SemaFTServiceLocator.getService(IVisitService.class).getVisitByUID(dataModel.visitUUIDProperty().get());
            if (existingVisit != null) {
                visit = existingVisit;
            }
        }
        visit.addRecording(newRecording);
        dataModel.fillVisitDataWithModel(visit);
        Patient patient = SemaFTServiceLocator.getService(IPatientService.class).getPatientByUID(dataModel.patientUUIDProperty().get());
        if (patient == null) {
            patient = new Patient();
        }
        // Keeps an existing visit that the patient already holds from being added a second time.
        if (patient.getVisitByUUID(visit.getId()) == null) {
            patient.addVisit(visit);
        }
        dataModel.fillPatientDataWithModel(patient);
        return newRecording;
    }

    @SuppressWarnings("Duplicates")
    private Recording loadRecording(final T dataModel) {
        // Load path requires the recording to exist; a missing one throws IllegalStateException
        // instead of creating anything.
        final Recording recording = SemaFTServiceLocator.getService(IRecordingService.class)
                .getRecording(dataModel.recordingUUIDProperty().get());
        if (recording == null) {
            throw new IllegalStateException("Recording does not exist");
        }
        dataModel.fillRecordingDataWithModel(recording);
        // Visit and patient come from the stored recording's own graph, not from lookups by the
        // model's UUIDs.
        dataModel.fillVisitDataWithModel(recording.getVisit());
        dataModel.fillPatientDataWithModel(recording.getVisit().getPatient());
        return recording;
    }
}
