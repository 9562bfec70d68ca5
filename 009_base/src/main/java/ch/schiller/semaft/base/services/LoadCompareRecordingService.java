/*
 * Loads, in the background, the other resting ECG recordings of a patient that have a SEMA3 file,
 * for comparison with a given recording. Callers set the patient id, recording id and start time
 * properties and then start the JavaFX Service. createTask copies the three values into an
 * immutable task, so property changes during a run affect only the next run. The task asks the
 * recording service for a reduced SimpleRecording projection.
 */
package ch.schiller.semaft.base.services;

import ch.schiller.commons.Strings;
import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.RecordingFile;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.persistence.spi.criteria.ConditionGroup;
import ch.schiller.persistence.spi.criteria.Field;
import ch.schiller.persistence.spi.criteria.ICondition;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.persistence.spi.criteria.SimpleCondition;
import ch.schiller.semaft.base.SemaFTServiceLocator;

import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

public class LoadCompareRecordingService extends Service<List<SimpleRecording>> {

    private final StringProperty patientUUID = new SimpleStringProperty();
    private final StringProperty recordingUUID = new SimpleStringProperty();
    private final ObjectProperty<ZonedDateTime> recordingStartTime = new SimpleObjectProperty<>();

    @Override
    protected Task<List<SimpleRecording>> createTask() {
        // Service calls this on each start or restart; the values read here stay fixed for the
        // task it returns.
        return new LoadCompareRecordingTask(patientUUID.get(), recordingUUID.get(), recordingStartTime.get());
    }

    public StringProperty patientUUIDProperty() {
        return this.patientUUID;
    }

    public StringProperty recordingUUIDProperty() {
        return this.recordingUUID;
    }

    public ObjectProperty<ZonedDateTime> recordingStartTimeProperty() {
        return this.recordingStartTime;
    }

    /**
     * Task that loads all recordings for a Patient for comparison which match following conditions:
     * <li>Recording UUID is not equal to the given recording UUID</li>
     * <li>Recording type is resting ECG</li>
     * <li>Recordings which have a SEMA3 recording file</li>
     */
    private static class LoadCompareRecordingTask extends Task<List<SimpleRecording>> {

        /**
         * Plain copies taken at task creation; the task never reads the properties, which keeps it
         * independent of later changes on the Service.
         */
        private final String patientUUID;
        private final String recordingUUID;
        private final ZonedDateTime recordingStartTime;

        public LoadCompareRecordingTask(final String patientUUID, final String recordingUUID, final ZonedDateTime startTime) {
            this.patientUUID = patientUUID;
            this.recordingUUID = recordingUUID;
            this.recordingStartTime = startTime;
        }

        @Override
        protected List<SimpleRecording> call() throws Exception {
            // A blank id or a missing start time yields an empty list and no query at all.
            if (Strings.isBlank(patientUUID) || Strings.isBlank(recordingUUID) || recordingStartTime == null) {
                return Collections.emptyList();
            }
            // All four must hold: same patient reached through visit.patient, a different
            // recording id, type RestingECG, and a recording file of format SEMA3.
            final ICondition condition = ConditionGroup.and(
                    SimpleCondition.equals(new Field("visit.patient", Patient.class, "id"), patientUUID),
                    SimpleCondition.notEquals(new Field(null, Recording.class, "id"), recordingUUID),
                    SimpleCondition.equals(new Field(null, Recording.class, "recordingType"), ERecordingType.RestingECG),
                    SimpleCondition.equals(new Field("recordingFiles", RecordingFile.class, "filetype"), EFileFormat.SEMA3)
            );
            final Query<Recording> query = new Query<>(Recording.class, condition);
            // The file condition goes through recordingFiles, so distinct keeps a recording with
            // several SEMA3 files from appearing more than once.
            query.setDistinctResults(true);
            // Only these five fields are requested, keeping the result a light SimpleRecording
            // list rather than full Recording entities.
            query.setResultFields(Arrays.asList(
                    new Field(null, Recording.class, "id"),
                    new Field(null, Recording.class, "recordingType"),
                    new Field(null, Recording.class, "recordingState"),
                    new Field(null, Recording.class, "startTime"),
                    new Field(null, Recording.class, "endTime")));
            // Uses the default recording service from SemaFTServiceLocator, with no Local or
            // Remote type given.
            return SemaFTServiceLocator.getService(IRecordingService.class).getSimpleRecordingList(query);
        }
    }
}
