/*
 * Plots one group of vital signs over recording time on a SampleListChart. The X-axis counts
 * seconds from 0 to the END_RECORD event time. Its upper bound and tick unit are bindings
 * recomputed when the event list is set, and its tick labels turn seconds into local clock times
 * using recordingStartTime, which must be set before labels are drawn. The Y-axis starts at the
 * group's fixed range, and adjustYRange can widen it to the layers' data.
 */
package ch.schiller.semaft.activity.recording.rescue.analyze.vitalsigns;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.ui.chart.SampleListChart;

import java.time.ZoneId;
import java.time.ZonedDateTime;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.css.PseudoClass;
import javafx.scene.chart.NumberAxis;
import javafx.util.StringConverter;

/**
 * This vital sign chart displays the recording time on the X-axis and 'one' range of sensor
 * values on the Y-axis. The chart displays a grid with a horizontal grid line representing each
 * Y-value tick, as well as vertical grids lines representing each X-value tick.
 */
public final class VitalSignsChart extends SampleListChart {

	private static final PseudoClass LEGEND_PSEUDO_CLASS = PseudoClass.getPseudoClass("legend");

	/**
	 * Setting this recomputes the X-axis upper bound and, through that, the tick unit.
	 */
	private final ObjectProperty<IEventList> eventList = new SimpleObjectProperty<>();
	private final ObjectProperty<ZonedDateTime> recordingStartTime = new SimpleObjectProperty<>();

	private final EVitalSignChartType group;

	public VitalSignsChart(EVitalSignChartType group) {
		this.group = group;

		setTitle(EnumTranslator.translate(group));

		NumberAxis xAxis = getXAxis();
		xAxis.setAutoRanging(false);
		xAxis.setLowerBound(0);
		// The bound is in seconds, taken from the end-of-recording event, and is recomputed when
		// the eventList property changes.
		xAxis.upperBoundProperty().bind(Bindings.createIntegerBinding(this::getEndTime, eventList));
		xAxis.setMinorTickVisible(false);
		// The tick unit follows the upper bound, so longer recordings get coarser ticks.
		xAxis.tickUnitProperty().bind(Bindings.createIntegerBinding(this::getTickUnit,
				xAxis.upperBoundProperty()));
		xAxis.setTickLabelFormatter(new XAxisConverter());

		NumberAxis yAxis = getYAxis();
		yAxis.setAutoRanging(false);
		// The Y-axis starts from the group's fixed range, which adjustYRange may widen later.
		yAxis.setLowerBound(group.getLowerBound());
		yAxis.setUpperBound(group.getUpperBound());
		yAxis.setTickUnit(group.getTickUnit());

		setAnimated(false);

		getStyleClass().add("rescue-vital-signs-chart");
	}

	public ObjectProperty<IEventList> eventListProperty() {
		return eventList;
	}

	public ObjectProperty<ZonedDateTime> recordingStartTimeProperty() {
		return recordingStartTime;
	}

	/**
	 * Only toggles the legend CSS pseudo-class; the stylesheet decides what that changes.
	 */
	public void showLegend(boolean showLegend) {
		pseudoClassStateChanged(LEGEND_PSEUDO_CLASS, showLegend);
	}

	private int getEndTime() {
		IEventList events = eventList.get();
		// With no event list yet, the X-axis spans zero seconds.
		if(events == null) {
			return 0;
		}

		Event endEvent = events.getSingleEvent(EEventType.END_RECORD);
		if(endEvent == null) {
			// Thrown while the upper-bound binding evaluates.
			throw new IllegalArgumentException("The event list must contain exactly ONE end record event!");
		}
		// The millisecond timestamp becomes whole seconds, the X-axis unit.
		return endEvent.getTimestamp() / 1000;
	}

	private int getTickUnit() {
		double upperBound = getXAxis().getUpperBound();

		// For example, a 25-minute recording has a bound of 1500. That is above 900 and at most
		// 1800, so ticks fall every 120 s.
		if(upperBound <= 900.0) {
			return 60;
		}
		if(upperBound <= 1800.0) {
			return 120;
		}
		if(upperBound <= 3600.0) {
			return 300;
		}
		// Recordings longer than one hour get a tick every 10 minutes.
		return 600;
	}

	public void adjustYRange() {
		// Groups with both bounds fixed keep the range set in the constructor.
		if(!group.isAdjustLowerBound() && !group.isAdjustUpperBound()) {
			return;
		}

		double lowerBound = group.getLowerBound();
		double upperBound = group.getUpperBound();

		// The bounds start at the group range and only ever widen. Each finite layer extreme is
		// rounded outward and given one unit of margin. For example, on the 32 to 42 temperature
		// range a maximum of 41.3 gives ceil 42 plus 1, which is 43, so the upper bound becomes
		// 43. Non-finite extremes are skipped.
		for(SampleListLayer layer : getLayers()) {
			if(Double.isFinite(layer.getMinValue())) {
				lowerBound = Math.min(lowerBound, Math.floor(layer.getMinValue()) - 1.0);
			}
			if(Double.isFinite(layer.getMaxValue())) {
				upperBound = Math.max(upperBound, Math.ceil(layer.getMaxValue()) + 1.0);
			}
		}

		// Only bounds the group flags as adjustable are applied, so one bound can move while the
		// other stays fixed.
		if(group.isAdjustLowerBound()) {
			getYAxis().setLowerBound(lowerBound);
		}
		if(group.isAdjustUpperBound()) {
			getYAxis().setUpperBound(upperBound);
		}
	}

	/**
	 * Converts timestamps in the chart ([0, recordingDuration] relative to the start of the
	 * recording) to the systems local time of day, indicating the time when the recording was
	 * at the specific position.
	 */
	private class XAxisConverter extends StringConverter<Number> {
		@Override
		public String toString(Number number) {
			// Only whole-second tick values get a label; fractional values return null.
			if(number == null || number.doubleValue() % 1.0 != 0) {
				return null;
			}

			// The start time is moved to the system zone and then the tick's seconds are added.
			// The result is formatted as local clock time without seconds.
			ZonedDateTime dateTime = recordingStartTime.get().withZoneSameInstant(
					ZoneId.systemDefault()).plusSeconds(number.intValue());

			return SemaRegionalSettings.TIME_FORMAT.get().getFormatterWithoutSeconds().format(dateTime);
		}

		@Override
		public Number fromString(String string) {
			// Labels are only formatted and never parsed back.
			throw new UnsupportedOperationException();
		}
	}
}
