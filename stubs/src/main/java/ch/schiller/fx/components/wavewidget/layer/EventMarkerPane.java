package ch.schiller.fx.components.wavewidget.layer;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.event.StringEvent;
import ch.schiller.ecg.pdms.model.ETimeFormat;
import ch.schiller.fx.components.canvas.Rect2D;
import ch.schiller.ui.workflow.ILifecycleComponent;
import javafx.beans.Observable;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.Pane;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.layer.EventMarkerPane, written from its
// callers: a JavaFX layer over the curves showing a marker for each supported event of the event list (that passes
// the filter) at its time on the curves; clicking a marker selects its event.
public class EventMarkerPane extends Pane implements ILifecycleComponent
{
    private final CurveGroupLayer curveGroup;
    private final List<EEventType> supportedEvents;
    private final ObjectProperty<IEventList> eventList = new SimpleObjectProperty<>();
    private final ObjectProperty<Event> selectedEvent = new SimpleObjectProperty<>();
    private final IntegerProperty startTime = new SimpleIntegerProperty();
    private final ObjectProperty<Predicate<? super Event>> eventFilter = new SimpleObjectProperty<>();
    private final ObjectProperty<ETimeFormat> timeFormat = new SimpleObjectProperty<>();
    private final ObjectProperty<ZonedDateTime> recordingStartTime = new SimpleObjectProperty<>();

    public EventMarkerPane(CurveGroupLayer curveGroup, List<EEventType> supportedEvents)
    {
        this.curveGroup = curveGroup;
        this.supportedEvents = new ArrayList<>(supportedEvents);
        setPickOnBounds(false);
        getStyleClass().add("event-marker-pane");
        for (Observable o : new Observable[] { eventList, selectedEvent, startTime, eventFilter, timeFormat, recordingStartTime,
            curveGroup.mmPerSecondProperty(), curveGroup.curveLayerLayoutProperty() })
        {
            o.addListener(e -> rebuild());
        }
    }

    public ObjectProperty<IEventList> eventListProperty()
    {
        return eventList;
    }

    public ObjectProperty<Event> selectedEventProperty()
    {
        return selectedEvent;
    }

    public IntegerProperty startTimeProperty()
    {
        return startTime;
    }

    public ObjectProperty<Predicate<? super Event>> eventFilterProperty()
    {
        return eventFilter;
    }

    public ObjectProperty<ETimeFormat> timeFormatProperty()
    {
        return timeFormat;
    }

    public ObjectProperty<ZonedDateTime> recordingStartTimeProperty()
    {
        return recordingStartTime;
    }

    /** Makes the markers of the events anew. */
    private void rebuild()
    {
        List<Label> markers = new ArrayList<>();
        IEventList events = eventList.get();
        for (Event event : events == null ? List.<Event>of() : events.getEvents())
        {
            if (!supportedEvents.contains(event.getType()) || (eventFilter.get() != null && !eventFilter.get().test(event)))
            {
                continue;
            }
            String text = event instanceof StringEvent && ((StringEvent) event).getText() != null && !((StringEvent) event).getText().isEmpty()
                ? ((StringEvent) event).getText() : EnumTranslator.translate(event.getType());
            Label marker = new Label("\u25BC " + text);
            marker.getStyleClass().addAll("event-marker", "event-" + event.getType().name().toLowerCase().replace('_', '-'));
            if (event.equals(selectedEvent.get()))
            {
                marker.getStyleClass().add("selected");
                marker.setStyle("-fx-font-weight: bold;");
            }
            marker.setTooltip(new Tooltip(text));
            marker.setOnMouseClicked(e -> {
                selectedEvent.set(event);
                e.consume();
            });
            marker.setUserData(event);
            markers.add(marker);
        }
        getChildren().setAll(markers);
        requestLayout();
    }

    /** Places each marker at the time of its event on the first curve; markers off the shown span are hidden. */
    @Override
    protected void layoutChildren()
    {
        IEcgCurveLayer first = curveGroup.getCurveLayerLayout() == null || curveGroup.getCurveLayerLayout().getEcgCurveLayers().isEmpty()
            ? null : curveGroup.getCurveLayerLayout().getEcgCurveLayers().get(0);
        for (Node node : getChildren())
        {
            Event event = (Event) node.getUserData();
            int time = event.getTimestamp() - startTime.get();
            // the span of one sample from the event's time: a shorter span may hold no sample and give no area
            List<Rect2D> rects = first instanceof AbstractEcgCurveLayer && time >= 0 ? ((AbstractEcgCurveLayer) first)
                .getSpanRects(time, time + (int) Math.ceil(1000 / ((AbstractEcgCurveLayer) first).getSamplesPerSecond())) : List.of();
            node.setVisible(!rects.isEmpty());
            ((Label) node).autosize();
            if (!rects.isEmpty())
            {
                node.relocate(rects.get(0).getMinX() - 4, rects.get(0).getMinY());
            }
        }
    }
}
