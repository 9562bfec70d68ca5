/*
 * Defines the quick search of the export activity over recordings. It is built with five fields:
 * patient id, visit id, last name, first name and birth date. The query from the base class is
 * capped by the search limit setting and given the result fields from the supplier, and a
 * RecordingSearchTask runs it to produce SimpleRecording results.
 */
package ch.schiller.semaft.activity.importexport.exp;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.persistence.spi.criteria.Field;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.semaft.activity.QuickSearchQueryEntry;
import ch.schiller.semaft.activity.recordingsearch.RecordingSearchTask;
import ch.schiller.semaft.settings.search.ERecordingActivitySearchs;
import ch.schiller.ui.search.SearchResult;

import java.util.List;
import java.util.function.Supplier;

import javafx.concurrent.Task;

public final class ExportQuickSearchQueryEntry extends QuickSearchQueryEntry<Recording, SimpleRecording> {

	private final Supplier<List<Field<?>>> resultFieldSupplier;
	
	public ExportQuickSearchQueryEntry(Supplier<List<Field<?>>> resultFieldSupplier) {
		super(ERecordingActivitySearchs.QuickSearch, Recording.class, //
				new Field<>("visit.patient", Patient.class, "patientId"), //
				new Field<>("visit", Visit.class, "visitId"), //
				new Field<>("visit.patient", Patient.class, "lastname"), //
				new Field<>("visit.patient", Patient.class, "firstname"), //
				new Field<>("visit.patient", Patient.class, "birthdate"), //
				I18N.translate(ExportQuickSearchQueryEntry.class, "ExportQuickSearchQueryEntry.Quicksearch.Description.Text")); //
		// The supplier is read again on every buildQuery call, so changed result fields apply to
		// the next search.
		this.resultFieldSupplier = resultFieldSupplier;
	}

	@Override
	public Task<SearchResult<SimpleRecording>> createSearchTask() {
		// Each task gets a freshly built query, so settings read in buildQuery are current for
		// that run.
		return new RecordingSearchTask(buildQuery());
	}
	
	@Override
	public Query<Recording> buildQuery() {
		Query<Recording> query = super.buildQuery();
		// The limit is read on each query, e.g. after the setting is lowered, the next search asks
		// for at most the new count.
		query.setMaxResults(RecordingExportSettings.SEARCH_LIMIT.get());
		query.setResultFields(resultFieldSupplier.get());
		return query;
	}
}
