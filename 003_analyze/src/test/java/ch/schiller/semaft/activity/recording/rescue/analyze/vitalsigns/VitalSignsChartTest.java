/*
 * Checks that VitalSignsChart.adjustYRange widens the y axis past the trend values by one whole
 * unit beyond them, but only on the sides the chart type's group allows. Each case builds a chart
 * with two layers but feeds it sample data for the first signal only, at 1 Hz in thousandths, and
 * then reads the axis bounds.
 */
package ch.schiller.semaft.activity.recording.rescue.analyze.vitalsigns;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ui.chart.SampleListChart;

import java.util.List;

import javafx.scene.paint.Color;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The y range of a vital-sign chart widens past the trend values only where its group lets it. */
class VitalSignsChartTest {

    @BeforeAll
    static void setUp() {
        // Platform.startup throws IllegalStateException once the JavaFX toolkit is already
        // running, so a second test class in the same JVM still gets through this setup.
        try {
            javafx.application.Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // Toolkit already initialized
        }
    }

    /**
     * The values are in thousandths because of Resolution.ONE_MILLI, so 31400 is 31.4; the second
     * layer's signal has no samples in the data.
     */
    private static VitalSignsChart chartWith(EVitalSignChartType type, ENumericSignal signal, int... milliValues) {
        VitalSignsChart chart = new VitalSignsChart(type);
        chart.setLayerInfos(List.of(new SampleListChart.LayerInfo("trend", signal, Color.RED),
                new SampleListChart.LayerInfo("no samples", ENumericSignal.T2, Color.BLUE)));
        chart.setSampleData(List.of(MutableSampleArray2D.createArray(new ISampleList2D.MetaData(SamplingFrequency._1HZ,
                List.of(signal), Resolution.ONE_MILLI), new int[][] {milliValues}).cloneReadOnly()));
        // Runs only after both the layers and the data are set, because the bounds are derived
        // from the trend samples.
        chart.adjustYRange();
        return chart;
    }

    @Test
    void rangeWidensOneUnitPastTheValuesOnTheSidesItsGroupAllows() {
        // temperature: both sides move, 31.4 gives 30 and 42.3 gives 44
        VitalSignsChart temperature = chartWith(EVitalSignChartType.TEMP, ENumericSignal.T1, 36000, 31400, 42300);
        // 31.4 is floored to 31 and then widened by one to 30; 42.3 is ceiled to 43 and then
        // widened to 44.
        assertEquals(30.0, temperature.getYAxis().getLowerBound());
        assertEquals(44.0, temperature.getYAxis().getUpperBound());

        // SpO2: only the lower bound moves
        VitalSignsChart spo2 = chartWith(EVitalSignChartType.SPO2, ENumericSignal.SPO2_1, 70000, 101000);
        // 70.0 widens to 69, while 101.0 leaves the upper bound at 100 because this group fixes
        // that side.
        assertEquals(69.0, spo2.getYAxis().getLowerBound());
        assertEquals(100.0, spo2.getYAxis().getUpperBound());

        // values within the range leave it as it is
        VitalSignsChart quiet = chartWith(EVitalSignChartType.TEMP, ENumericSignal.T1, 36000, 37000);
        // 36.0 and 37.0 lie inside the temperature range, so the bounds stay at 32 and 42.
        assertEquals(32.0, quiet.getYAxis().getLowerBound());
        assertEquals(42.0, quiet.getYAxis().getUpperBound());
    }
}
