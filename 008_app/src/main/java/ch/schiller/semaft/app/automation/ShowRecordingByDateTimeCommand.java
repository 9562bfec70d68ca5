/*
 * Finds the recordings of one patient whose start time falls in the same whole second as a given
 * timestamp. getRecordingsToShow resolves the patient first, builds the query with the private
 * helper, limits the result to the id field and asks the recording service for simple recordings.
 * An unknown patient gives an empty list, and then no recording query is run.
 */
package ch.schiller.semaft.app.automation;

import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.persistence.spi.IPatientService;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.persistence.spi.criteria.ComplexDateExpression;
import ch.schiller.persistence.spi.criteria.ConditionGroup;
import ch.schiller.persistence.spi.criteria.Field;
import ch.schiller.persistence.spi.criteria.ICondition;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.persistence.spi.criteria.SimpleCondition;
import ch.schiller.semaft.base.SemaFTServiceLocator;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ShowRecordingByDateTimeCommand extends ShowRecordingCommand {

    private final String patientId;

    /**
     * May carry any zone and a fraction of a second; both are normalised when the query is built.
     */
    private final ZonedDateTime recordingStartTime;

    public ShowRecordingByDateTimeCommand(boolean isShutdownOnErrorOrComplete, String patientId, ZonedDateTime recordingStartTime) {
        super(isShutdownOnErrorOrComplete);
        this.patientId = patientId;
        this.recordingStartTime = recordingStartTime;
    }


    @Override
    List<SimpleRecording> getRecordingsToShow() {
        Patient patient = SemaFTServiceLocator
                .<IPatientService>getService(IPatientService.class)
                .getPatientByPatientID(patientId);

        if (patient == null) {
            return Collections.emptyList();
        }
        // The patient ID used in the query is the one read from the loaded patient, not the raw
        // constructor argument.
        Query<Recording> query = getRecordingByPatientIdAndExamDateTimeQuery(patient, recordingStartTime);
        query.setResultFields(Arrays.asList(
                new Field(null, Recording.class, "id")
        ));
        return SemaFTServiceLocator
                .<IRecordingService>getService(IRecordingService.class)
                .getSimpleRecordingList(query);
    }

    /**
     * Builds a half-open window from the whole second up to the next second, in UTC: for
     * 10:15:30.750+02:00 the UTC value is 08:15:30.750, so startTime must be at least 08:15:30.000
     * and less than 08:15:31.000.
     */
    private Query<Recording> getRecordingByPatientIdAndExamDateTimeQuery(Patient patient, ZonedDateTime recordingStartTime) {
        // convert to UTC
        ZonedDateTime utcStartTime = recordingStartTime.withZoneSameInstant(ZoneOffset.UTC);

        // removal of second fraction
        ICondition startTimeLowerCondition = SimpleCondition.greaterThanOrEqual(
                new Field(null, Recording.class, "startTime"),
                new ComplexDateExpression(utcStartTime.withNano(0))
        );
        // lessThan keeps the upper bound exclusive, so a recording that starts exactly at the next
        // second is not matched.
        ICondition startTimeUpperCondition = SimpleCondition.lessThan(
                new Field(null, Recording.class, "startTime"),
                new ComplexDateExpression(utcStartTime.plusSeconds(1).withNano(0))
        );

        // Matches through the visit's patient association, so only this patient's recordings in
        // that second are returned.
        ICondition patientIdCondition = SimpleCondition.equals(
                new Field("visit.patient", Patient.class, "patientId"),
                patient.getPatientId()
        );
        Query<Recording> query = new Query<>(
                Recording.class,
                ConditionGroup.and(startTimeLowerCondition, startTimeUpperCondition, patientIdCondition)
        );
        // Requests distinct results, so the same recording is not listed twice.
        query.setDistinctResults(true);
        return query;
    }
}
