/*
 * Declares the user-level XML setting that stores the layout of the compression analysis table,
 * together with the layout used when nothing is stored.
 */
package ch.schiller.semaft.activity.recording.rescue.analyze;

import ch.schiller.fx.components.configurabletable.ColumnConfig;
import ch.schiller.fx.components.configurabletable.TableConfig;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.ArrayList;
import java.util.Collection;

import javafx.scene.control.TableColumn;

public class CCAnalysisTableSettings extends AbstractSettingsProvider {

	/**
	 * The default is built once, when the class initializes; the key starts with the section name
	 * that getSectionName returns.
	 */
	public static final XMLSettingsProperty<TableConfig> TABLE_LAYOUT = xmlSetting(ESettingLevel.USER,
			CCAnalysisTableSettings.class, "ui.layout.rescueactivity.ccanalysis.table", false,
			getTableLayoutDefaultValue(), TableConfig.class);

	/**
	 * Each column takes the next position from idx, so positions run 0 to 10 in the order added.
	 * The nine columns with a third argument share exactly 1.0 of it: 0.08 for the index plus 8 ×
	 * 0.115 = 0.92. The last two are added without one.
	 */
	private static TableConfig getTableLayoutDefaultValue() {
		Collection<ColumnConfig> configs = new ArrayList<>();

		int idx = 0;

		// Only the index column has a sort order, so the default layout sorts ascending by index.
		ColumnConfig indexColumn = new ColumnConfig(ECCAnalysisTableColumnDefinitions.index.name(), idx++, 0.08);
		indexColumn.setSortOrder(0);
		indexColumn.setSortType(TableColumn.SortType.ASCENDING);
		configs.add(indexColumn);

		configs.add(new ColumnConfig(ECCAnalysisTableColumnDefinitions.absoluteStartTime.name(), idx++, 0.115));
		configs.add(new ColumnConfig(ECCAnalysisTableColumnDefinitions.duration.name(), idx++, 0.115));
		configs.add(new ColumnConfig(ECCAnalysisTableColumnDefinitions.shockDeliveredCount.name(), idx++, 0.115));
		configs.add(new ColumnConfig(ECCAnalysisTableColumnDefinitions.compressionFactor.name(), idx++, 0.115));
		configs.add(new ColumnConfig(ECCAnalysisTableColumnDefinitions.noCompressionFactor.name(), idx++, 0.115));
		configs.add(new ColumnConfig(ECCAnalysisTableColumnDefinitions.recoilOkFactor.name(), idx++, 0.115));
		configs.add(new ColumnConfig(ECCAnalysisTableColumnDefinitions.compressionRate.name(), idx++, 0.115));
		configs.add(new ColumnConfig(ECCAnalysisTableColumnDefinitions.compressionDepth.name(), idx++, 0.115));

		configs.add(new ColumnConfig(ECCAnalysisTableColumnDefinitions.shockAdvisedCount.name(), idx++));
		configs.add(new ColumnConfig(ECCAnalysisTableColumnDefinitions.analysisInterruptedCount.name(), idx++));

		return new TableConfig(configs);
	}

	@Override
	public String getSectionName() {
		return "ui.layout.rescueactivity";
	}

}
