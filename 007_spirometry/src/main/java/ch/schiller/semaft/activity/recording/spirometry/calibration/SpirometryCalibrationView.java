/*
 * Builds the calibration screen as two equal columns. The left column shows the pump count, a
 * chart fed live by the data controller and a syringe animation that runs while calibration runs.
 * The right column shows the calibration input settings and the table of past calibrations. The
 * temperature and altitude fields are created by the setting builder but detached from their
 * settings at once. They are then linked to the settings through unit converters only between
 * onResume and onPause, so onCreate must run before onResume. Each converter reads the regional
 * unit on every conversion, turning stored tenths of °C or tenths of a metre into whole display
 * units and back.
 */
package ch.schiller.semaft.activity.recording.spirometry.calibration;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.ecg.pdms.model.EAltitude;
import ch.schiller.ecg.pdms.model.ETemperature;
import ch.schiller.fx.components.NumberTextField;
import ch.schiller.fx.components.converter.IntegerConverter;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.recording.spiro.acquire.CalibrationDataController;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.settings.SettingPaneBuilder;
import ch.schiller.ui.UIUtils;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**
 * View that displays all Spirometry calibration data
 *
 */
public class SpirometryCalibrationView extends ActivityView {

	/**
	 * Source of live calibration data, delivered to the chart through a data listener.
	 */
	private final CalibrationDataController dataController;
	/**
	 * Supplies pump count, running state and history elements to the view.
	 */
	private final SpirometryCalibrationModel dataModel;
	
	private CalibrationChart calibrationChart;
	private SyringeAnimationPane animationPane;
	/**
	 * Assigned in onCreate and rebound or cleared in onResume and onPause.
	 */
	private NumberTextField temperatureField;
	private NumberTextField altitudeField;

	public SpirometryCalibrationView(CalibrationDataController dataController, SpirometryCalibrationModel dataModel, Navigator navigator) {
		super(navigator, ESpirometryCalibrationViews.CalibrationView, ESchillerIcon.CALIBRATION_SYRINGE.createIconLabel());
		this.dataController = dataController;
		this.dataModel = dataModel;
	}

	@Override
	protected Region onCreate() {
		// Pump count
		Label pumpCountLabel = new Label();
		pumpCountLabel.getStyleClass().add("pump-count-label");
		// Recomputed whenever the pump count changes. The translation receives the current count
		// and the fixed 10, so a count of 3 passes the arguments 3 and 10.
		pumpCountLabel.textProperty().bind(Bindings.createStringBinding(
				() -> I18N.translate(SpirometryCalibrationView.class, "SpirometryCalibrationView.PumpCount.Text", dataModel.pumpCountProperty().get(), 10),
				dataModel.pumpCountProperty()));

		// Calibration chart
		calibrationChart = new CalibrationChart();
		// Registering the chart as a listener is what makes it receive the controller's data.
		dataController.addDataListener(calibrationChart);
		
		// Animation
		animationPane = new SyringeAnimationPane();
		bindWhenDisplayed(animationPane.animateProperty(), dataModel.runningProperty());
		
		// Settings used as input values for calibration
		SettingPaneBuilder builder = new SettingPaneBuilder(dataModel.runningProperty());
		// Recomputed when the regional temperature unit changes, so the row label always names the
		// unit currently shown in the field.
		StringBinding temperatureLabel = Bindings.createStringBinding(
				() -> I18N.translate(SpirometryCalibrationView.class, "SpirometryCalibrationView.Temperature.Text", 
						EnumTranslator.translate(SemaRegionalSettings.TEMPERATURE_UNIT.get())),
				SemaRegionalSettings.TEMPERATURE_UNIT);
		temperatureField = builder.createNumericTextField(SpirometryCalibrationSettings.TEMPERATURE);
		// Removes any direct link to the setting that the builder may have made, so the raw tenths
		// value is never shown as text. onResume links the field again through
		// TemperatureConverter.
		temperatureField.validatedTextProperty().unbindBidirectional(SpirometryCalibrationSettings.TEMPERATURE);

		StringBinding altitudeLabel = Bindings.createStringBinding(
				() -> I18N.translate(SpirometryCalibrationView.class, "SpirometryCalibrationView.Altitude.Text", 
						EnumTranslator.translate(SemaRegionalSettings.ALTITUDE_UNIT.get())),
				SemaRegionalSettings.ALTITUDE_UNIT);
		altitudeField = builder.createNumericTextField(SpirometryCalibrationSettings.ALTITUDE);
		// Same reason as for temperature: the altitude link is restored through AltitudeConverter
		// in onResume.
		altitudeField.validatedTextProperty().unbindBidirectional(SpirometryCalibrationSettings.ALTITUDE);

		// Rows appear in this order: pressure, temperature, humidity, altitude, syringe size.
		// Temperature and altitude use the hand-made field and label in place of addSetting.
		Region settingsPane =  builder
				.addSetting(SpirometryCalibrationSettings.RELATIVE_PRESSURE)
				.addLabeledRow(temperatureLabel, temperatureField)
				.addSetting(SpirometryCalibrationSettings.HUMIDITY)
				.addLabeledRow(altitudeLabel, altitudeField)
				.addSetting(SpirometryCalibrationSettings.SYRINGE_SIZE)
				.build();
		
		// Table with previous calibrations
		Label historyLabel = new Label(I18N.translate(SpirometryCalibrationView.class, "SpirometryCalibrationView.History.Text"));
		historyLabel.getStyleClass().add("history-label");
		SpirometryCalibrationHistoryTable historyTable = new SpirometryCalibrationHistoryTable();
		// The table mirrors the model's history list, and its unit properties follow the regional
		// settings so values are shown in the current units.
		bindContentWhenDisplayed(historyTable.getBackingItems(), dataModel.getHistoryElements());
		bindWhenDisplayed(historyTable.temperatureUnitProperty(), SemaRegionalSettings.TEMPERATURE_UNIT);
		bindWhenDisplayed(historyTable.altitudeUnitProperty(), SemaRegionalSettings.ALTITUDE_UNIT);

		

		VBox leftBox = new VBox();
		leftBox.getStyleClass().add("left-box");
		leftBox.getChildren().addAll(pumpCountLabel, new Separator(), calibrationChart, animationPane);
		VBox.setVgrow(pumpCountLabel, Priority.NEVER);
		// The chart takes all spare height in the left column while the pump count and animation
		// keep their preferred size.
		VBox.setVgrow(calibrationChart, Priority.ALWAYS);
		VBox.setVgrow(animationPane, Priority.NEVER);

		VBox rightBox = new VBox();
		rightBox.getStyleClass().add("right-box");
		rightBox.getChildren().addAll(settingsPane, new Separator(), historyLabel, historyTable);
		VBox.setVgrow(settingsPane, Priority.NEVER);
		// The history table absorbs the remaining height of the right column below the fixed-size
		// settings pane.
		VBox.setVgrow(historyTable, Priority.ALWAYS);
		
		GridPane view = new GridPane();
		// Two 50 percent columns split the screen evenly between the live side and the
		// settings/history side.
		view.getColumnConstraints().addAll(UIUtils.newColConstraint(50), UIUtils.newColConstraint(50));
		view.getRowConstraints().add(UIUtils.newRowConstraint(Priority.ALWAYS));
		view.getStyleClass().add("spirometry-calibration-view");
		view.addRow(0, leftBox, rightBox);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new converter is attached on each resume, and the field text is derived from the
		// stored value in the unit selected at that moment.
		temperatureField.validatedTextProperty().bindBidirectional(SpirometryCalibrationSettings.TEMPERATURE, new TemperatureConverter());
		altitudeField.validatedTextProperty().bindBidirectional(SpirometryCalibrationSettings.ALTITUDE, new AltitudeConverter());
	}

	@Override
	public void onPause() {
		// Unbinding before clearing keeps the cleared text from being written back into the stored
		// setting.
		temperatureField.validatedTextProperty().unbindBidirectional(SpirometryCalibrationSettings.TEMPERATURE);
		temperatureField.clear();
		altitudeField.validatedTextProperty().unbindBidirectional(SpirometryCalibrationSettings.ALTITUDE);
		altitudeField.clear();
		super.onPause();
	}
	
	/**
	 * Both converters rely on the Celcius/Meter check being made at call time, so a change of
	 * regional unit affects the next conversion without rebinding.
	 */
	private static class TemperatureConverter extends IntegerConverter {

		public TemperatureConverter() {
			super(false);
		}

		@Override
		public String toString(Integer value) {
			// convert from 0.1 °C (base unit) to the displayed temperature unit
			if (value == null) {
				return null;
			}
			// Celsius example: a stored 215 becomes 21.5 and rounds to "22". Otherwise the tenths
			// are converted with ETemperature.celsiusToFahrenheit before rounding.
			if (SemaRegionalSettings.TEMPERATURE_UNIT.get() == ETemperature.Celcius) {
				return super.toString(Math.round(value / 10F));				
			} else {
				return super.toString(Math.round(ETemperature.celsiusToFahrenheit(value / 10F)));
			}
		}

		@Override
		public Integer fromString(String string) {
			// convert from the displayed temperature unit to 0.1 °C (base unit)
			if (string == null) {
				return null;
			}
			if (SemaRegionalSettings.TEMPERATURE_UNIT.get() == ETemperature.Celcius) {
				// Celsius input "22" is stored as 220. Values typed in Celsius therefore always
				// land on whole degrees.
				return super.fromString(string) * 10;				
			} else {
				// Fahrenheit input is converted to Celsius first, then scaled by 10 and rounded to
				// the nearest tenth of a degree.
				return Math.round(ETemperature.fahrenheitToCelsius(super.fromString(string)) * 10);
			}
		}
	}

	private static class AltitudeConverter extends IntegerConverter {

		public AltitudeConverter() {
			super(false);
		}

		@Override
		public String toString(Integer value) {
			// convert from 0.1 m (base unit) to the displayed altitude unit
			if (value == null) {
				return null;
			}
			// Metre example: a stored 4567 becomes 456.7 and rounds to "457". Feet are obtained
			// through EAltitude.meterToFeet before rounding.
			if (SemaRegionalSettings.ALTITUDE_UNIT.get() == EAltitude.Meter) {
				return super.toString(Math.round(value / 10F));				
			} else {
				return super.toString(Math.round(EAltitude.meterToFeet(value / 10F)));
			}
		}

		@Override
		public Integer fromString(String string) {
			// convert from the displayed altitude unit to 0.1 m (base unit)
			if (string == null) {
				return null;
			}
			if (SemaRegionalSettings.ALTITUDE_UNIT.get() == EAltitude.Meter) {
				// Metre input "457" is stored as 4570. Feet input goes through
				// EAltitude.feetToMeter, then is scaled by 10 and rounded.
				return super.fromString(string) * 10;				
			} else {
				return Math.round(EAltitude.feetToMeter(super.fromString(string)) * 10);
			}
		}
	}
}
