package ch.schiller.fx.components.wavewidget.tool;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.StringEvent;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.event.IMutableEventList;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.input.MouseEvent;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.tool.AddResuscitationIntervalTool, written
// from its callers: while active, dragging over the curves marks a resuscitation (CPR) interval, added to the event
// list as a CPR start and a CPR end event.
public class AddResuscitationIntervalTool extends IWaveDataWidgetTool.ToggleTool
{
    private final ObjectProperty<IEventList> eventList;
    private final IntegerProperty startTime = new SimpleIntegerProperty();
    private final ObservableList<EEventType> eventTypes = FXCollections.observableArrayList();
    private Integer pressTime;

    public AddResuscitationIntervalTool(ObjectProperty<IEventList> eventList)
    {
        super("CPR", I18N.translate(AddResuscitationIntervalTool.class, "AddResuscitationIntervalTool.Tooltip.Text"));
        getStyleClass().add("add-resuscitation-interval-tool");
        this.eventList = eventList;
    }

    public IntegerProperty startTimeProperty()
    {
        return startTime;
    }

    public ObservableList<EEventType> getEventTypes()
    {
        return eventTypes;
    }

    @Override
    public void handleMouseEvent(WaveDataWidget widget, MouseEvent event)
    {
        if (widget.getCurveGroup().getCurveLayerLayout() == null)
        {
            return;
        }
        Integer time = widget.getCurveGroup().getCurveLayerLayout().getTimeForCoordinate(widget.toCanvas(event));
        if (event.getEventType() == MouseEvent.MOUSE_PRESSED)
        {
            pressTime = time;
        }
        else if (event.getEventType() == MouseEvent.MOUSE_RELEASED && pressTime != null && time != null && !time.equals(pressTime))
        {
            addInterval(startTime.get() + Math.min(pressTime, time), startTime.get() + Math.max(pressTime, time));
            pressTime = null;
        }
    }

    /** Adds a CPR interval (ms from the start of the recording) to the event list. */
    public void addInterval(int from, int to)
    {
        if (eventList == null || eventList.get() == null)
        {
            return;
        }
        IMutableEventList changed = eventList.get().cloneMutable();
        changed.add(new StringEvent(EEventType.CPR_START, from, ""));
        changed.add(new StringEvent(EEventType.CPR_END, to, ""));
        eventList.set(changed.cloneImmutable());
        for (EEventType type : new EEventType[] { EEventType.CPR_START, EEventType.CPR_END })
        {
            if (!eventTypes.contains(type))
            {
                eventTypes.add(type);
            }
        }
    }
}
