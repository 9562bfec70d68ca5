/*
 * Table cell value factory that shows a work item's patient first name. It returns null when the
 * row, its visit or its patient is missing. Otherwise it wraps the current first name in a new
 * property, so the cell does not follow later name changes.
 */
package ch.schiller.semaft.activity.reassign;

import ch.schiller.ecg.pdms.model.WorkItem;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class WorkitemPatientFirstNameCellFactory<T> implements Callback<TableColumn.CellDataFeatures<WorkItem, T>, ObservableValue<T>>
{

	@Override
	public ObservableValue<T> call( TableColumn.CellDataFeatures<WorkItem, T> param )
	{
		if( param == null || param.getValue() == null || param.getValue().getVisit() == null || param.getValue().getVisit().getPatient() == null )
		{
			return null;
		}

		// The raw types and unchecked cast let the name property be returned as ObservableValue<T>
		// for any T.
		@SuppressWarnings("unchecked") ObservableValue obsv = new SimpleObjectProperty( param.getValue().getVisit().getPatient().getFirstname() );
		return obsv;
	}
}
