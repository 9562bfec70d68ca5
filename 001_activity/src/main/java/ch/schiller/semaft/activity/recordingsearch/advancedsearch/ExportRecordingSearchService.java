/*
 * Manages saved advanced searches of the ExportRecordingSearch kind, stored under the same
 * advanced recording search settings as the recording search service. Removal follows the same
 * default-search reset rule, and each saved search opens as an advanced query entry that takes its
 * limit and result fields from the export settings.
 */
package ch.schiller.semaft.activity.recordingsearch.advancedsearch;

import ch.schiller.semaft.activity.importexport.exp.RecordingExportSettings;
import ch.schiller.semaft.settings.search.ERecordingActivitySearchs;
import ch.schiller.semaft.settings.search.GeneralSearchSettings;
import ch.schiller.semaft.settings.search.custom.CustomSearchSettings;
import ch.schiller.ui.search.custom.CustomSearch;
import ch.schiller.ui.search.custom.CustomSearchQueryEntry;
import ch.schiller.ui.search.custom.CustomSearchService;
import ch.schiller.ui.search.custom.ECustomSearchType;

public class ExportRecordingSearchService extends CustomSearchService {

    public ExportRecordingSearchService() {
	super(ECustomSearchType.ExportRecordingSearch, CustomSearchSettings.ADVANCED_RECORDING_SEARCHES,
		CustomSearchSettings.GLOBAL_ADVANCED_RECORDING_SEARCHES);
    }

    @Override
    public void removeCustomSearch(final CustomSearch search) {
	// Same rule as in the recording search service: a removed search that is the default custom
	// recording search resets both default settings first.
	if (GeneralSearchSettings.DEFAULT_RECORDING_SEARCH.get() == ERecordingActivitySearchs.CustomSearch
		&& search.getId().equals(GeneralSearchSettings.DEFAULT_RECORDING_CUSTOM_SEARCH.get())) {
	    GeneralSearchSettings.DEFAULT_RECORDING_SEARCH
		    .set(GeneralSearchSettings.DEFAULT_RECORDING_SEARCH.getDefaultValue());
	    GeneralSearchSettings.DEFAULT_RECORDING_CUSTOM_SEARCH.set(null);
	}
	super.removeCustomSearch(search);
    }

    public CustomSearchQueryEntry createSearchQueryEntry(final CustomSearch search) {
	// The export search limit and result fields replace the general ones; the method reference is
	// invoked each time a search task is created.
	final CustomSearchQueryEntry queryEntry = new AdvancedRecordingSearchQueryEntry(
		ECustomSearchType.ExportRecordingSearch, search.getId(), search.getName(), search.getDescription(),
		true, RecordingExportSettings.SEARCH_LIMIT, RecordingExportSettings::getResultFields);
	queryEntry.setSearch(search);
	return queryEntry;
    }
}
