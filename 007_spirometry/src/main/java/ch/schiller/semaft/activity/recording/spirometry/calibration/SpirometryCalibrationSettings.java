/*
 * Declares the settings used by spirometry calibration and builds the default column layout of the
 * calibration history table. Five integer inputs, the calibration history and the history table
 * layout each live under keys that begin with the section name returned by getSectionName. The
 * inputs and the history are stored at device level. The table layout is stored per user. The
 * history and table layout are kept as XML, with an empty CalibrationHistory and a layout built by
 * getTableLayoutDefaultValue as their defaults.
 */
package ch.schiller.semaft.activity.recording.spirometry.calibration;

import ch.schiller.fx.components.configurabletable.ColumnConfig;
import ch.schiller.fx.components.configurabletable.TableConfig;
import ch.schiller.recording.spiro.calibration.CalibrationHistory;
import ch.schiller.semaft.activity.recording.spirometry.calibration.SpirometryCalibrationHistoryTable.ECalibrationTableColumns;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.IntegerSettingsProperty;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.Arrays;

import javafx.scene.control.TableColumn.SortType;

public class SpirometryCalibrationSettings extends AbstractSettingsProvider {
	
	/**
	 * All five integer inputs are declared the same way and differ only in key.
	 * SpirometryCalibrationView shows temperature and altitude through converters that multiply by
	 * 10 when storing, so those two values are held in tenths of a unit.
	 */
	public static final IntegerSettingsProperty RELATIVE_PRESSURE = intSetting(ESettingLevel.DEVICE, SpirometryCalibrationSettings.class,
			"spirometry.calibration.relativepressure", false, null, 0, Short.MAX_VALUE);
	public static final IntegerSettingsProperty TEMPERATURE = intSetting(ESettingLevel.DEVICE, SpirometryCalibrationSettings.class,	
			"spirometry.calibration.temperature", false, null, 0, Short.MAX_VALUE);
	public static final IntegerSettingsProperty HUMIDITY = intSetting(ESettingLevel.DEVICE, SpirometryCalibrationSettings.class,
			"spirometry.calibration.humidity", false, null, 0, Short.MAX_VALUE);
	public static final IntegerSettingsProperty ALTITUDE = intSetting(ESettingLevel.DEVICE, SpirometryCalibrationSettings.class,
			"spirometry.calibration.altitude", false, null, 0, Short.MAX_VALUE);
	public static final IntegerSettingsProperty SYRINGE_SIZE = intSetting(ESettingLevel.DEVICE, SpirometryCalibrationSettings.class,
			"spirometry.calibration.syringesize", false, null, 0, Short.MAX_VALUE);
	/**
	 * Device-level store of past calibrations. Its default is a fresh, empty CalibrationHistory,
	 * and SpirometryCalibrationView feeds the history table through the model's history elements.
	 */
	public static final XMLSettingsProperty<CalibrationHistory> HISTORY = xmlSetting(ESettingLevel.DEVICE, SpirometryCalibrationSettings.class,
			"spirometry.calibration.history", false, new CalibrationHistory(), CalibrationHistory.class);
	/**
	 * User-level so each user keeps their own column arrangement. The default layout is built
	 * once, during static initialisation of this class.
	 */
	public static final XMLSettingsProperty<TableConfig> HISTORY_TABLE_LAYOUT = xmlSetting(ESettingLevel.USER, SpirometryCalibrationSettings.class,
			"spirometry.calibration.historytable", false, getTableLayoutDefaultValue(), TableConfig.class);
	
	/**
	 * Matches the "spirometry.calibration" prefix shared by every key declared above.
	 */
	@Override
	public String getSectionName() {
		return "spirometry.calibration";
	}

	/**
	 * Lists the 19 columns in display order. Four of them (dateTime, user, relInspirationVolume,
	 * relExpirationVolume) pass an extra 0.25 to ColumnConfig, and the rest use the two-argument
	 * constructor.
	 */
	private static TableConfig getTableLayoutDefaultValue() {
		// Post-increment gives dateTime position 0, user 1 and so on up to deviceVersion at 18.
		// Inserting a column in the list shifts the positions of every column after it.
		int posIdx = 0;
		ColumnConfig startTimeColumn = new ColumnConfig(ECalibrationTableColumns.dateTime.name(), posIdx++, .25);
		// dateTime is the first sort key and sorts descending, so the latest calibration is listed
		// first by default.
		startTimeColumn.setSortOrder(0);
		startTimeColumn.setSortType(SortType.DESCENDING);
		return new TableConfig(Arrays.asList(
				startTimeColumn,
				new ColumnConfig(ECalibrationTableColumns.user.name(), posIdx++, .25),
				new ColumnConfig(ECalibrationTableColumns.relPressure.name(), posIdx++),
				new ColumnConfig(ECalibrationTableColumns.temperature.name(), posIdx++),
				new ColumnConfig(ECalibrationTableColumns.humidity.name(), posIdx++),
				new ColumnConfig(ECalibrationTableColumns.altitude.name(), posIdx++),
				new ColumnConfig(ECalibrationTableColumns.refVolume.name(), posIdx++),
				new ColumnConfig(ECalibrationTableColumns.averageAbsoluteFlow.name(), posIdx++),
				new ColumnConfig(ECalibrationTableColumns.absInspirationVolume.name(), posIdx++),
				new ColumnConfig(ECalibrationTableColumns.absExpirationVolume.name(), posIdx++),
				new ColumnConfig(ECalibrationTableColumns.relInspirationVolume.name(), posIdx++, .25),
				new ColumnConfig(ECalibrationTableColumns.relExpirationVolume.name(), posIdx++, .25),
				new ColumnConfig(ECalibrationTableColumns.inspirationGainCorrection.name(), posIdx++),
				new ColumnConfig(ECalibrationTableColumns.expirationGainCorrection.name(), posIdx++),
				new ColumnConfig(ECalibrationTableColumns.inspirationBTPSGainFactor.name(), posIdx++),
				new ColumnConfig(ECalibrationTableColumns.expirationBTPSGainFactor.name(), posIdx++),
				new ColumnConfig(ECalibrationTableColumns.deviceModel.name(), posIdx++),
				new ColumnConfig(ECalibrationTableColumns.deviceSerial.name(), posIdx++),
				new ColumnConfig(ECalibrationTableColumns.deviceVersion.name(), posIdx++)		)
				);
	}
}
