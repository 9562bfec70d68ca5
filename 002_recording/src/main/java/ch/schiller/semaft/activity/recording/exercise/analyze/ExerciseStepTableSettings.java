/*
 * Declares three user-level XML settings that store the step table column layouts for bicycle,
 * treadmill and medication tables, each under its own key, with defaults built by the private
 * static helpers. The static fields call those helpers during class initialization; the helpers
 * use only local variables, so the field order does not matter. Each helper lists columns by the
 * name of a step table column constant, with positions counted from zero in insertion order and a
 * third value given for some columns. getSectionName names the section these settings belong to.
 */
package ch.schiller.semaft.activity.recording.exercise.analyze;

import ch.schiller.fx.components.configurabletable.ColumnConfig;
import ch.schiller.fx.components.configurabletable.TableConfig;
import ch.schiller.recording.exercise.analyze.steptable.EStepTableColumnDefinition;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.ArrayList;
import java.util.Collection;

public class ExerciseStepTableSettings extends AbstractSettingsProvider {

	/**
	 * User setting for the bicycle step table layout.
	 */
	public final static XMLSettingsProperty<TableConfig> BICYCLE_TABLE_LAYOUT = xmlSetting(
		ESettingLevel.USER,
		ExerciseStepTableSettings.class,
		"ui.layout.exerciseecgactivity.steptablelayout.bicycle",
		false,
		getBicycleTableLayoutDefaultValue(),
		TableConfig.class
	);

	/**
	 * User setting for the treadmill step table layout.
	 */
	public final static XMLSettingsProperty<TableConfig> TREADMILL_TABLE_LAYOUT = xmlSetting(
		ESettingLevel.USER,
		ExerciseStepTableSettings.class,
		"ui.layout.exerciseecgactivity.steptablelayout.treadmill",
		false,
		getTreadMillTableLayoutDefaultValue(),
		TableConfig.class
	);

	/**
	 * User setting for the medication step table layout.
	 */
	public final static XMLSettingsProperty<TableConfig> MEDICATION_TABLE_LAYOUT = xmlSetting(
		ESettingLevel.USER,
		ExerciseStepTableSettings.class,
		"ui.layout.exerciseecgactivity.steptablelayout.medication",
		false,
		getMedicationTableLayoutDefaultValue(),
		TableConfig.class
	);

	/**
	 * Bicycle default: 17 columns at positions 0 to 16, with bikeSpeed as the speed column; the
	 * eight third values (0.21, 0.11, 0.1, 0.11, 0.13, 0.13, 0.13, 0.08) add up to 1.0.
	 */
	private static TableConfig getBicycleTableLayoutDefaultValue() {
		Collection<ColumnConfig> configs = new ArrayList<>();
		// Post-increment gives the first column position 0 and each later add the next position,
		// so reordering these lines reorders the default columns.
		int idx = 0;

		// The constant's name() is the column identifier, so renaming a constant changes the
		// identifier written into the layout.
		configs.add(new ColumnConfig(EStepTableColumnDefinition.step.name(), idx++, 0.21));
		configs.add(new ColumnConfig(EStepTableColumnDefinition.phaseTime.name(), idx++, 0.11));
		// Columns built without a third value use the two-argument ColumnConfig constructor.
		configs.add(new ColumnConfig(EStepTableColumnDefinition.bikeSpeed.name(), idx++));
		configs.add(new ColumnConfig(EStepTableColumnDefinition.load.name(), idx++, 0.1));
        configs.add(new ColumnConfig(EStepTableColumnDefinition.mets.name(), idx++));
        configs.add(new ColumnConfig(EStepTableColumnDefinition.heartRate.name(), idx++, 0.11));
		configs.add(new ColumnConfig(EStepTableColumnDefinition.bloodPressure.name(), idx++, 0.13));
		configs.add(new ColumnConfig(EStepTableColumnDefinition.stAmplitude.name(), idx++, 0.13));
		configs.add(new ColumnConfig(EStepTableColumnDefinition.stSlope.name(), idx++, 0.13));
		configs.add(new ColumnConfig(EStepTableColumnDefinition.borg.name(), idx++, 0.08));
		configs.add(new ColumnConfig(EStepTableColumnDefinition.pain.name(), idx++));
		configs.add(new ColumnConfig(EStepTableColumnDefinition.dyspnea.name(), idx++));
		configs.add(new ColumnConfig(EStepTableColumnDefinition.dizziness.name(), idx++));
		configs.add(new ColumnConfig(EStepTableColumnDefinition.respiration.name(), idx++));
		configs.add(new ColumnConfig(EStepTableColumnDefinition.lactate.name(), idx++));
		configs.add(new ColumnConfig(EStepTableColumnDefinition.ves.name(), idx++));
		configs.add(new ColumnConfig(EStepTableColumnDefinition.spo2.name(), idx++));

		return new TableConfig(configs);
	}

	/**
	 * Treadmill default: 18 columns at positions 0 to 17, with treadmillSpeed and elevation in
	 * place of bikeSpeed; the third value moves from load to mets, and the eight values again add
	 * up to 1.0.
	 */
	private static TableConfig getTreadMillTableLayoutDefaultValue() {
		Collection<ColumnConfig> configs = new ArrayList<>();
		int idx = 0;

		configs.add(new ColumnConfig(EStepTableColumnDefinition.step.name(), idx++, 0.21));
		configs.add(new ColumnConfig(EStepTableColumnDefinition.phaseTime.name(), idx++, 0.11));
		configs.add(new ColumnConfig(EStepTableColumnDefinition.treadmillSpeed.name(), idx++));
		configs.add(new ColumnConfig(EStepTableColumnDefinition.elevation.name(), idx++));
		configs.add(new ColumnConfig(EStepTableColumnDefinition.load.name(), idx++));
        configs.add(new ColumnConfig(EStepTableColumnDefinition.mets.name(), idx++, 0.1));
        configs.add(new ColumnConfig(EStepTableColumnDefinition.heartRate.name(), idx++, 0.11));
		configs.add(new ColumnConfig(EStepTableColumnDefinition.bloodPressure.name(), idx++, 0.13));
		configs.add(new ColumnConfig(EStepTableColumnDefinition.stAmplitude.name(), idx++, 0.13));
		configs.add(new ColumnConfig(EStepTableColumnDefinition.stSlope.name(), idx++, 0.13));
		configs.add(new ColumnConfig(EStepTableColumnDefinition.borg.name(), idx++, 0.08));
		configs.add(new ColumnConfig(EStepTableColumnDefinition.pain.name(), idx++));
        configs.add(new ColumnConfig(EStepTableColumnDefinition.dyspnea.name(), idx++));
		configs.add(new ColumnConfig(EStepTableColumnDefinition.dizziness.name(), idx++));
		configs.add(new ColumnConfig(EStepTableColumnDefinition.respiration.name(), idx++));
		configs.add(new ColumnConfig(EStepTableColumnDefinition.lactate.name(), idx++));
		configs.add(new ColumnConfig(EStepTableColumnDefinition.ves.name(), idx++));
		configs.add(new ColumnConfig(EStepTableColumnDefinition.spo2.name(), idx++));

		return new TableConfig(configs);
	}

	/**
	 * Medication default: 14 columns at positions 0 to 13 with no speed, elevation, load or mets
	 * column; the seven third values, 0.22 and six of 0.13, add up to 1.0.
	 */
	private static TableConfig getMedicationTableLayoutDefaultValue() {
		Collection<ColumnConfig> configs = new ArrayList<>();
		int idx = 0;

		configs.add(new ColumnConfig(EStepTableColumnDefinition.step.name(), idx++, 0.22));
		configs.add(new ColumnConfig(EStepTableColumnDefinition.phaseTime.name(), idx++, 0.13));
		configs.add(new ColumnConfig(EStepTableColumnDefinition.heartRate.name(), idx++, 0.13));
		configs.add(new ColumnConfig(EStepTableColumnDefinition.bloodPressure.name(), idx++, 0.13));
		configs.add(new ColumnConfig(EStepTableColumnDefinition.stAmplitude.name(), idx++, 0.13));
		configs.add(new ColumnConfig(EStepTableColumnDefinition.stSlope.name(), idx++, 0.13));
		configs.add(new ColumnConfig(EStepTableColumnDefinition.borg.name(), idx++, 0.13));
		// From pain to spo2 the columns match the tail of the other two layouts and carry no third
		// value.
		configs.add(new ColumnConfig(EStepTableColumnDefinition.pain.name(), idx++));
        configs.add(new ColumnConfig(EStepTableColumnDefinition.dyspnea.name(), idx++));
		configs.add(new ColumnConfig(EStepTableColumnDefinition.dizziness.name(), idx++));
		configs.add(new ColumnConfig(EStepTableColumnDefinition.respiration.name(), idx++));
		configs.add(new ColumnConfig(EStepTableColumnDefinition.lactate.name(), idx++));
		configs.add(new ColumnConfig(EStepTableColumnDefinition.ves.name(), idx++));
		configs.add(new ColumnConfig(EStepTableColumnDefinition.spo2.name(), idx++));

		return new TableConfig(configs);
	}

	/**
	 * Fixed section name for this provider, which differs from the prefix shared by the three
	 * setting keys above.
	 */
	@Override
	public String getSectionName() {
		return "ui.layout.steptablelayout";
	}
}
