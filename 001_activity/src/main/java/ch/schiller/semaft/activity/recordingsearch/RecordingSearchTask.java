package ch.schiller.semaft.activity.recordingsearch;

import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.ui.search.QuerySearchTask;

import java.util.Collection;

/**
 * SearchTask to search for recordings. It is using the IRecordingService to
 * get the actual list of recordings.
 */
public final class RecordingSearchTask extends QuerySearchTask<Recording, SimpleRecording> {
    public RecordingSearchTask(Query<Recording> query) {
        super(query);
    }

    /**
     * Fetches the matching recordings through the recording service for the given query.
     */
    @Override
    protected Collection<SimpleRecording> getData(Query<Recording> query) {
        IRecordingService service = SemaFTServiceLocator.getService(IRecordingService.class);
        return service.getSimpleRecordingList(query);
    }
}
