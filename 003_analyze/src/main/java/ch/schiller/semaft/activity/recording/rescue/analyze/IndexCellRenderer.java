/*
 * A factory for right-aligned table cells that show an integer index with a "# " prefix.
 */
package ch.schiller.semaft.activity.recording.rescue.analyze;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Cell renderer that displays the index as "# value"
 *
 * @param <S> the table row type
 */
public class IndexCellRenderer<S> implements Callback<TableColumn<S, Integer>, TableCell<S, Integer>>
{

	@Override
	public TableCell<S, Integer> call(TableColumn<S, Integer> param)
	{
		final TableCell<S, Integer> tc = new TableCell<S, Integer>() {
			@Override
			protected void updateItem(Integer index, boolean empty)
			{
				// The super call must come first so that the cell's item and empty state are
				// updated before the text is set.
				super.updateItem(index, empty);

				if (index != null && !empty)
				{
					// Index 7 is shown as "# 7".
					setText(String.format("# %s", index));
				}
				else
				{
					// Table cells are reused, so empty or null rows must clear the text they
					// showed before.
					setText(null);
				}
			}
		};

		tc.setAlignment(Pos.CENTER_RIGHT);
		return tc;
	}
}
