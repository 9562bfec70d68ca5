package ch.schiller.recording.exercise.acquire.chart;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.recording.exercise.acquire.ExerciseEcgAcquireModel;
import ch.schiller.recording.exercise.acquire.ExerciseEcgDataController;
import ch.schiller.recording.ui.acquire.IRecorderHeader;

import javafx.beans.InvalidationListener;
import javafx.scene.Node;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

// Replacement for the missing library type ch.schiller.recording.exercise.acquire.chart.ExerciseRecorderTrendHeader, written
// from its callers: the recorder header with the trends of the running test (heart rate and load over minutes) and the
// current phase and stage times.
public class ExerciseRecorderTrendHeader extends HBox implements IRecorderHeader
{
    private final ExerciseEcgAcquireModel model;
    private final XYChart.Series<Number, Number> heartRate = new XYChart.Series<>();
    private final XYChart.Series<Number, Number> load = new XYChart.Series<>();
    private final InvalidationListener trendListener = observable -> updateTrends();

    public ExerciseRecorderTrendHeader(ExerciseEcgDataController controller)
    {
        super(10);
        this.model = controller.getDataModel();
        getStyleClass().add("exercise-trend-header");
        heartRate.setName(ENumericSignal.HR.getDisplayName());
        load.setName(ENumericSignal.LOAD.getDisplayName());
        final NumberAxis time = new NumberAxis();
        time.setLabel("min");
        final LineChart<Number, Number> chart = new LineChart<>(time, new NumberAxis());
        chart.setId("ExerciseTrendChart");
        chart.setCreateSymbols(false);
        chart.setAnimated(false);
        chart.setPrefHeight(120);
        chart.getData().add(heartRate);
        chart.getData().add(load);
        HBox.setHgrow(chart, Priority.ALWAYS);
        final Label phase = new Label();
        phase.textProperty().bind(model.stepTypeNameStringBinding());
        final Label phaseTime = new Label();
        phaseTime.textProperty().bind(model.phaseDurationStringBinding());
        final Label stage = new Label();
        stage.textProperty().bind(model.stepIndexNameStringBinding());
        final Label stageTime = new Label();
        stageTime.textProperty().bind(model.stepDurationStringBinding());
        getChildren().addAll(new VBox(4, phase, phaseTime, stage, stageTime), chart);
    }

    @Override
    public Node getNode()
    {
        return this;
    }

    @Override
    public void onResume()
    {
        model.getTrendSampleLists().addListener(trendListener);
        updateTrends();
    }

    @Override
    public void onPause()
    {
        model.getTrendSampleLists().removeListener(trendListener);
    }

    private void updateTrends()
    {
        final IImmutableSampleList2D trend = model.getTrendSampleLists().isEmpty() ? null : model.getTrendSampleLists().get(0);
        heartRate.getData().setAll();
        load.getData().setAll();
        if (trend != null)
        {
            fill(heartRate, trend, ENumericSignal.HR);
            fill(load, trend, ENumericSignal.LOAD);
        }
    }

    /** One point per valid sample, at its time in minutes. */
    static void fill(XYChart.Series<Number, Number> series, IImmutableSampleList2D trend, ISignal signal)
    {
        final int index = trend.getMetaData().indexOf(signal);
        if (index < 0)
        {
            return;
        }
        final double hertz = trend.getMetaData().getSamplingFrequency().getHertz();
        final double factor = trend.getMetaData().getResolution(index).getValue();
        for (int i = 0; i < trend.getSampleCount(); i++)
        {
            final int value = trend.getValue(index, i);
            if (value != ISampleList.INVALID_VALUE)
            {
                series.getData().add(new XYChart.Data<>(i / hertz / 60, value * factor));
            }
        }
    }
}
