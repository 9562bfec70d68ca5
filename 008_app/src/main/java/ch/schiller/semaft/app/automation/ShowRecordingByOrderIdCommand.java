/*
 * Selects every recording whose orderId equals a given order ID, without resolving a patient
 * first. The query asks only for the id field and for distinct results. The recording service's
 * list is returned as it is, so it may hold several recordings or none.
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

public class ShowRecordingByOrderIdCommand extends ShowRecordingCommand {

    /**
     * Compared for equality with the recording's orderId field; no patient lookup is involved.
     */
    private final String orderID;

    public ShowRecordingByOrderIdCommand(boolean isShutdownOnErrorOrComplete, String orderID) {
        super(isShutdownOnErrorOrComplete);
        this.orderID = orderID;
    }

    @Override
    List<SimpleRecording> getRecordingsToShow() {
        ICondition orderIDCondition = SimpleCondition.equals(
                new Field(null, Recording.class, "orderId"),
                orderID
        );
        Query<Recording> query = new Query<>(
                Recording.class,
                orderIDCondition
        );
        query.setResultFields(Arrays.asList(
                new Field(null, Recording.class, "id")
        ));
        query.setDistinctResults(true);

        // The service result is returned directly and is not cut down to a single entry, unlike
        // the latest-recording command.
        return SemaFTServiceLocator
                .<IRecordingService>getService(IRecordingService.class)
                .getSimpleRecordingList(query);
    }

}
