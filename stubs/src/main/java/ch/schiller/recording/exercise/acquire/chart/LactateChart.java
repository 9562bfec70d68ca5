package ch.schiller.recording.exercise.acquire.chart;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.event.IMutableEventList;
import ch.schiller.ecg.data.event.MutableEventList;
import ch.schiller.ecg.data.event.StringEvent;
import ch.schiller.recording.exercise.IExerciseEcgModel;
import ch.schiller.recording.exercise.acquire.LactateEventAction;
import ch.schiller.ui.workflow.ILifecycleComponent;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.TextInputDialog;
import javafx.scene.input.MouseEvent;

// Replacement for the missing library type ch.schiller.recording.exercise.acquire.chart.LactateChart, written from its
// callers: the lactate values (mmol/l) taken during the test, from its lactate events, over the test time (min). While
// editable, a click adds a value at the time clicked.
public class LactateChart extends LineChart<Number, Number> implements ILifecycleComponent
{
    private final IExerciseEcgModel model;
    private final XYChart.Series<Number, Number> lactate = new XYChart.Series<>();
    private final BooleanProperty editable = new SimpleBooleanProperty();
    private final InvalidationListener eventsListener = observable -> update();

    public LactateChart(IExerciseEcgModel model)
    {
        super(new NumberAxis(), new NumberAxis());
        this.model = model;
        setId("LactateChart");
        setAnimated(false);
        setLegendVisible(false);
        setPrefHeight(150);
        getXAxis().setLabel("min");
        getYAxis().setLabel("mmol/l");
        getData().add(lactate);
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

    @Override
    public void onResume()
    {
        model.latestEventListProperty().addListener(eventsListener);
        update();
    }

    @Override
    public void onPause()
    {
        model.latestEventListProperty().removeListener(eventsListener);
    }

    /** Adds a lactate value at the time clicked, while the chart is editable. */
    public void showLactateDialog(MouseEvent event)
    {
        if (!editable.get())
        {
            return;
        }
        final double plotX = getXAxis().sceneToLocal(event.getSceneX(), event.getSceneY()).getX();
        final double minutes = getXAxis().getValueForDisplay(plotX).doubleValue();
        final int time = (int) Math.max(0, Math.round(minutes * 60_000));
        final TextInputDialog dialog = new TextInputDialog();
        dialog.setTitle(I18N.translate(LactateChart.class, "LactateChart.Dialog.Title"));
        dialog.setHeaderText(I18N.translate(LactateChart.class, "LactateChart.Dialog.Text"));
        dialog.getDialogPane().setId("LactateDialog");
        dialog.showAndWait().map(text -> LactateEventAction.parse(LactateEventAction.LACTATE_PREFIX + text)).ifPresent(value ->
        {
            final IEventList events = model.latestEventListProperty().get();
            final IMutableEventList edited = events == null ? new MutableEventList() : events.cloneMutable();
            edited.add(new StringEvent(EEventType.MANUAL, time, LactateEventAction.format(value)));
            model.latestEventListProperty().set(edited.cloneImmutable());
        });
    }

    private void update()
    {
        lactate.getData().clear();
        final IEventList events = model.latestEventListProperty().get();
        if (events == null)
        {
            return;
        }
        for (Event event : events)
        {
            final Double value = event instanceof StringEvent ? LactateEventAction.parse(((StringEvent) event).getText()) : null;
            if (value != null)
            {
                lactate.getData().add(new XYChart.Data<>(event.getTimestamp() / 60_000.0, value));
            }
        }
    }
}
