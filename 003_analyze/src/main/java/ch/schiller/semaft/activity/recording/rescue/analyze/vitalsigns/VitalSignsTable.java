/*
 * Shows one row per sample position across all trend sample lists. It adds extra rows for NIBP
 * events whose position is not already present, and each row is just its Integer sample index.
 * Cell values come from factories chosen per column definition, which share recordingStartTime,
 * eventList and sampleLists. Renderers, also chosen per column, format those values, and the time
 * renderer follows timeFormat. Listeners attached in onResume and removed in onPause rebuild the
 * rows through updateData whenever the sample lists or the event list change.
 */
package ch.schiller.semaft.activity.recording.rescue.analyze.vitalsigns;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.pdms.model.ETimeFormat;
import ch.schiller.fx.components.cellrenderer.LocalTimeCellRenderer;
import ch.schiller.fx.components.configurabletable.ConfigurableTable;

import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.EnumSet;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public final class VitalSignsTable extends ConfigurableTable<Integer, EVitalSignColumnDefinition> {

    /**
     * Kept as fields so that onPause can remove exactly the instances that onResume added.
     */
    private final ListChangeListener<IImmutableSampleList2D> sampleListlistener = change -> updateData();
    private final ChangeListener<IEventList> eventListListener = (obs, oldValue, newValue) -> updateData();

    /**
     * These properties are only read here; they are filled from outside through the accessor
     * methods below.
     */
    private final ObjectProperty<ZonedDateTime> recordingStartTime = new SimpleObjectProperty<>();
    private final ObjectProperty<IEventList> eventList = new SimpleObjectProperty<>();
    private final ObservableList<IImmutableSampleList2D> sampleLists = FXCollections.observableArrayList();

    private final ObjectProperty<ETimeFormat> timeFormat = new SimpleObjectProperty<>();

    public VitalSignsTable() {
        // The column layout is loaded from and saved to the TABLE_LAYOUT user setting.
        super(VitalSignsSettings.TABLE_LAYOUT);
        setId("RescueVitalSignsTable");
        getStyleClass().add("rescue-vital-signs-table");
        //always show all columns
        setColumnDefinitions(EnumSet.allOf(EVitalSignColumnDefinition.class));
    }

    public ObjectProperty<ZonedDateTime> recordingStartTimeProperty() {
        return recordingStartTime;
    }

    public ObjectProperty<IEventList> eventListProperty() {
        return eventList;
    }

    public ObservableList<IImmutableSampleList2D> getSampleLists() {
        return sampleLists;
    }

    public ObjectProperty<ETimeFormat> timeFormatProperty() {
        return timeFormat;
    }

    /**
     * Each call builds a new factory and passes it the shared property and list objects
     * themselves, not their current values.
     */
    @Override
    public <T> Callback<TableColumn.CellDataFeatures<Integer, T>, ObservableValue<T>> createCellValueFactory(EVitalSignColumnDefinition definition) {
        switch (definition) {
            case Time:
                return new TimeValueFactory<>(recordingStartTime, sampleLists);
            case NIBP:
                return new NibpValueFactory<>(eventList, sampleLists);
            case HR:
            case PP:
            case IBP1_SYS:
            case IBP1_MEAN:
            case IBP1_DIA:
            case IBP2_SYS:
            case IBP2_MEAN:
            case IBP2_DIA:
            case SpO2:
            case SpCO:
            case SpMet:
            case RRc:
            case T1:
            case T2:
            case SpHb:
            case PVI:
            case PI:
                // All plain signal columns share one factory type and differ only in the signal
                // taken from their definition.
                return new SampleValueFactory<>(sampleLists, definition.getSignal());
            case EtCO2:
                return new EtCO2ValueFactory<>(sampleLists);
            default:
                // Reached only for an enum constant not listed in the cases above.
                throw new IllegalStateException("No cell value factory for column '" + definition + "' available");
        }
    }

    /**
     * HR, PP, the six IBP columns and RRc get a renderer with no argument. The nine columns from
     * SpO2 through EtCO2 get one built with the argument 1.
     */
    @Override
    public Callback<?, ?> createCellRenderer(EVitalSignColumnDefinition definition) {
        switch (definition) {
            case Time:
                LocalTimeCellRenderer<LocalTime> timeCellRenderer = new LocalTimeCellRenderer<>();
                // The binding re-creates the formatter whenever timeFormat changes. Because it
                // calls timeFormat.get(), timeFormat must be set before the binding is evaluated.
                timeCellRenderer.formatterProperty()
                                .bind(Bindings.createObjectBinding(
                                        () -> timeFormat.get().getFormatterWithSeconds(),
                                        timeFormat));
                return timeCellRenderer;
            case NIBP:
                return new NibpCellRenderer<>();
            case HR:
            case PP:
            case IBP1_SYS:
            case IBP1_MEAN:
            case IBP1_DIA:
            case IBP2_SYS:
            case IBP2_MEAN:
            case IBP2_DIA:
            case RRc:
                return new SampleValueCellRenderer<>();
            case SpO2:
            case SpCO:
            case SpMet:
            case T1:
            case T2:
            case SpHb:
            case PVI:
            case PI:
            case EtCO2:
                return new SampleValueCellRenderer<>(1);
            default:
                throw new IllegalStateException("No cell renderer for column '" + definition + "' available");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are attached only while resumed, so changes made while paused go unseen; the
        // updateData call below catches up on them.
        sampleLists.addListener(sampleListlistener);
        eventList.addListener(eventListListener);
        updateData();
    }

    @Override
    public void onPause() {
        sampleLists.removeListener(sampleListlistener);
        eventList.removeListener(eventListListener);
        super.onPause();
    }

    /**
     * Rebuilds every row from scratch. Starting at -1 separates the case of no lists at all from
     * lists that are present but empty. With lists of 5 and 3 samples, the rows are 0 to 4. With a
     * single empty list, the maximum is 0, so no sample rows are made, but NIBP rows are still
     * added.
     */
    private void updateData() {
        int maxSampleCount = -1;
        for (IImmutableSampleList2D sampleList : sampleLists) {
            maxSampleCount = Math.max(maxSampleCount, sampleList.getSampleCount());
        }
        // Rows are cleared before the early return, so with no sample lists the table ends up
        // empty.
        getBackingItems().clear();
        if (maxSampleCount < 0) {
            //no sample lists available
            return;
        }

        //create 1 row for a single sample position (avoids multiple rows for different signals)
        for (int sampleIdx = 0; sampleIdx < maxSampleCount; sampleIdx++) {
            getBackingItems().add(sampleIdx);
        }

        if (eventList.get() == null) {
            //can't add NIBP events without an event list
            return;
        }

        //now add rows for NIBP events if they are not yet present
        List<Event> nibpEvents = eventList.get().getEvents(EEventType.MANUAL_NIBP, EEventType.DEVICE_NIBP);
        // Reaching here requires maxSampleCount >= 0, which means at least one list exists, so
        // index 0 is valid. The first list's sample duration is used for every event.
        double sampleTime = sampleLists.get(0)
                                       .getMetaData()
                                       .getSamplingFrequency()
                                       .getSampleDuration()
                                       .toMillis();
        for (Event nibpEvent : nibpEvents) {
            // The event timestamp is divided by the sample duration in milliseconds, and the cast
            // truncates the result. Example: with 60000 ms samples, a timestamp of 125000 gives
            // 2.08, which becomes row 2. A timestamp of 300000 gives 5, which is appended as a new
            // row if only rows 0 to 2 exist.
            final int sampleIdx = (int) (nibpEvent.getTimestamp() / sampleTime);

            // Prevents duplicate rows when an event falls on an existing sample position or two
            // events map to the same index. New indices are appended in event order.
            if (!getBackingItems().contains(sampleIdx)) {
                getBackingItems().add(sampleIdx);
            }
        }
    }
}
