package ch.schiller.recording.ui;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.event.IMutableEventList;
import ch.schiller.ecg.pdms.model.ETimeFormat;
import ch.schiller.fx.components.configurabletable.TableConfig;
import ch.schiller.recording.exercise.IExerciseEcgModel;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.recording.rescue.ui.IRescueModel;
import ch.schiller.recording.rhythmecg.IRhythmEcgModel;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.event.EEventTableColumnDefinition;
import ch.schiller.ui.event.EventTable;
import ch.schiller.ui.workflow.ILifecycleComponent;

import java.time.ZonedDateTime;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.ObservableList;
import javafx.scene.control.CheckBox;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.util.Callback;

// Replacement for the missing library type ch.schiller.recording.ui.EventListPane, written from its callers: the events of
// a recording in a table, filtered by the event types ticked above it. A double click hands the event on; while the
// recording is editable the Delete key removes the selected event from the edited event list.
public class EventListPane extends BorderPane implements ILifecycleComponent
{
    private final ObjectProperty<IEventList> eventList;
    private final ObjectProperty<Event> selectedEvent;
    private final ObjectProperty<Predicate<? super Event>> eventFilter;
    private final ObservableList<EEventType> selectedEventTypes;
    private final BooleanProperty editable = new SimpleBooleanProperty();
    private final EventTable table;
    private final Map<EEventType, CheckBox> typeBoxes = new EnumMap<>(EEventType.class);
    private final InvalidationListener typesListener = observable -> updateFilter();
    private Callback<Event, Void> onDoubleClick;

    public EventListPane(IExerciseEcgModel model, XMLSettingsProperty<TableConfig> layoutSetting, Collection<EEventType> supportedEvents)
    {
        this(model, model.latestEventListProperty(), model.selectedEventProperty(), model.eventFilterProperty(), model.getSelectedEventTypes(),
            layoutSetting, supportedEvents);
    }

    public EventListPane(IRescueModel model, XMLSettingsProperty<TableConfig> layoutSetting, Collection<EEventType> supportedEvents)
    {
        this(model, model.latestEventListProperty(), model.selectedEventProperty(), model.eventFilterProperty(), model.getSelectedEventTypes(),
            layoutSetting, supportedEvents);
    }

    public EventListPane(IRhythmEcgModel model, XMLSettingsProperty<TableConfig> layoutSetting, Collection<EEventType> supportedEvents)
    {
        this(model, model.latestEventListProperty(), model.selectedEventProperty(), model.eventFilterProperty(), model.getSelectedEventTypes(),
            layoutSetting, supportedEvents);
    }

    private EventListPane(IRecordingModel model, ObjectProperty<IEventList> eventList, ObjectProperty<Event> selectedEvent,
        ObjectProperty<Predicate<? super Event>> eventFilter, ObservableList<EEventType> selectedEventTypes,
        XMLSettingsProperty<TableConfig> layoutSetting, Collection<EEventType> supportedEvents)
    {
        this.eventList = eventList;
        this.selectedEvent = selectedEvent;
        this.eventFilter = eventFilter;
        this.selectedEventTypes = selectedEventTypes;
        table = new EventTable(layoutSetting, EnumSet.of(EEventTableColumnDefinition.EventNumber, EEventTableColumnDefinition.Time,
            EEventTableColumnDefinition.Type, EEventTableColumnDefinition.Text1, EEventTableColumnDefinition.Text2));
        table.setId("EventListTable");
        table.eventListProperty().bind(eventList);
        table.eventFilterProperty().bind(eventFilter);
        table.recordingStartTimeProperty().bind(model.recordingStartTimeProperty());
        table.getSelectionModel().selectedItemProperty().addListener((obs, oldValue, newValue) -> selectedEvent.set(newValue));
        table.setOnMouseClicked(event ->
        {
            final Event selected = table.getSelectionModel().getSelectedItem();
            if (event.getButton() == MouseButton.PRIMARY && event.getClickCount() == 2 && selected != null && onDoubleClick != null)
            {
                onDoubleClick.call(selected);
            }
        });
        table.setOnKeyPressed(event ->
        {
            if (event.getCode() == KeyCode.DELETE && editable.get())
            {
                removeSelectedEvent();
            }
        });
        final FlowPane typeBox = new FlowPane(8, 4);
        typeBox.setId("EventTypeFilterBox");
        for (EEventType type : supportedEvents)
        {
            final CheckBox box = new CheckBox(type.name());
            box.setMnemonicParsing(false);
            box.setSelected(selectedEventTypes.contains(type));
            box.selectedProperty().addListener((obs, oldValue, newValue) ->
            {
                if (newValue && !selectedEventTypes.contains(type))
                {
                    selectedEventTypes.add(type);
                }
                else if (!newValue)
                {
                    selectedEventTypes.remove(type);
                }
            });
            typeBoxes.put(type, box);
            typeBox.getChildren().add(box);
        }
        setTop(typeBox);
        setCenter(table);
    }

    public BooleanProperty editableProperty()
    {
        return editable;
    }

    public ObjectProperty<ZonedDateTime> recordingStartTimeProperty()
    {
        return table.recordingStartTimeProperty();
    }

    public ObjectProperty<ETimeFormat> timeFormatProperty()
    {
        return table.timeFormatProperty();
    }

    public void setOnDoubleClick(Callback<Event, Void> onDoubleClick)
    {
        this.onDoubleClick = onDoubleClick;
    }

    @Override
    public void onResume()
    {
        selectedEventTypes.addListener(typesListener);
        updateFilter();
        table.onResume();
    }

    @Override
    public void onPause()
    {
        table.onPause();
        selectedEventTypes.removeListener(typesListener);
    }

    /** Ticks the boxes of the selected types and shows only their events. */
    private void updateFilter()
    {
        typeBoxes.forEach((type, box) -> box.setSelected(selectedEventTypes.contains(type)));
        if (!eventFilter.isBound())
        {
            final List<EEventType> types = List.copyOf(selectedEventTypes);
            eventFilter.set(event -> types.contains(event.getType()));
        }
    }

    private void removeSelectedEvent()
    {
        final Event selected = table.getSelectionModel().getSelectedItem();
        if (selected == null || eventList.get() == null || eventList.isBound())
        {
            return;
        }
        final IMutableEventList edited = eventList.get().cloneMutable();
        edited.remove(selected);
        eventList.set(edited.cloneImmutable());
        selectedEvent.set(null);
    }
}
