/*
 * Picks the most recent recording of a patient who is found by patient ID. getRecordingsToShow
 * looks up the patient, queries all of that patient's recordings in descending start time order,
 * and keeps only the first. The returned list therefore has zero or one element.
 */
package ch.schiller.semaft.app.automation;

import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.persistence.spi.IPatientService;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.persistence.spi.criteria.EOrderType;
import ch.schiller.persistence.spi.criteria.Field;
import ch.schiller.persistence.spi.criteria.ICondition;
import ch.schiller.persistence.spi.criteria.OrderBy;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.persistence.spi.criteria.SimpleCondition;
import ch.schiller.semaft.base.SemaFTServiceLocator;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ShowRecordingByLatestCommand extends ShowRecordingCommand {

    private final String patientId;

    public ShowRecordingByLatestCommand(boolean isShutdownOnErrorOrComplete, String patientId) {
        super(isShutdownOnErrorOrComplete);
        this.patientId = patientId;
    }

    @Override
    List<SimpleRecording> getRecordingsToShow() {
        Patient patient = SemaFTServiceLocator
                .<IPatientService>getService(IPatientService.class)
                .getPatientByPatientID(patientId);

        // An unknown patient yields an empty list, and no recording query is run.
        if (patient == null) {
            return Collections.emptyList();
        }
        Query<Recording> query = getRecordingByPatientId(patient);
        query.setResultFields(Arrays.asList(
                new Field(null, Recording.class, "id")
        ));
        List<SimpleRecording> recordings = SemaFTServiceLocator
                .<IRecordingService>getService(IRecordingService.class)
                .getSimpleRecordingList(query);
        // All matching recordings are fetched and only the first is kept; an empty result stays
        // empty instead of failing on get(0).
        if (recordings.isEmpty()) {
            return Collections.emptyList();
        } else {
            // singletonList returns an immutable list with one element.
            return Collections.singletonList(recordings.get(0));
        }
    }

    private Query<Recording> getRecordingByPatientId(Patient patient) {
        // Filters only on the patient's ID through the visit's patient association, with no time
        // limit.
        ICondition patientIdCondition = SimpleCondition.equals(
                new Field("visit.patient", Patient.class, "patientId"),
                patient.getPatientId()
        );
        Query<Recording> query = new Query<>(
                Recording.class,
                patientIdCondition
        );
        query.setDistinctResults(true);
        // descending order so the first item is the latest recording
        query.setOrderBy(new OrderBy("startTime", EOrderType.DESC));
        return query;
    }

}
