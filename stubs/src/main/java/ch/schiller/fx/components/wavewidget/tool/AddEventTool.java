package ch.schiller.fx.components.wavewidget.tool;

import java.time.ZonedDateTime;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.EventListUtils;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.event.IMutableEventList;
import ch.schiller.ecg.pdms.model.ETimeFormat;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ButtonType;
import javafx.scene.input.MouseEvent;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.tool.AddEventTool, written from its
// callers: while active, a click on a curve asks for the text of a manual event at that time and adds it to the event
// list (the start time is the time of the first shown sample).
public class AddEventTool extends IWaveDataWidgetTool.ToggleTool
{
    private final ObjectProperty<IEventList> eventList;
    private final IntegerProperty startTime = new SimpleIntegerProperty();
    private final ObjectProperty<ZonedDateTime> recordingStartTime = new SimpleObjectProperty<>();
    private final ObjectProperty<ETimeFormat> timeFormat = new SimpleObjectProperty<>();
    private final ObservableList<String> predefinedEventTexts = FXCollections.observableArrayList();
    private final ObservableList<EEventType> eventTypes = FXCollections.observableArrayList();

    public AddEventTool(ObjectProperty<IEventList> eventList)
    {
        super("+", I18N.translate(AddEventTool.class, "AddEventTool.Tooltip.Text"));
        getStyleClass().add("add-event-tool");
        this.eventList = eventList;
    }

    public IntegerProperty startTimeProperty()
    {
        return startTime;
    }

    public ObjectProperty<ZonedDateTime> recordingStartTimeProperty()
    {
        return recordingStartTime;
    }

    public ObjectProperty<ETimeFormat> timeFormatProperty()
    {
        return timeFormat;
    }

    public ObservableList<String> getPredefinedEventTexts()
    {
        return predefinedEventTexts;
    }

    /** The event types shown with the curves; a manual event added here makes sure its type is among them. */
    public ObservableList<EEventType> getEventTypes()
    {
        return eventTypes;
    }

    @Override
    public void handleMouseEvent(WaveDataWidget widget, MouseEvent event)
    {
        if (event.getEventType() != MouseEvent.MOUSE_CLICKED || widget.getCurveGroup().getCurveLayerLayout() == null)
        {
            return;
        }
        Integer time = widget.getCurveGroup().getCurveLayerLayout().getTimeForCoordinate(widget.toCanvas(event));
        if (time == null)
        {
            return;
        }
        AddEventDialog dialog = new AddEventDialog();
        dialog.setEventTime(startTime.get() + time);
        dialog.setPredefinedEventTexts(predefinedEventTexts);
        dialog.showDialogAndWait().filter(b -> b == ButtonType.OK).ifPresent(b -> addEvent(dialog.getEvent()));
    }

    /** Adds the event to the event list. */
    public void addEvent(Event newEvent)
    {
        if (eventList == null)
        {
            return;
        }
        IEventList current = eventList.get();
        IMutableEventList changed = (current == null ? EventListUtils.EMPTY_EVENTLIST : current).cloneMutable();
        changed.add(newEvent);
        eventList.set(changed.cloneImmutable());
        if (!eventTypes.contains(newEvent.getType()))
        {
            eventTypes.add(newEvent.getType());
        }
    }
}
