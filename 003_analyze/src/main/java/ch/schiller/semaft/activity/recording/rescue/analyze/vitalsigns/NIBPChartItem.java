/*
 * Draws one blood-pressure measurement on a chart as two circles, at the systolic and diastolic
 * values, joined by a line at the measurement time. All positions come from the axes' display
 * positions and are computed in layoutChildren. A listener on the X-axis width schedules a new
 * layout, so the mark follows the axis when it is resized.
 */
package ch.schiller.semaft.activity.recording.rescue.analyze.vitalsigns;

import ch.schiller.ecg.pdms.model.event.NIBPEvent;

import javafx.application.Platform;
import javafx.scene.Group;
import javafx.scene.chart.NumberAxis;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Line;

/**
 * This is the one chart item which draws the node for a single NIBP measurement. The item draws a
 * circle for the systolic value, another circle for the diastolic value and connects them with a line.
 */
public final class NIBPChartItem extends Group {

	private final Line line = new Line();
	private final Circle systolic = new Circle();
	private final Circle diastolic = new Circle();

	private final NIBPEvent nibpEvent;
	private final NumberAxis xAxis;
	private final NumberAxis yAxis;

	public NIBPChartItem(NIBPEvent nibpEvent, NumberAxis xAxis, NumberAxis yAxis) {
		this.nibpEvent = nibpEvent;
		this.xAxis = xAxis;
		this.yAxis = yAxis;

		line.getStyleClass().add("rescue-nibp-line");
		systolic.getStyleClass().add("rescue-nibp-circle");
		diastolic.getStyleClass().add("rescue-nibp-circle");

		getChildren().addAll(line, systolic, diastolic);

		// runLater defers the relayout to a later turn of the FX thread instead of running it
		// inside the width-change notification.
		xAxis.widthProperty().addListener((obs, oldValue, newValue) -> Platform.runLater(this::layoutChildren));
	}

	@Override protected void layoutChildren() {
		// The child coordinates are absolute axis display positions, so the group itself stays at
		// the origin.
		setLayoutX(0);
		setLayoutY(0);

		// The event timestamp is in milliseconds while the X-axis counts seconds. For example,
		// 125,700 ms becomes 125 s, because integer division drops the fraction.
		int timestampInSeconds = nibpEvent.getTimestamp() / 1000;

		line.setLayoutX(0);
		line.setLayoutY(0);
		// The start and end share one X position, so the line is vertical and runs from the
		// diastolic value to the systolic value.
		line.setStartX(xAxis.getDisplayPosition(timestampInSeconds));
		line.setStartY(yAxis.getDisplayPosition(nibpEvent.getDiastolic()));
		line.setEndX(xAxis.getDisplayPosition(timestampInSeconds));
		line.setEndY(yAxis.getDisplayPosition(nibpEvent.getSystolic()));

		systolic.setLayoutX(0);
		systolic.setLayoutY(0);
		systolic.setCenterX(xAxis.getDisplayPosition(timestampInSeconds));
		systolic.setCenterY(yAxis.getDisplayPosition(nibpEvent.getSystolic()));

		diastolic.setLayoutX(0);
		diastolic.setLayoutY(0);
		diastolic.setCenterX(xAxis.getDisplayPosition(timestampInSeconds));
		diastolic.setCenterY(yAxis.getDisplayPosition(nibpEvent.getDiastolic()));
		layout();
	}
}
