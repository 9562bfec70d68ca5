package ch.schiller.semaft.activity.recording.rescue.analyze.vitalsigns;

import java.text.NumberFormat;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Shows a sample value with a fixed number of fraction digits (none by default). Empty rows and
 * rows without a value show "-".
 */
final class SampleValueCellRenderer<T> implements Callback<TableColumn<T, Double>, TableCell<T, Double>> {

	private static final String NO_VALUE = "-";

	private final int fractionDigits;

	SampleValueCellRenderer() {
		this(0);
	}

	SampleValueCellRenderer(int fractionDigits) {
		this.fractionDigits = fractionDigits;
	}

	@Override public TableCell<T, Double> call(TableColumn<T, Double> param) {
		final NumberFormat format = NumberFormat.getNumberInstance();
		format.setGroupingUsed(false);
		format.setMinimumFractionDigits(fractionDigits);
		format.setMaximumFractionDigits(fractionDigits);
		//noinspection Convert2Diamond
		return new TableCell<T, Double>() {
			@Override protected void updateItem(Double value, boolean empty) {
				super.updateItem(value, empty);

				if(value == null || empty) {
					setText(NO_VALUE);
				} else {
					setText(format.format(value));
				}
			}
		};
	}
}
