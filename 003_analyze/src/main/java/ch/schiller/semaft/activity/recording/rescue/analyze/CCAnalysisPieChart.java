/*
 * Shows how compression time in a rescue recording splits up, as a pie chart of four shares beside
 * a grid legend. Callers set seven Duration properties. Each of the four compression durations
 * feeds a double binding that divides it by totalDuration, and that fraction becomes both the
 * slice value and the percentage shown in the legend. The analysis and electrode-disconnected
 * durations appear only as text rows in the legend and take no part in the chart. All bindings are
 * made in the constructor, so later property changes update the chart and legend without further
 * calls.
 */
package ch.schiller.semaft.activity.recording.rescue.analyze;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.converter.DurationConverter;
import ch.schiller.ui.UIUtils;

import java.text.NumberFormat;
import java.time.Duration;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.chart.PieChart;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.shape.Rectangle;
import javafx.util.converter.PercentageStringConverter;

public final class CCAnalysisPieChart extends HBox {

	private static final String LEGEND_PERCENT_STYLECLASS = "legend-percent";
	private static final String LEGEND_VALUE_STYLECLASS = "legend-value";
	private static final String LEGEND_ITEM_STYLECLASS = "legend-item";

	/**
	 * Denominator for every slice fraction; a null or zero value makes all four fractions 0.
	 */
	private final ObjectProperty<Duration> totalDuration = new SimpleObjectProperty<Duration>();
	private final ObjectProperty<Duration> adequateCompression = new SimpleObjectProperty<Duration>();
	private final ObjectProperty<Duration> inaccurateCompression = new SimpleObjectProperty<Duration>();
	private final ObjectProperty<Duration> badCompression = new SimpleObjectProperty<Duration>();
	private final ObjectProperty<Duration> noCompression = new SimpleObjectProperty<Duration>();
	/**
	 * Legend-only values: analysis and electrodeDisconnected have no PieChart.Data and no percent
	 * label.
	 */
	private final ObjectProperty<Duration> analysis = new SimpleObjectProperty<Duration>();
	private final ObjectProperty<Duration> electrodeDisconnected = new SimpleObjectProperty<Duration>();

	/**
	 * Slices start with no name and value 0. Their values are bound to fractions in the
	 * constructor, and their names stay null because createLegend builds the legend separately.
	 */
	private final PieChart.Data adequateCompressionData = new PieChart.Data(null, 0);
	private final PieChart.Data inaccurateCompressionData = new PieChart.Data(null, 0);
	private final PieChart.Data badCompressionData = new PieChart.Data(null, 0);
	private final PieChart.Data noCompressionData = new PieChart.Data(null, 0);

	public CCAnalysisPieChart() {
		super();

		getStyleClass().add("ccanalysis-piechart-hbox");

		PieChart pieChart = new PieChart();
		pieChart.getStyleClass().add("ccanalysis-piechart");
		// The chart sizes each slice against the sum of the four values, so slice angles match the
		// legend percentages only when the four durations add up to totalDuration.
		pieChart.getData().addAll(FXCollections.observableArrayList(adequateCompressionData, inaccurateCompressionData,
				badCompressionData, noCompressionData));
		// Keeps the chart at least as wide as this box's preferred height.
		pieChart.minWidthProperty().bind(prefHeightProperty());

		// Each binding depends on both its own duration and totalDuration, so a change to either
		// recomputes the fraction.
		adequateCompressionData.pieValueProperty().bind(Bindings
				.createDoubleBinding(() -> getFactor(adequateCompression), adequateCompression, totalDuration));
		inaccurateCompressionData.pieValueProperty().bind(Bindings
				.createDoubleBinding(() -> getFactor(inaccurateCompression), inaccurateCompression, totalDuration));
		badCompressionData.pieValueProperty()
		.bind(Bindings.createDoubleBinding(() -> getFactor(badCompression), badCompression, totalDuration));
		noCompressionData.pieValueProperty()
		.bind(Bindings.createDoubleBinding(() -> getFactor(noCompression), noCompression, totalDuration));

		getChildren().addAll(pieChart, createLegend());
	}

	/**
	 * Returns the share of totalDuration covered by the given duration, computed in whole
	 * milliseconds; for example, 30 s of 120 s gives 30000 / 120000 = 0.25. A missing value on
	 * either side, or a zero total, yields 0 instead of a division by zero. Values above 1 are not
	 * clamped.
	 */
	private double getFactor(final ObjectProperty<Duration> duration) {
		if (duration.get() == null | totalDuration.get() == null) {
			return 0;
		} else if (totalDuration.get().isZero()) {
			return 0;
		} else {
			// The cast to double comes before the division, so the result is not truncated to an
			// integer.
			return (double) duration.get().toMillis() / totalDuration.get().toMillis();
		}
	}

	public ObjectProperty<Duration> adequateCompressionProperty() {
		return adequateCompression;
	}

	public ObjectProperty<Duration> inaccurateCompressionProperty() {
		return inaccurateCompression;
	}

	public ObjectProperty<Duration> badCompressionProperty() {
		return badCompression;
	}

	public ObjectProperty<Duration> analysisProperty() {
		return analysis;
	}

	public ObjectProperty<Duration> electrodeDisconnectedProperty() {
		return electrodeDisconnected;
	}

	public ObjectProperty<Duration> noCompressionProperty() {
		return noCompression;
	}

	public ObjectProperty<Duration> totalDurationProperty() {
		return totalDuration;
	}

	/**
	 * Builds a seven-row grid. Rows 0 to 3 hold title, duration and percent for the four slices,
	 * row 4 is an empty spacer, and rows 5 and 6 hold only title and duration for the two
	 * legend-only values.
	 */
	private Node createLegend() {
		Label adequateTitle = new Label(
				I18N.translate(CCAnalysisPieChart.class, "CCAnalysisPieChartLegend.AdequateCompression"));
		Label inaccurateTitle = new Label(
				I18N.translate(CCAnalysisPieChart.class, "CCAnalysisPieChartLegend.InaccurateCompression"));
		Label badTitle = new Label(I18N.translate(CCAnalysisPieChart.class, "CCAnalysisPieChartLegend.BadCompression"));
		Label noCompTitle = new Label(
				I18N.translate(CCAnalysisPieChart.class, "CCAnalysisPieChartLegend.NoCompression"));
		Label analysisTitle = new Label(I18N.translate(CCAnalysisPieChart.class, "CCAnalysisPieChartLegend.Analysis"));
		Label electrodeTitle = new Label(
				I18N.translate(CCAnalysisPieChart.class, "CCAnalysisPieChartLegend.ElectrodeDisconnected"));
		electrodeTitle.getStyleClass().add("electrodediscon-title");

		Label spacer = new Label();

		Label adequateDuration = new Label();
		Label inaccurateDuration = new Label();
		Label badDuration = new Label();
		Label noCompDuration = new Label();
		Label analysisDuration = new Label();
		Label electrodeDuration = new Label();

		// Duration labels follow their properties through a DurationConverter, and each label gets
		// its own converter instance.
		adequateDuration.textProperty().bindBidirectional(adequateCompression, new DurationConverter());
		inaccurateDuration.textProperty().bindBidirectional(inaccurateCompression, new DurationConverter());
		badDuration.textProperty().bindBidirectional(badCompression, new DurationConverter());
		noCompDuration.textProperty().bindBidirectional(noCompression, new DurationConverter());
		analysisDuration.textProperty().bindBidirectional(analysis, new DurationConverter());
		electrodeDuration.textProperty().bindBidirectional(electrodeDisconnected, new DurationConverter());

		Label adequatePercent = new Label();
		Label inaccuratePercent = new Label();
		Label badPercent = new Label();
		Label noCompPercent = new Label();

		// One shared percent format with exactly one fraction digit, so a fraction of 0.25 shows
		// as 25.0 % in the locale's percent style.
		NumberFormat numberFormat = NumberFormat.getPercentInstance();
		numberFormat.setMinimumFractionDigits(1);
		numberFormat.setMaximumFractionDigits(1);

		// Percent labels show the slice value, which is already a fraction of totalDuration,
		// formatted by the shared NumberFormat.
		adequatePercent.textProperty().bindBidirectional(adequateCompressionData.pieValueProperty(),
				new PercentageStringConverter(numberFormat));
		inaccuratePercent.textProperty().bindBidirectional(inaccurateCompressionData.pieValueProperty(),
				new PercentageStringConverter(numberFormat));
		badPercent.textProperty().bindBidirectional(badCompressionData.pieValueProperty(),
				new PercentageStringConverter(numberFormat));
		noCompPercent.textProperty().bindBidirectional(noCompressionData.pieValueProperty(),
				new PercentageStringConverter(numberFormat));

		// Each title carries a small square whose style class lets the stylesheet match it to its
		// category.
		adequateTitle.setGraphic(createIcon("adequate-icon"));
		inaccurateTitle.setGraphic(createIcon("inaccurate-icon"));
		badTitle.setGraphic(createIcon("bad-icon"));
		noCompTitle.setGraphic(createIcon("nocompression-icon"));
		analysisTitle.setGraphic(createIcon("analysis-icon"));
		electrodeTitle.setGraphic(createIcon("electrode-icon"));

		adequateTitle.getStyleClass().add(LEGEND_ITEM_STYLECLASS);
		inaccurateTitle.getStyleClass().add(LEGEND_ITEM_STYLECLASS);
		badTitle.getStyleClass().add(LEGEND_ITEM_STYLECLASS);
		noCompTitle.getStyleClass().add(LEGEND_ITEM_STYLECLASS);
		analysisTitle.getStyleClass().add(LEGEND_ITEM_STYLECLASS);
		electrodeTitle.getStyleClass().add(LEGEND_ITEM_STYLECLASS);

		spacer.getStyleClass().add(LEGEND_ITEM_STYLECLASS);

		adequateDuration.getStyleClass().add(LEGEND_VALUE_STYLECLASS);
		inaccurateDuration.getStyleClass().add(LEGEND_VALUE_STYLECLASS);
		badDuration.getStyleClass().add(LEGEND_VALUE_STYLECLASS);
		noCompDuration.getStyleClass().add(LEGEND_VALUE_STYLECLASS);
		analysisDuration.getStyleClass().add(LEGEND_VALUE_STYLECLASS);
		electrodeDuration.getStyleClass().add(LEGEND_VALUE_STYLECLASS);

		adequatePercent.getStyleClass().add(LEGEND_VALUE_STYLECLASS);
		inaccuratePercent.getStyleClass().add(LEGEND_VALUE_STYLECLASS);
		badPercent.getStyleClass().add(LEGEND_VALUE_STYLECLASS);
		noCompPercent.getStyleClass().add(LEGEND_VALUE_STYLECLASS);

		// Percent labels carry both the value and the percent style classes.
		adequatePercent.getStyleClass().add(LEGEND_PERCENT_STYLECLASS);
		inaccuratePercent.getStyleClass().add(LEGEND_PERCENT_STYLECLASS);
		badPercent.getStyleClass().add(LEGEND_PERCENT_STYLECLASS);
		noCompPercent.getStyleClass().add(LEGEND_PERCENT_STYLECLASS);

		adequatePercent.setAlignment(Pos.CENTER_RIGHT);
		inaccuratePercent.setAlignment(Pos.CENTER_RIGHT);
		badPercent.setAlignment(Pos.CENTER_RIGHT);
		noCompPercent.setAlignment(Pos.CENTER_RIGHT);

		GridPane legend = new GridPane();
		// The legend is told never to take extra width from this HBox.
		HBox.setHgrow(legend, Priority.NEVER);
		legend.getStyleClass().add("ccanalysis-piechart-legend");
		// Three columns (title, duration, percent), none of which grows.
		legend.getColumnConstraints().addAll(UIUtils.newColConstraint(Priority.NEVER),
				UIUtils.newColConstraint(Priority.NEVER), UIUtils.newColConstraint(Priority.NEVER));
		legend.addRow(0, adequateTitle, adequateDuration, adequatePercent);
		legend.addRow(1, inaccurateTitle, inaccurateDuration, inaccuratePercent);
		legend.addRow(2, badTitle, badDuration, badPercent);
		legend.addRow(3, noCompTitle, noCompDuration, noCompPercent);
		legend.addRow(4, spacer);
		legend.addRow(5, analysisTitle, analysisDuration);
		legend.addRow(6, electrodeTitle, electrodeDuration);
		return legend;
	}

	/**
	 * Makes a 12 by 12 square with no fill set in code; its look comes from the given style class.
	 */
	private Node createIcon(final String styleclass) {
		Rectangle r = new Rectangle();
		r.setWidth(12);
		r.setHeight(12);
		r.getStyleClass().add(styleclass);
		return r;
	}

}
