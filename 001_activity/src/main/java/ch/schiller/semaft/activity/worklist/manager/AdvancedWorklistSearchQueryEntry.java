/*
 * Connects the advanced worklist search form to the generic search framework as a query entry. The
 * model is created with the entry, the form only when its widget is first requested, and lifecycle
 * calls reach the form only once it exists. A search turns the model's conditions into a single
 * AND query on WorkItem that runs as a remote WorklistSearchTask.
 */
package ch.schiller.semaft.activity.worklist.manager;

import ch.schiller.commons.I18N;
import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.persistence.spi.criteria.ConditionGroup;
import ch.schiller.persistence.spi.criteria.ICondition;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.semaft.activity.worklist.search.WorklistSearchTask;
import ch.schiller.semaft.settings.search.EWorklistActivitySearchs;
import ch.schiller.semaft.settings.search.SearchLimitSettings;
import ch.schiller.ui.search.AbstractQueryEntry;
import ch.schiller.ui.search.SearchResult;

import java.util.HashSet;
import java.util.Set;

import javafx.concurrent.Task;
import javafx.scene.Node;
import javafx.scene.layout.VBox;

public final class AdvancedWorklistSearchQueryEntry extends AbstractQueryEntry<WorkItem> {
    /**
     * Outlives the widget, so the values entered stay in place until reset clears them.
     */
    private final AdvancedWorklistSearchModel searchModel = new AdvancedWorklistSearchModel();
    private VBox widget;
    private AdvancedWorklistSearchPane searchPane;

    /**
     * Creates a new instance of this class.
     */
    public AdvancedWorklistSearchQueryEntry() {
        super(EWorklistActivitySearchs.AdvancedSearch,
              I18N.translate(AdvancedWorklistSearchQueryEntry.class, "AdvancedWorklistSearchQueryEntry.FilterDescription.Text"));
    }

    /**
     * Builds the header and pane on the first call and returns the same VBox after that.
     */
    public Node getWidget() {
        if (widget == null) {
            searchPane = new AdvancedWorklistSearchPane(searchModel);
            widget = new VBox(createHeader(), searchPane);
        }
        return widget;
    }

    @Override
    public void reset() {
        // Clears the base state, then every filter value in the model, date mode included.
        super.reset();
        searchModel.clear();
    }

    @Override
    public void onResume() {
        // Before the first getWidget call there is no pane, so resume and pause do nothing.
        if (searchPane != null) {
            searchPane.onResume();
        }
    }

    @Override
    public void onPause() {
        if (searchPane != null) {
            searchPane.onPause();
        }
    }

    @Override
    public Task<SearchResult<WorkItem>> createSearchTask() {
        // The query is built at this moment, so it reflects the values at the start of the search.
        return new WorklistSearchTask(buildQuery(), EServiceType.Remote);
    }

    public Query<WorkItem> buildQuery() {
        final Set<ICondition> conditions = new HashSet<>(searchModel.buildConditions());
        // Drops a null entry in case a condition builder returned one, so the AND group below
        // never holds a null.
        conditions.remove(null);

        final ICondition rootCondition;
        // No conditions at all gives a null root condition, that is a query without a filter.
        if (conditions.isEmpty()) {
            rootCondition = null;
        } else {
            rootCondition = ConditionGroup.and(conditions.toArray(new ICondition[conditions.size()]));
        }

        final Query<WorkItem> query = new Query<>(WorkItem.class, rootCondition);
        query.setDistinctResults(true);
        // The result count is capped by the global search limit setting, and the sort order comes
        // from the inherited orderByProperty.
        query.setMaxResults(SearchLimitSettings.SEARCH_LIMIT.get());
        query.setOrderBy(orderByProperty().get());

        return query;
    }
}
