package ch.schiller.recording.exercise.analyze.summarychart;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.pdms.model.event.NIBPEvent;
import ch.schiller.recording.exercise.IExerciseEcgModel;
import ch.schiller.ui.workflow.ILifecycleComponent;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.EventHandler;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.input.MouseEvent;

// Replacement for the missing library type ch.schiller.recording.exercise.analyze.summarychart.ExerciseSummaryChart, written
// from its callers: heart rate, load and blood pressure of the recording over its time (ms from the start, as the x axis),
// from the trends and the blood pressure events; the y range follows the summary chart scale.
public class ExerciseSummaryChart extends LineChart<Number, Number> implements ILifecycleComponent
{
    private final IExerciseEcgModel model;
    private final BooleanProperty editable = new SimpleBooleanProperty();
    private final XYChart.Series<Number, Number> heartRate = new XYChart.Series<>();
    private final XYChart.Series<Number, Number> load = new XYChart.Series<>();
    private final XYChart.Series<Number, Number> systolic = new XYChart.Series<>();
    private final XYChart.Series<Number, Number> diastolic = new XYChart.Series<>();
    private final InvalidationListener update = observable -> update();

    public ExerciseSummaryChart(IExerciseEcgModel model)
    {
        super(new NumberAxis(), new NumberAxis());
        this.model = model;
        setId("ExerciseSummaryChart");
        setAnimated(false);
        setLegendVisible(false);
        setCreateSymbols(false);
        getXAxis().setAutoRanging(false);
        getXAxis().setTickLabelsVisible(false);
        getYAxis().setAutoRanging(false);
        heartRate.setName(ENumericSignal.HR.getDisplayName());
        load.setName(ENumericSignal.LOAD.getDisplayName());
        systolic.setName(ENumericSignal.NIBP_SYS.getDisplayName());
        diastolic.setName(ENumericSignal.NIBP_DIA.getDisplayName());
        getData().add(heartRate);
        getData().add(load);
        getData().add(systolic);
        getData().add(diastolic);
    }

    @Override
    public NumberAxis getXAxis()
    {
        return (NumberAxis) super.getXAxis();
    }

    @Override
    public NumberAxis getYAxis()
    {
        return (NumberAxis) super.getYAxis();
    }

    public BooleanProperty editableProperty()
    {
        return editable;
    }

    /** Called on a double click into the chart. */
    public void setOnDoubleClick(EventHandler<MouseEvent> handler)
    {
        setOnMouseClicked(event ->
        {
            if (event.getClickCount() == 2 && handler != null)
            {
                handler.handle(event);
            }
        });
    }

    @Override
    public void onResume()
    {
        model.getTrendSampleLists().addListener(update);
        model.latestEventListProperty().addListener(update);
        model.summaryChartScaleProperty().addListener(update);
        model.recordingDurationProperty().addListener(update);
        update();
    }

    @Override
    public void onPause()
    {
        model.getTrendSampleLists().removeListener(update);
        model.latestEventListProperty().removeListener(update);
        model.summaryChartScaleProperty().removeListener(update);
        model.recordingDurationProperty().removeListener(update);
    }

    private void update()
    {
        final double upper = model.summaryChartScaleProperty().get() == null ? 250 : model.summaryChartScaleProperty().get().getValue();
        getYAxis().setLowerBound(0);
        getYAxis().setUpperBound(upper);
        getYAxis().setTickUnit(upper / 5);
        final long duration = model.recordingDurationProperty().get() == null ? 0 : model.recordingDurationProperty().get().toMillis();
        getXAxis().setLowerBound(0);
        getXAxis().setUpperBound(Math.max(60_000, duration));
        getXAxis().setTickUnit(60_000);
        fill(heartRate, model.hrTrendDataBinding().get(), ENumericSignal.HR);
        fill(load, model.loadTrendDataBinding().get(), ENumericSignal.LOAD);
        systolic.getData().clear();
        diastolic.getData().clear();
        final IEventList events = model.latestEventListProperty().get();
        if (events != null)
        {
            for (Event event : events.getEvents(EEventType.MANUAL_NIBP, EEventType.DEVICE_NIBP))
            {
                if (event instanceof NIBPEvent)
                {
                    systolic.getData().add(new XYChart.Data<>(event.getTimestamp(), ((NIBPEvent) event).getSystolic()));
                    diastolic.getData().add(new XYChart.Data<>(event.getTimestamp(), ((NIBPEvent) event).getDiastolic()));
                }
            }
        }
    }

    /** The trend of the signal, one point per valid sample at its time (ms). */
    private static void fill(XYChart.Series<Number, Number> series, IImmutableSampleList2D trend, ISignal signal)
    {
        series.getData().clear();
        if (trend == null || !trend.containsSignal(signal))
        {
            return;
        }
        final int index = trend.getMetaData().indexOf(signal);
        final double msPerSample = 1000 / trend.getMetaData().getSamplingFrequency().getHertz();
        final double factor = trend.getMetaData().getResolution(index).getValue();
        for (int i = 0; i < trend.getSampleCount(); i++)
        {
            final int value = trend.getValue(index, i);
            if (value != ISampleList.INVALID_VALUE)
            {
                series.getData().add(new XYChart.Data<>(i * msPerSample, value * factor));
            }
        }
    }
}
