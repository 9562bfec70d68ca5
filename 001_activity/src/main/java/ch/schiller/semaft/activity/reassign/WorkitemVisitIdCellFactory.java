/*
 * Table cell value factory that shows a work item's visit id, returning null when the row or its
 * visit is missing. Unlike the name factories, it does not need a patient.
 */
package ch.schiller.semaft.activity.reassign;

import ch.schiller.ecg.pdms.model.WorkItem;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class WorkitemVisitIdCellFactory<T> implements Callback<TableColumn.CellDataFeatures<WorkItem, T>, ObservableValue<T>>
{

	@Override
	public ObservableValue<T> call( TableColumn.CellDataFeatures<WorkItem, T> param )
	{
		if( param == null || param.getValue() == null || param.getValue().getVisit() == null )
		{
			return null;
		}

		// The value is copied into a new property, so the cell does not follow later changes to
		// the visit id.
		@SuppressWarnings("unchecked") ObservableValue obsv = new SimpleObjectProperty( param.getValue().getVisit().getVisitId() );
		return obsv;
	}
}
