package ch.schiller.ui.event;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.event.StringEvent;
import ch.schiller.ecg.pdms.model.ETimeFormat;
import ch.schiller.fx.components.configurabletable.TableConfig;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.workflow.ILifecycleComponent;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

// Replacement for the missing library type ch.schiller.ui.event.EventTable, written from its callers.
// Lists the events of a recording, filtered, with the chosen columns; the time column shows the event's
// time from the recording start. Event fields are read through the event's bean accessors.
public class EventTable extends TableView<Event> implements ILifecycleComponent
{
    private final XMLSettingsProperty<TableConfig> layoutSetting;
    private final ObjectProperty<IEventList> eventList = new SimpleObjectProperty<>(this, "eventList");
    private final ObjectProperty<Predicate<? super Event>> eventFilter = new SimpleObjectProperty<>(this, "eventFilter", e -> true);
    private final ObjectProperty<ZonedDateTime> recordingStartTime = new SimpleObjectProperty<>(this, "recordingStartTime");
    private final ObjectProperty<ETimeFormat> timeFormat = new SimpleObjectProperty<>(this, "timeFormat");
    private final ObservableList<Event> events = FXCollections.observableArrayList();
    private final FilteredList<Event> filtered = new FilteredList<>(events);
    private final InvalidationListener refresh = o -> refreshItems();

    public EventTable(XMLSettingsProperty<TableConfig> layoutSetting, Set<EEventTableColumnDefinition> columns)
    {
        this.layoutSetting = layoutSetting;
        setItems(filtered);
        setColumnResizePolicy(CONSTRAINED_RESIZE_POLICY);
        for (EEventTableColumnDefinition definition : EEventTableColumnDefinition.values()) {
            if (columns.contains(definition)) {
                getColumns().add(createColumn(definition));
            }
        }
    }

    public XMLSettingsProperty<TableConfig> getLayoutSetting()
    {
        return layoutSetting;
    }

    public ObjectProperty<IEventList> eventListProperty()
    {
        return eventList;
    }

    public ObjectProperty<Predicate<? super Event>> eventFilterProperty()
    {
        return eventFilter;
    }

    public ObjectProperty<ZonedDateTime> recordingStartTimeProperty()
    {
        return recordingStartTime;
    }

    public ObjectProperty<ETimeFormat> timeFormatProperty()
    {
        return timeFormat;
    }

    @Override
    public void onResume()
    {
        eventList.addListener(refresh);
        eventFilter.addListener(refresh);
        recordingStartTime.addListener(refresh);
        refreshItems();
    }

    @Override
    public void onPause()
    {
        eventList.removeListener(refresh);
        eventFilter.removeListener(refresh);
        recordingStartTime.removeListener(refresh);
    }

    private void refreshItems()
    {
        List<Event> list = new ArrayList<>();
        Object source = eventList.get();
        if (source instanceof Iterable) {
            for (Object e : (Iterable<?>) source) {
                list.add((Event) e);
            }
        }
        events.setAll(list);
        Predicate<? super Event> filter = eventFilter.get();
        filtered.setPredicate(filter == null ? e -> true : filter::test);
        refresh();
    }

    private TableColumn<Event, String> createColumn(EEventTableColumnDefinition definition)
    {
        TableColumn<Event, String> column = new TableColumn<>(definition.name());
        column.setId(definition.name());
        column.setSortable(false);
        column.setCellValueFactory(cell -> new ReadOnlyObjectWrapper<>(text(definition, cell.getValue())));
        return column;
    }

    private String text(EEventTableColumnDefinition definition, Event event)
    {
        switch (definition) {
            case EventNumber:
                return String.valueOf(events.indexOf(event) + 1);
            case Time:
                return time(event.getTimestamp());
            case Type:
                return String.valueOf(event.getType());
            case Text1:
                return EnumTranslator.translate(event.getType());
            case Text2:
            default:
                return event instanceof StringEvent && ((StringEvent) event).getText() != null ? ((StringEvent) event).getText() : "";
        }
    }

    // The timestamp is the time in ms from the recording start.
    private String time(long ms)
    {
        ZonedDateTime start = recordingStartTime.get();
        if (start != null) {
            return start.plusNanos(ms * 1_000_000L).format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        }
        long s = ms / 1000;
        return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
