/*
 * The constants are column definitions for a configurable table. Each column id is the constant's
 * name, each display name is the constant translated, and no column can be sorted.
 */
package ch.schiller.semaft.activity.recording.rescue.analyze;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.fx.components.configurabletable.IColumnDefinition;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public enum ECCAnalysisTableColumnDefinitions implements IColumnDefinition
{
	index,
	absoluteStartTime,
	duration,
	shockDeliveredCount,
	compressionFactor,
	noCompressionFactor,
	recoilOkFactor,
	compressionRate,
	compressionDepth,
	shockAdvisedCount,
	analysisInterruptedCount;

	@Override
	public String getColumnId()
	{
		return name();
	}

	@Override
	public StringProperty displayNameProperty()
	{
		// A new property is built on each call, so its text is the translation at call time and
		// does not follow later changes.
		return new SimpleStringProperty(EnumTranslator.translate(this));
	}

	@Override
	public boolean isSortable()
	{
		return false;
	}

}
