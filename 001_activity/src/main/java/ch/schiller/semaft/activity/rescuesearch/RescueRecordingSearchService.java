/*
 * Manages saved rescue searches, both user-level and global, through the generic custom search
 * service, and wraps each one in a rescue query entry.
 */
package ch.schiller.semaft.activity.rescuesearch;

import ch.schiller.semaft.settings.search.ERescueActivitySearchs;
import ch.schiller.semaft.settings.search.GeneralSearchSettings;
import ch.schiller.semaft.settings.search.custom.CustomSearchSettings;
import ch.schiller.ui.search.custom.CustomSearch;
import ch.schiller.ui.search.custom.CustomSearchQueryEntry;
import ch.schiller.ui.search.custom.CustomSearchService;
import ch.schiller.ui.search.custom.ECustomSearchType;

public class RescueRecordingSearchService extends CustomSearchService
{
	public RescueRecordingSearchService()
	{
		super(ECustomSearchType.RescueSearch, CustomSearchSettings.RESCUE_RECORDING_SEARCHES, CustomSearchSettings.GLOBAL_RESCUE_RECORDING_SEARCHES);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeCustomSearch(CustomSearch search)
	{
		// Reset the default search when the removed search is the current default custom search
		if (GeneralSearchSettings.DEFAULT_RESCUE_SEARCH.get() == ERescueActivitySearchs.CustomSearch
				&& search.getId().equals(GeneralSearchSettings.DEFAULT_RESCUE_CUSTOM_SEARCH.get()))
		{
			// Falls back to the built-in default rescue search and clears the stored custom id, so
			// the default setting no longer points to the removed search.
			GeneralSearchSettings.DEFAULT_RESCUE_SEARCH.set(GeneralSearchSettings.DEFAULT_RESCUE_SEARCH.getDefaultValue());
			GeneralSearchSettings.DEFAULT_RESCUE_CUSTOM_SEARCH.set(null);
		}

		super.removeCustomSearch(search);
	}

	public CustomSearchQueryEntry createSearchQueryEntry(CustomSearch search)
	{
		CustomSearchQueryEntry queryEntry = new RescueRecordingSearchQueryEntry(search.getId(), search.getName(), search.getDescription(), true);
		// Entries built here are flagged as custom, so their pane stays read-only until edit mode;
		// the saved criteria are loaded into the entry afterwards.
		queryEntry.setSearch(search);
		return queryEntry;
	}
}
