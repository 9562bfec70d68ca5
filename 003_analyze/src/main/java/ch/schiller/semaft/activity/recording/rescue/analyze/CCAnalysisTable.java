/*
 * Lists the compression cycles of a rescue intervention in a configurable table. Its columns come
 * from ECCAnalysisTableColumnDefinitions and its stored layout from
 * CCAnalysisTableSettings.TABLE_LAYOUT. For each column definition the base class asks for a value
 * factory, which reads the cycle property named by the column id, and for a cell renderer chosen
 * per column.
 */
package ch.schiller.semaft.activity.recording.rescue.analyze;

import ch.schiller.fx.components.SelectFirstItemInTableListener;
import ch.schiller.fx.components.cellrenderer.DurationCellRenderer;
import ch.schiller.fx.components.cellrenderer.OptionalIntCellRenderer;
import ch.schiller.fx.components.cellrenderer.OptionalIntProgressCellRenderer;
import ch.schiller.fx.components.cellrenderer.ProgressCellRenderer;
import ch.schiller.fx.components.cellrenderer.RightAlignCellRenderer;
import ch.schiller.fx.components.cellrenderer.ZonedTimeCellRenderer;
import ch.schiller.fx.components.configurabletable.ConfigurableTable;
import ch.schiller.recording.rescue.analyze.ICCCycle;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;

import java.util.EnumSet;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;

public class CCAnalysisTable extends ConfigurableTable<ICCCycle, ECCAnalysisTableColumnDefinitions> {

	public CCAnalysisTable() {
		super(CCAnalysisTableSettings.TABLE_LAYOUT);

		setId("CCAnalysisTable");
		// Every enum constant is offered as a column.
		setColumnDefinitions(EnumSet.allOf(ECCAnalysisTableColumnDefinitions.class));

		getStyleClass().add("cc-analysis-table");
		new SelectFirstItemInTableListener(this).register();
	}

	@Override
	public <T> Callback<TableColumn.CellDataFeatures<ICCCycle, T>, ObservableValue<T>> createCellValueFactory(
			final ECCAnalysisTableColumnDefinitions definition) {
		// PropertyValueFactory uses reflection to look up the property or getter on ICCCycle whose
		// name matches the column id. Each column id must match such a name, or its cells stay
		// empty.
		return new PropertyValueFactory<>(definition.getColumnId());
	}

	@Override
	public Callback<?, ?> createCellRenderer(final ECCAnalysisTableColumnDefinitions definition) {
		// The two factor columns share progress rendering with different style classes, and the
		// three count columns share a right-aligned renderer. Any constant not listed falls back
		// to the default cell factory.
		switch (definition) {
		case index:
			return new IndexCellRenderer<ICCCycle>();
		case duration:
			return new DurationCellRenderer();
		case absoluteStartTime:
			return new ZonedTimeCellRenderer(SemaRegionalSettings.TIME_FORMAT);
		case compressionFactor:
			return new ProgressCellRenderer("compression");
		case recoilOkFactor:
			return new OptionalIntProgressCellRenderer("compression");
		case noCompressionFactor:
			return new ProgressCellRenderer("no-compression");
		case compressionDepth:
			return new CompressionDepthCellRenderer<ICCCycle>();
		case compressionRate:
			return new OptionalIntCellRenderer();
		case shockAdvisedCount:
		case shockDeliveredCount:
		case analysisInterruptedCount:
			return new RightAlignCellRenderer();
		default:
			return TableColumn.DEFAULT_CELL_FACTORY;
		}
	}

}
