/*
 * Offers the advanced recording search as a search query entry. The public constructor makes the
 * built-in entry; the protected one takes an id, name and description so saved custom searches can
 * reuse it. Its model comes from a supplier with Range as the default date type, the pane is built
 * on first request and reused, and createSearchTask turns the model into a query run by a
 * RecordingSearchTask. The entry is disabled while the license lacks the AdvancedSearch option,
 * and reset, resume and pause are forwarded to the pane once it exists.
 */
package ch.schiller.semaft.activity.recordingsearch.advancedsearch;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.persistence.spi.criteria.Field;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.semaft.activity.recordingsearch.RecordingSearchTask;
import ch.schiller.semaft.settings.search.ERecordingActivitySearchs;
import ch.schiller.semaft.settings.search.custom.AdvancedRecordingSearch;
import ch.schiller.semaft.settings.search.custom.EDateType;
import ch.schiller.services.settings.IntegerSettingsProperty;
import ch.schiller.ui.search.SearchResult;
import ch.schiller.ui.search.custom.CustomSearchQueryEntry;
import ch.schiller.ui.search.custom.ECustomSearchType;

import java.util.List;
import java.util.function.Supplier;

import javafx.concurrent.Task;
import javafx.scene.Node;

public final class AdvancedRecordingSearchQueryEntry
	extends CustomSearchQueryEntry<AdvancedRecordingSearchModel, AdvancedRecordingSearch, Recording, SimpleRecording> {

    /**
     * Called on every createSearchTask, not once at construction, so each query gets the field
     * list current at that moment.
     */
    private final Supplier<List<Field<?>>> resultFieldSupplier;

    /**
     * Null until getQueryComponent first runs, which is why the lifecycle methods check it.
     */
    private AdvancedRecordingSearchPane searchPane;

    public AdvancedRecordingSearchQueryEntry(final ECustomSearchType customSearchType,
	    final IntegerSettingsProperty searchLimitSetting, final Supplier<List<Field<?>>> resultFieldSupplier) {
	// The built-in entry uses the AdvancedSearch key as its id and passes false for isCustom.
	this(customSearchType, ERecordingActivitySearchs.AdvancedSearch.getKey(),
		EnumTranslator.translate(ERecordingActivitySearchs.AdvancedSearch),
		I18N.translate(AdvancedRecordingSearchQueryEntry.class,
			"AdvancedRecordingSearchQueryEntry.FilterDescription.Text"),
		false, searchLimitSetting, resultFieldSupplier);
    }

    protected AdvancedRecordingSearchQueryEntry(final ECustomSearchType customSearchType, final String filterId,
	    final String filterName, final String filterDescription, final boolean isCustom,
	    final IntegerSettingsProperty searchLimitSetting, final Supplier<List<Field<?>>> resultFieldSupplier) {
	super(customSearchType, filterId, filterName, filterDescription, isCustom,
		() -> new AdvancedRecordingSearchModel(EDateType.Range, searchLimitSetting));

	this.resultFieldSupplier = resultFieldSupplier;

	// A binding rather than a one-time check, so the entry follows later changes of the license
	// option.
	final ILicenseService licenseService = ServiceLookup.lookup(ILicenseService.class);
	this.disabledProperty().bind(licenseService.optionProperty(EOption.AdvancedSearch).not());
    }

    protected Node getQueryComponent() {
	if (searchPane == null) {
	    searchPane = new AdvancedRecordingSearchPane(customSearchModel, EDateType.Range,
		    EDateType.values());
	    // The pane is editable in edit mode or when the entry is not a saved custom search; a
	    // saved custom search is read-only until edit mode is turned on.
	    searchPane.editableProperty().bind(editModeProperty().or(customSearchProperty().not()));
	}

	return searchPane;
    }

    @Override
    public Task<SearchResult<SimpleRecording>> createSearchTask() {
	// The query reflects the model's criteria at the time of the call, with the entry's current
	// ordering and result fields applied on top.
	final Query<Recording> query = customSearchModel.buildQuery();
	query.setOrderBy(orderByProperty().get());
	query.setResultFields(resultFieldSupplier.get());

	return new RecordingSearchTask(query);
    }

    @Override
    public void reset() {
	if (searchPane != null) {
	    searchPane.reset();
	}
	super.reset();
    }

    @Override
    public void onResume() {
	if (searchPane != null) {
	    searchPane.onResume();
	}
	super.onResume();
    }

    @Override
    public void onPause() {
	if (searchPane != null) {
	    searchPane.onPause();
	}
	super.onPause();
    }
}
