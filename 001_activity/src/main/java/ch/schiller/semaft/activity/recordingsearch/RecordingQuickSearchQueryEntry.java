/*
 * Defines the quick search over recordings. The superclass gets patient id, visit id, last name,
 * first name and birth date as searchable fields. This class adds the result limit and the result
 * columns before a search task runs the query.
 */
package ch.schiller.semaft.activity.recordingsearch;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.persistence.spi.criteria.Field;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.semaft.activity.QuickSearchQueryEntry;
import ch.schiller.semaft.settings.search.ERecordingActivitySearchs;
import ch.schiller.semaft.settings.search.SearchLimitSettings;
import ch.schiller.ui.search.SearchResult;

import java.util.List;
import java.util.function.Supplier;

import javafx.concurrent.Task;

public final class RecordingQuickSearchQueryEntry extends QuickSearchQueryEntry<Recording, SimpleRecording> {

    private final Supplier<List<Field<?>>> resultFieldSupplier;

    public RecordingQuickSearchQueryEntry(Supplier<List<Field<?>>> resultFieldSupplier) {
        // The first two arguments are the search setting key and the entity type, then come field
        // paths reached from a recording through visit and visit.patient, and the last is the
        // translated description.
        super(ERecordingActivitySearchs.QuickSearch, Recording.class, new Field<>("visit.patient", Patient.class,
            "patientId"), new Field<>("visit", Visit.class, "visitId"), new Field<>("visit.patient", Patient.class,
            "lastname"), new Field<>("visit.patient", Patient.class, "firstname"), new Field<>("visit.patient",
            Patient.class, "birthdate"), I18N.translate(RecordingQuickSearchQueryEntry.class,
            "RecordingQuickSearchQueryEntry.Quicksearch.Description.Text"));
        this.resultFieldSupplier = resultFieldSupplier;
    }

    @Override
    public Task<SearchResult<SimpleRecording>> createSearchTask() {
        // Builds a fresh query for each task, so every task reads the current limit and result
        // fields.
        return new RecordingSearchTask(buildQuery());
    }

    @Override
    public Query<Recording> buildQuery() {
        // The superclass builds the query and it is only adjusted here, so the criteria built from
        // the five fields stay as they are.
        Query<Recording> query = super.buildQuery();

        query.setMaxResults(SearchLimitSettings.SEARCH_LIMIT.get());
        // The supplier is asked on every call, so a change to the wanted result fields takes
        // effect at the next search.
        query.setResultFields(resultFieldSupplier.get());

        return query;
    }
}
