/*
 * Quick-search entry that finds work items for the reassign screen. Its five search fields map to
 * patient id, visit id, last name, first name and birth date through the work item's visit and
 * patient paths. buildQuery takes the base quick-search query and narrows it to work items in the
 * ToRecord state whose recording type matches the bound type or is Unknown. It then applies the
 * chosen order and the configured result limit. createSearchTask runs this query through a
 * WorklistSearchTask on the remote service type.
 */
package ch.schiller.semaft.activity.reassign;

import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.EWorkItemState;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.persistence.spi.criteria.ConditionGroup;
import ch.schiller.persistence.spi.criteria.Field;
import ch.schiller.persistence.spi.criteria.ICondition;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.persistence.spi.criteria.SimpleCondition;
import ch.schiller.semaft.activity.QuickSearchQueryEntry;
import ch.schiller.semaft.activity.worklist.search.WorklistSearchTask;
import ch.schiller.semaft.settings.search.EWorklistActivitySearchs;
import ch.schiller.semaft.settings.search.SearchLimitSettings;
import ch.schiller.ui.search.SearchResult;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.concurrent.Task;

public class WorklistQuickSearchQueryEntry extends QuickSearchQueryEntry<WorkItem, WorkItem>
{
	/**
	 * This is a read-only view of the source recording's type, so each query uses the type current
	 * at build time.
	 */
	private final ReadOnlyObjectProperty<ERecordingType> recordingType;

	public WorklistQuickSearchQueryEntry( ReadOnlyObjectProperty<ERecordingType> recordingType )
	{
		super( EWorklistActivitySearchs.QuickSearch, WorkItem.class,
				new Field( "visit.patient", Patient.class, "patientId" ),
				new Field( "visit", Visit.class, "visitId" ),
				new Field( "visit.patient", Patient.class, "lastname" ),
				new Field( "visit.patient", Patient.class, "firstname" ),
				new Field( "visit.patient", Patient.class, "birthdate" ),
				null );
		this.recordingType = recordingType;
	}

	@Override
	public Task<SearchResult<WorkItem>> createSearchTask()
	{
		// A new query is built for every task, so changes to the search terms, recording type,
		// order or limit take effect on the next search.
		return new WorklistSearchTask( buildQuery(), EServiceType.Remote );
	}

	@Override
	public Query<WorkItem> buildQuery()
	{
		Query<WorkItem> query = super.buildQuery();
		// For example, with a bound type X, a hit must match the quick-search terms, have
		// recording type X or Unknown, and be in state ToRecord. If the bound type is null, only
		// Unknown can match that part.
		ICondition condition = ConditionGroup.and( query.getCondition(),
				ConditionGroup.or( SimpleCondition.equals( new Field( null, WorkItem.class, "recordingType" ), recordingType.get() ), SimpleCondition
						.equals( new Field( null, WorkItem.class, "recordingType" ), ERecordingType.Unknown ) ),
				// nur freie Workitems
				SimpleCondition.equals( new Field( null, WorkItem.class, "state" ), EWorkItemState.ToRecord   ) );
		query.setCondition( condition );

		// The order comes from the entry's order-by property and the cap from SEARCH_LIMIT, and
		// both are read each time the query is built.
		query.setOrderBy( orderByProperty().get() );
		query.setMaxResults( SearchLimitSettings.SEARCH_LIMIT.get() );
		return query;
	}
}
