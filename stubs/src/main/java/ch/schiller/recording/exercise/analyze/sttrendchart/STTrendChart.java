package ch.schiller.recording.exercise.analyze.sttrendchart;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.fileformat.spi.model.ExerciseStep;
import ch.schiller.recording.exercise.IExerciseEcgModel;
import ch.schiller.recording.exercise.analyze.steptable.ExerciseStepTableRow;
import ch.schiller.ui.workflow.ILifecycleComponent;

import java.util.Map;
import java.util.SortedMap;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;

// Replacement for the missing library type ch.schiller.recording.exercise.analyze.sttrendchart.STTrendChart, written from its
// callers: the ST level (mm) of one lead at the J point chosen, stage by stage, over the time of the recording (ms from
// its start, as the x axis); the y range follows the ST trend scale.
public class STTrendChart extends LineChart<Number, Number> implements ILifecycleComponent
{
    private final IExerciseEcgModel model;
    private final ObjectProperty<ISignal> lead = new SimpleObjectProperty<>();
    private final BooleanProperty editable = new SimpleBooleanProperty();
    private final XYChart.Series<Number, Number> stLevel = new XYChart.Series<>();
    private final InvalidationListener update = observable -> update();

    /** @param leadTitle whether the chart names its lead (when several charts are shown, one per lead) */
    public STTrendChart(IExerciseEcgModel model, boolean leadTitle)
    {
        super(new NumberAxis(), new NumberAxis());
        this.model = model;
        setAnimated(false);
        setLegendVisible(false);
        setCreateSymbols(true);
        getXAxis().setAutoRanging(false);
        getXAxis().setTickLabelsVisible(false);
        getYAxis().setAutoRanging(false);
        getYAxis().setLabel("mm");
        if (leadTitle)
        {
            lead.addListener(observable -> setTitle(lead.get() == null ? null : lead.get().getDisplayName()));
        }
        getData().add(stLevel);
        lead.addListener(update);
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

    public ObjectProperty<ISignal> leadProperty()
    {
        return lead;
    }

    public BooleanProperty editableProperty()
    {
        return editable;
    }

    @Override
    public void onResume()
    {
        model.stepMapProperty().addListener(update);
        model.jPointProperty().addListener(update);
        model.stTrendChartScaleProperty().addListener(update);
        model.recordingDurationProperty().addListener(update);
        update();
    }

    @Override
    public void onPause()
    {
        model.stepMapProperty().removeListener(update);
        model.jPointProperty().removeListener(update);
        model.stTrendChartScaleProperty().removeListener(update);
        model.recordingDurationProperty().removeListener(update);
    }

    private void update()
    {
        stLevel.getData().clear();
        final SortedMap<Integer, ExerciseStep> steps = model.stepMapProperty().get();
        final double range = model.stTrendChartScaleProperty().get() == null ? 5 : model.stTrendChartScaleProperty().get().getValue();
        getYAxis().setLowerBound(-range);
        getYAxis().setUpperBound(range);
        getYAxis().setTickUnit(Math.max(0.5, range / 5));
        final long duration = model.recordingDurationProperty().get() == null ? 0 : model.recordingDurationProperty().get().toMillis();
        getXAxis().setLowerBound(0);
        getXAxis().setUpperBound(Math.max(60_000, duration > 0 ? duration : steps == null || steps.isEmpty() ? 60_000 : steps.lastKey()));
        getXAxis().setTickUnit(60_000);
        if (steps == null || lead.get() == null)
        {
            return;
        }
        int index = 0;
        for (Map.Entry<Integer, ExerciseStep> entry : steps.entrySet())
        {
            final Double mm = new ExerciseStepTableRow(index++, entry.getKey(), 0, entry.getValue(), model.jPointProperty().get())
                .getStLevelMm(lead.get());
            if (mm != null)
            {
                stLevel.getData().add(new XYChart.Data<>(entry.getKey(), mm));
            }
        }
    }
}
