/*
 * Provides the rescue search as a custom search entry. The public constructor builds the built-in
 * advanced search, and the protected one serves saved custom searches. The pane is created lazily
 * from the shared customSearchModel, and reset and lifecycle calls are forwarded to it only once
 * it exists. A search builds a query from the model, applies the current sort order and the rescue
 * table's result fields, and runs it as a recording search task.
 */
package ch.schiller.semaft.activity.rescuesearch;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.semaft.activity.recording.table.RecordingTableUtils;
import ch.schiller.semaft.activity.recordingsearch.RecordingSearchTask;
import ch.schiller.semaft.settings.search.ERescueActivitySearchs;
import ch.schiller.semaft.settings.search.SearchLimitSettings;
import ch.schiller.semaft.settings.search.custom.EDateType;
import ch.schiller.semaft.settings.search.custom.RescueRecordingSearch;
import ch.schiller.ui.search.SearchResult;
import ch.schiller.ui.search.custom.CustomSearchQueryEntry;
import ch.schiller.ui.search.custom.ECustomSearchType;

import javafx.concurrent.Task;
import javafx.scene.Node;

public final class RescueRecordingSearchQueryEntry
		extends CustomSearchQueryEntry<RescueRecordingSearchModel, RescueRecordingSearch, Recording, SimpleRecording>
{
	private RescueRecordingSearchPane searchPane;

	public RescueRecordingSearchQueryEntry()
	{
		this(ERescueActivitySearchs.AdvancedSearch.getKey(), EnumTranslator.translate(ERescueActivitySearchs.AdvancedSearch),
				I18N.translate(RescueRecordingSearchQueryEntry.class, "RescueRecordingSearchQueryEntry.FilterDescription.Text"), false);
	}

	protected RescueRecordingSearchQueryEntry(String filterId, String filterName, String filterDescription, boolean isCustom)
	{
		// Each entry's model starts with the Today date type and caps its results with the shared
		// search limit setting.
		super(ECustomSearchType.RescueSearch, filterId, filterName, filterDescription, isCustom, (() -> new RescueRecordingSearchModel(
				EDateType.Today, SearchLimitSettings.SEARCH_LIMIT)));
	}

	protected Node getQueryComponent()
	{
		if (searchPane == null)
		{
			searchPane = new RescueRecordingSearchPane(customSearchModel);
			// The pane is editable in edit mode or for a built-in entry, so a saved custom search
			// stays read-only until edit mode is switched on.
			searchPane.editableProperty().bind(editModeProperty().or(customSearchProperty().not()));
		}
		return searchPane;
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Task<SearchResult<SimpleRecording>> createSearchTask()
	{
		Query<Recording> query = customSearchModel.buildQuery();
		query.setOrderBy(orderByProperty().get());

		// Create table fields of recording
		query.setResultFields(RecordingTableUtils.getResultFields(RescueSearchTableSettings.RECORDING_TABLE_LAYOUT));

		// The result fields set above come from the rescue table layout, so the returned rows
		// carry the columns that table shows.
		return new RecordingSearchTask(query);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void reset()
	{
		if (searchPane != null)
		{
			// Without a pane there is nothing on screen to reset yet, but the base reset runs
			// either way.
			searchPane.reset();
		}
		super.reset();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResume()
	{
		if (searchPane != null)
		{
			searchPane.onResume();
		}
		super.onResume();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPause()
	{
		if (searchPane != null)
		{
			searchPane.onPause();
		}
		super.onPause();
	}
}
