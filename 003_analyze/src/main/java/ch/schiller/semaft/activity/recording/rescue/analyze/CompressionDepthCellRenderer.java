package ch.schiller.semaft.activity.recording.rescue.analyze;

import java.text.DecimalFormat;
import java.util.OptionalInt;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Renderer for displaying the optional compression depth nicer
 *
 *
 * @param <S> the table row type
 */
public class CompressionDepthCellRenderer<S> implements Callback<TableColumn<S, OptionalInt>, TableCell<S, OptionalInt>>
{
	/**
	 * This pattern keeps at least one integer digit and at most one decimal, so 53 tenths shows as
	 * "5.3" and 50 as "5".
	 */
	private final DecimalFormat format = new DecimalFormat("#0.#");

	@Override
	public TableCell<S, OptionalInt> call(TableColumn<S, OptionalInt> param)
	{
		final TableCell<S, OptionalInt> tc = new TableCell<S, OptionalInt>() {
			@Override
			protected void updateItem(OptionalInt value, boolean empty)
			{
				super.updateItem(value, empty);
				// Empty cells and null or absent values get no text, which clears any text left in
				// a reused cell.
				if (value != null && value.isPresent() && !empty)
				{
					// Values are given in tenths and shown with at most one decimal
					setText(format.format(value.getAsInt() / 10d));
				}
				else
				{
					setText(null);
				}
			}
		};
		tc.setAlignment(Pos.CENTER_RIGHT);
		return tc;
	}
}
