/*
 * Manages saved advanced searches of the RecordingTypeSearch kind, handing the user and global
 * advanced recording search settings to the base service. Removing a search also clears the
 * default-search settings when they point at it, and each saved search is opened as an advanced
 * query entry with the general search limit and the recording table's result fields.
 */
package ch.schiller.semaft.activity.recordingsearch.advancedsearch;

import ch.schiller.semaft.activity.recording.table.RecordingSearchTableSettings;
import ch.schiller.semaft.activity.recording.table.RecordingTableUtils;
import ch.schiller.semaft.settings.search.ERecordingActivitySearchs;
import ch.schiller.semaft.settings.search.GeneralSearchSettings;
import ch.schiller.semaft.settings.search.SearchLimitSettings;
import ch.schiller.semaft.settings.search.custom.CustomSearchSettings;
import ch.schiller.ui.search.custom.CustomSearch;
import ch.schiller.ui.search.custom.CustomSearchQueryEntry;
import ch.schiller.ui.search.custom.CustomSearchService;
import ch.schiller.ui.search.custom.ECustomSearchType;

public class AdvancedRecordingSearchService extends CustomSearchService {

    public AdvancedRecordingSearchService() {
	super(ECustomSearchType.RecordingTypeSearch, CustomSearchSettings.ADVANCED_RECORDING_SEARCHES,
		CustomSearchSettings.GLOBAL_ADVANCED_RECORDING_SEARCHES);
    }

    @Override
    public void removeCustomSearch(final CustomSearch search) {
	// Example: if the default recording search is CustomSearch and the default custom search id
	// equals this search's id, the default reverts to its own default value and the id is cleared
	// before removal, so the setting is not left pointing at a deleted search.
	if (GeneralSearchSettings.DEFAULT_RECORDING_SEARCH.get() == ERecordingActivitySearchs.CustomSearch
		&& search.getId().equals(GeneralSearchSettings.DEFAULT_RECORDING_CUSTOM_SEARCH.get())) {
	    GeneralSearchSettings.DEFAULT_RECORDING_SEARCH
		    .set(GeneralSearchSettings.DEFAULT_RECORDING_SEARCH.getDefaultValue());
	    GeneralSearchSettings.DEFAULT_RECORDING_CUSTOM_SEARCH.set(null);
	}
	super.removeCustomSearch(search);
    }

    public CustomSearchQueryEntry createSearchQueryEntry(final CustomSearch search) {
	// Marked as custom (true); the result fields are read from the recording table layout each
	// time a search task is created.
	final CustomSearchQueryEntry queryEntry = new AdvancedRecordingSearchQueryEntry(
		ECustomSearchType.RecordingTypeSearch, search.getId(), search.getName(), search.getDescription(), true,
		SearchLimitSettings.SEARCH_LIMIT,
		() -> RecordingTableUtils.getResultFields(RecordingSearchTableSettings.RECORDING_TABLE_LAYOUT));
	queryEntry.setSearch(search);
	return queryEntry;
    }
}
