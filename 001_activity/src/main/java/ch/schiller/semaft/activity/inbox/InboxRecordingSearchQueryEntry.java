/*
 * Provides the inbox's advanced recording search, where one search model drives both the lazily
 * created search pane and the query that createSearchTask builds. A dirty-flag tracker watches the
 * model's filter properties, so the save action is enabled only after an edit; saving writes the
 * model's search to the inbox search setting and clears the flag. onResume dereferences the pane,
 * so getWidget must have created it first; onResume then resets the pane and the flag and binds
 * the elevate action's disabled state, which onPause unbinds. Elevate is disabled while the
 * setting is global or the ElevateSettings privilege is missing.
 */
package ch.schiller.semaft.activity.inbox;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.semaft.activity.recording.table.RecordingTableUtils;
import ch.schiller.semaft.activity.recordingsearch.RecordingSearchTask;
import ch.schiller.semaft.activity.recordingsearch.advancedsearch.AdvancedRecordingSearchModel;
import ch.schiller.semaft.activity.recordingsearch.advancedsearch.AdvancedRecordingSearchPane;
import ch.schiller.semaft.settings.search.custom.AdvancedRecordingSearch;
import ch.schiller.semaft.settings.search.custom.CustomSearchSettings;
import ch.schiller.semaft.settings.search.custom.EDateType;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.services.settings.ISettings;
import ch.schiller.ui.DirtyFlagSupport;
import ch.schiller.ui.search.AbstractQueryEntry;
import ch.schiller.ui.search.CustomAction;
import ch.schiller.ui.search.SearchResult;
import ch.schiller.usermanagement.model.EPrivilege;

import java.util.Arrays;
import java.util.List;

import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.scene.Node;

/**
 * The query entry for the advanced recording search of the inbox.
 */
public final class InboxRecordingSearchQueryEntry extends AbstractQueryEntry<SimpleRecording> {

	/**
	 * Reports whether any included property or list changed since the last reset; its flag drives
	 * SaveSearchAction's disabled state.
	 */
	private final DirtyFlagSupport dirtySupport = new DirtyFlagSupport();
	/**
	 * The date filter starts at Today, and results are capped at the inbox search limit.
	 */
	private final AdvancedRecordingSearchModel searchModel =
			new AdvancedRecordingSearchModel(EDateType.Today, InboxSearchTableSettings.SEARCH_LIMIT);
	private final SaveSearchAction saveSearchAction = new SaveSearchAction();
	private final ElevateSearchAction elevateSearchAction = new ElevateSearchAction();

	/**
	 * Set only by getWidget; onResume calls reset on it without a null check.
	 */
	private AdvancedRecordingSearchPane searchPane;

	public InboxRecordingSearchQueryEntry() {
		super(InboxRecordingSearchQueryEntry.class.getSimpleName() + ".ID",
				I18N.translate(InboxRecordingSearchQueryEntry.class, "InboxRecordingSearchQueryEntry.Filter.Name"),
				I18N.translate(InboxRecordingSearchQueryEntry.class, "InboxRecordingSearchQueryEntry.Filter.Description"), false);

		// Only these properties and lists mark the search dirty; a filter added to the model but
		// not included here would never enable the save action.
		dirtySupport.include(searchModel.dateTypeProperty());
		dirtySupport.include(searchModel.xDaysBackProperty());
		dirtySupport.include(searchModel.xHoursBackProperty());
		dirtySupport.include(searchModel.xMinutesBackProperty());
		dirtySupport.include(searchModel.getRecordingTypes());
		dirtySupport.include(searchModel.validationStateProperty());
		dirtySupport.include(searchModel.categoryProperty());
		dirtySupport.include(searchModel.algorithmProperty());
		dirtySupport.include(searchModel.recordingStatesProperty());
		dirtySupport.include(searchModel.getDynamicFieldModels());
		dirtySupport.include(searchModel.getMeasurementFieldModels());

	}

	@Override
	public Task<SearchResult<SimpleRecording>> createSearchTask() {
		// The filters come from the model, the sort order from this entry's order-by property, and
		// the fetched fields from the inbox table layout, so only that layout's columns are
		// loaded.
		final Query<Recording> query = searchModel.buildQuery();

		query.setOrderBy(orderByProperty().get());
		query.setResultFields(RecordingTableUtils.getResultFields(InboxSearchTableSettings.RECORDING_TABLE_LAYOUT));

		return new RecordingSearchTask(query);
	}

	public Node getWidget() {
		if (searchPane == null) {
			searchPane = new AdvancedRecordingSearchPane(searchModel, EDateType.Today, EDateType.None, EDateType.Today, EDateType.XDaysBack,
					EDateType.XHoursBack);
		}
		return searchPane;
	}

	@Override
	public void reset() {
		// After the base reset, the model is restored to the stored inbox search.
		super.reset();
		searchModel.setSearch(CustomSearchSettings.INBOX_SEARCH.get());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resetting the flag after the pane reset makes the current state the clean baseline, so
		// save stays disabled until the user edits something.
		searchPane.reset();
		dirtySupport.reset();
		// The binding is made on each resume and removed in onPause, so the global flag and the
		// privilege are observed only while the entry is active.
		elevateSearchAction.disabledProperty()
				.bind(CustomSearchSettings.INBOX_SEARCH.globalProperty().or(ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.ElevateSettings).not()));
	}

	@Override
	public void onPause() {
		super.onPause();
		elevateSearchAction.disabledProperty().unbind();

	}

	public List<CustomAction> getCustomActions() {
		return Arrays.asList(saveSearchAction, elevateSearchAction);
	}

	public void setSearch(final AdvancedRecordingSearch search) {
		searchModel.setSearch(search);
		// Loading the stored inbox search counts as clean; for any other search, the dirty state
		// produced by setSearch's property changes is kept, so it can be saved.
		if (search.equals(CustomSearchSettings.INBOX_SEARCH.get())) {
			dirtySupport.reset();
		}
	}

	public AdvancedRecordingSearch getSearch() {
		return searchModel.getSearch();
	}

	private final class SaveSearchAction extends CustomAction {
		public SaveSearchAction() {
			super(SchillerIconViewFactory.createGlyph(ESchillerIcon.SAVE),
					I18N.translate(SaveSearchAction.class, "InboxRecordingSearchQueryEntry.SaveSearch.Text"), "SaveSearchAction");
			// The action is enabled only while at least one included property has changed.
			disabledProperty().bind(dirtySupport.dirtyFlagProperty().not());
		}

		@Override
		public void handle(final ActionEvent event) {
			// Persists the current search; the reset that follows disables this action until the
			// next edit.
			CustomSearchSettings.INBOX_SEARCH.set(searchModel.getSearch());
			dirtySupport.reset();
		}
	}

	private final class ElevateSearchAction extends CustomAction {
		public ElevateSearchAction() {
			super(SchillerIconViewFactory.createGlyph(ESchillerIcon.PATIENT),
					I18N.translate(ElevateSearchAction.class, "InboxRecordingSearchQueryEntry.ElevateSearch.Text"),
					"ElevateSearchAction");
		}

		@Override
		public void handle(final ActionEvent event) {
			// Delegates to the settings service; the binding made in onResume keeps this disabled
			// while the setting is already global.
			ServiceLookup.lookup(ISettings.class).elevate(CustomSearchSettings.INBOX_SEARCH);
		}
	}
}
