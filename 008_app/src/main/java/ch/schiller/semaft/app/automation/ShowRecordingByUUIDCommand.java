/*
 * Selects the recordings whose id equals a given identifier string. It queries the recording
 * service with an equality condition on the id field and requests only that field, as distinct
 * results. Unlike the patient-based commands, no patient is looked up, so there is no early empty
 * return.
 */
package ch.schiller.semaft.app.automation;

import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.persistence.spi.criteria.Field;
import ch.schiller.persistence.spi.criteria.ICondition;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.persistence.spi.criteria.SimpleCondition;
import ch.schiller.semaft.base.SemaFTServiceLocator;

import java.util.Arrays;
import java.util.List;

public class ShowRecordingByUUIDCommand extends ShowRecordingCommand {

    /**
     * Compared directly with the recording's id field; the value is not parsed or validated here.
     */
    private final String recordingUUID;

    public ShowRecordingByUUIDCommand(boolean isShutdownOnErrorOrComplete, String recordingUUID) {
        super(isShutdownOnErrorOrComplete);
        this.recordingUUID = recordingUUID;
    }

    @Override
    List<SimpleRecording> getRecordingsToShow() {
        ICondition orderIDCondition = SimpleCondition.equals(
                new Field(null, Recording.class, "id"),
                recordingUUID
        );
        Query<Recording> query = new Query<>(
                Recording.class,
                orderIDCondition
        );
        query.setResultFields(Arrays.asList(
                new Field(null, Recording.class, "id")
        ));
        query.setDistinctResults(true);

        // The service's list is passed back unchanged, whether it is empty or not.
        return SemaFTServiceLocator
                .<IRecordingService>getService(IRecordingService.class)
                .getSimpleRecordingList(query);
    }
}
