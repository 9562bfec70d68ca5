/*
 * Background loader for the other recordings of a patient that can be listed next to a given
 * recording: those with a SEMA3 file whose type is among the supported types, plus any recording
 * with a PDF file. The supported types are fixed at construction, while the patient and recording
 * ids are properties read each time a task is created. The task builds one nested condition, asks
 * for distinct rows and a five-field projection, and returns the recording service's
 * SimpleRecording list.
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
import ch.schiller.persistence.spi.criteria.EGroupType;
import ch.schiller.persistence.spi.criteria.Field;
import ch.schiller.persistence.spi.criteria.ICondition;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.persistence.spi.criteria.SimpleCondition;
import ch.schiller.semaft.base.SemaFTServiceLocator;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

public class LoadRelatedRecordingService extends Service<List<SimpleRecording>> {

    private final StringProperty patientUUID = new SimpleStringProperty();
    private final StringProperty recordingUUID = new SimpleStringProperty();
    /**
     * An unmodifiable view, not a copy: the caller can still change the underlying collection, and
     * those changes show up in later runs.
     */
    private final Collection<ERecordingType> supportedRecordingTypes;

    public LoadRelatedRecordingService(final Collection<ERecordingType> supportedRecordingTypes) {
        // Passing null throws a NullPointerException here, since unmodifiableCollection rejects
        // null.
        this.supportedRecordingTypes = Collections.unmodifiableCollection(supportedRecordingTypes);
    }


    @Override
    protected Task<List<SimpleRecording>> createTask() {
        // Ids are read at task creation; the same types collection is shared by every task.
        return new LoadCompareRecordingTask(patientUUID.get(), recordingUUID.get(), supportedRecordingTypes);
    }

    public StringProperty patientUUIDProperty() {
        return this.patientUUID;
    }

    public StringProperty recordingUUIDProperty() {
        return this.recordingUUID;
    }

    /**
     * Task that loads all related recordings for a Patient which match following conditions:
     * <li>Recording UUID is not equal to the given recording UUID</li>
     * <li>Recordings which have a SEMA3 recording file and one of the supported recording types,
     * or which have a PDF recording file</li>
     */
    private static class LoadCompareRecordingTask extends Task<List<SimpleRecording>> {

        private final String patientUUID;
        private final String recordingUUID;
        private final Collection<ERecordingType> supportedRecordingTypes;

        public LoadCompareRecordingTask(final String patientUUID, final String recordingUUID, final Collection<ERecordingType> supportedTypes) {
            this.patientUUID = patientUUID;
            this.recordingUUID = recordingUUID;
            this.supportedRecordingTypes = supportedTypes;
        }

        @Override
        protected List<SimpleRecording> call() throws Exception {
            // A blank patient or recording id returns an empty list without querying.
            if (Strings.isBlank(patientUUID) || Strings.isBlank(recordingUUID)) {
                return Collections.emptyList();
            }
            // Shape: patient AND not this recording AND ((SEMA3 file AND type in supported types)
            // OR PDF file). With supported {RestingECG}, a resting ECG with a SEMA3 file matches,
            // a recording of another type with only a SEMA3 file does not, and any recording with
            // a PDF file matches whatever its type.
            final ICondition condition = ConditionGroup.and(
                    SimpleCondition.equals(new Field("visit.patient", Patient.class, "id"), patientUUID),
                    SimpleCondition.notEquals(new Field(null, Recording.class, "id"), recordingUUID),
                    ConditionGroup.or(
                            ConditionGroup.and(
                                    SimpleCondition.equals(new Field("recordingFiles", RecordingFile.class, "filetype"), EFileFormat.SEMA3),
                                    new ConditionGroup(EGroupType.OR, supportedRecordingTypes.stream().map(recordingType -> SimpleCondition.equals(new Field(null, Recording.class, "recordingType"), recordingType)).collect(Collectors.toSet()))
                            ),
                            SimpleCondition.equals(new Field("recordingFiles", RecordingFile.class, "filetype"), EFileFormat.PDF)
                    )
            );
            final Query<Recording> query = new Query<>(Recording.class, condition);
            // A recording with both SEMA3 and PDF files can satisfy both branches through the file
            // join; distinct returns it once.
            query.setDistinctResults(true);
            query.setResultFields(Arrays.asList(
                    new Field(null, Recording.class, "id"),
                    new Field(null, Recording.class, "recordingType"),
                    new Field(null, Recording.class, "recordingState"),
                    new Field(null, Recording.class, "startTime"),
                    new Field(null, Recording.class, "endTime")));
            return SemaFTServiceLocator.getService(IRecordingService.class).getSimpleRecordingList(query);
        }
    }
}
