/*
 * Builds table cells that show an NIBP measurement as its blood-pressure display string. Rows
 * without a measurement, and empty rows, show a dash instead.
 */
package ch.schiller.semaft.activity.recording.rescue.analyze.vitalsigns;

import ch.schiller.ecg.pdms.model.event.NIBPEvent;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

final class NibpCellRenderer<T> implements Callback<TableColumn<T, NIBPEvent>, TableCell<T, NIBPEvent>> {

	private static final String NO_VALUE = "-";

	@Override public TableCell<T, NIBPEvent> call(TableColumn<T, NIBPEvent> param) {
		//noinspection Convert2Diamond
		return new TableCell<T, NIBPEvent>() {
			@Override protected void updateItem(NIBPEvent value, boolean empty) {
				// The superclass call runs first so the cell's empty and item state are updated
				// before the text is set.
				super.updateItem(value, empty);

				if(value == null || empty) {
					setText(NO_VALUE);
				} else {
					setText(value.getBPDisplayString(true));
				}
			}
		};
	}
}
