package ch.schiller.recording.exercise.analyze.steptable;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.fileformat.spi.model.ExerciseReference;
import ch.schiller.ecg.fileformat.spi.model.ExerciseStep;
import ch.schiller.ecg.pdms.model.EJPoint;
import ch.schiller.ecg.pdms.model.ESpeed;
import ch.schiller.fx.components.configurabletable.ConfigurableTable;
import ch.schiller.fx.components.configurabletable.IColumnDefinition;
import ch.schiller.fx.components.configurabletable.TableConfig;
import ch.schiller.services.settings.XMLSettingsProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.function.BiConsumer;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.util.Callback;
import javafx.util.Pair;
import javafx.util.converter.DefaultStringConverter;

// Replacement for the missing library type ch.schiller.recording.exercise.analyze.steptable.ExerciseStepTable, written from
// its callers: the stages of an exercise recording as rows (time, load, heart rate, blood pressure, ST of the lead and J
// point chosen, entered values), with the columns the subclass names. The stage of the deepest ST level is marked; while
// editable, heart rate, Borg, VES and SpO2 can be corrected and go to the updaters.
public abstract class ExerciseStepTable extends ConfigurableTable<ExerciseStepTableRow, IColumnDefinition>
{
    private static final String ST_MAX_STYLE = "st-max-row";

    private final ObjectProperty<EJPoint> jPoint = new SimpleObjectProperty<>(EJPoint.J60);
    private final ObjectProperty<ISignal> lead = new SimpleObjectProperty<>();
    private final ObjectProperty<ESpeed> speedUnit = new SimpleObjectProperty<>(ESpeed.kmh);
    private final ObjectProperty<IEventList> eventList = new SimpleObjectProperty<>();
    private final ObjectProperty<SortedMap<Integer, ExerciseStep>> stepMap = new SimpleObjectProperty<>();
    private final ObjectProperty<Pair<Integer, ExerciseReference>> stMaxReference = new SimpleObjectProperty<>();
    private BiConsumer<Integer, Integer> onHrChange;
    private BiConsumer<Integer, Integer> onVesChange;
    private BiConsumer<Integer, Integer> onBorgChange;
    private BiConsumer<Integer, Integer> onSpO2Change;

    protected ExerciseStepTable(XMLSettingsProperty<TableConfig> tableSetting)
    {
        super(tableSetting);
        getStyleClass().add("exercise-step-table");
        final InvalidationListener rows = observable -> updateRows();
        stepMap.addListener(rows);
        eventList.addListener(rows);
        jPoint.addListener(rows);
        lead.addListener(observable -> refresh());
        speedUnit.addListener(observable -> refresh());
        stMaxReference.addListener(observable -> refresh());
        setRowFactory(table -> new TableRow<>()
        {
            @Override
            protected void updateItem(ExerciseStepTableRow item, boolean empty)
            {
                super.updateItem(item, empty);
                getStyleClass().remove(ST_MAX_STYLE);
                if (!empty && item != null && stMaxReference.get() != null && stMaxReference.get().getKey() == item.getStartTime())
                {
                    getStyleClass().add(ST_MAX_STYLE);
                }
            }
        });
        setColumnDefinitions(createColumnDefinitions());
    }

    /** The columns this table can show. */
    protected abstract Set<IColumnDefinition> createColumnDefinitions();

    public ObjectProperty<EJPoint> jPointProperty()
    {
        return jPoint;
    }

    /** The lead whose ST level and slope are shown. */
    public ObjectProperty<ISignal> leadProperty()
    {
        return lead;
    }

    public ObjectProperty<ESpeed> speedUnitProperty()
    {
        return speedUnit;
    }

    public ObjectProperty<IEventList> eventListProperty()
    {
        return eventList;
    }

    public ObjectProperty<SortedMap<Integer, ExerciseStep>> stepMapProperty()
    {
        return stepMap;
    }

    public ObjectProperty<Pair<Integer, ExerciseReference>> stMaxReferenceProperty()
    {
        return stMaxReference;
    }

    /** Receives the start (ms) of the stage and the heart rate entered (null when cleared). */
    public void setOnHrChange(BiConsumer<Integer, Integer> onHrChange)
    {
        this.onHrChange = onHrChange;
    }

    public void setOnVesChange(BiConsumer<Integer, Integer> onVesChange)
    {
        this.onVesChange = onVesChange;
    }

    public void setOnBorgChange(BiConsumer<Integer, Integer> onBorgChange)
    {
        this.onBorgChange = onBorgChange;
    }

    public void setOnSpO2Change(BiConsumer<Integer, Integer> onSpO2Change)
    {
        this.onSpO2Change = onSpO2Change;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Callback<TableColumn.CellDataFeatures<ExerciseStepTableRow, T>, ObservableValue<T>> createCellValueFactory(
        IColumnDefinition definition)
    {
        return features -> (ObservableValue<T>) new ReadOnlyStringWrapper(
            definition instanceof IStepColumn && features.getValue() != null ? ((IStepColumn) definition).getText(features.getValue()) : "");
    }

    @Override
    public Callback<?, ?> createCellRenderer(IColumnDefinition definition)
    {
        final BiConsumer<Integer, Integer> updater = updaterOf(definition);
        if (updater == null)
        {
            return TableColumn.DEFAULT_CELL_FACTORY;
        }
        final Callback<TableColumn<ExerciseStepTableRow, String>, javafx.scene.control.TableCell<ExerciseStepTableRow, String>> factory =
            column -> new TextFieldTableCell<>(new DefaultStringConverter())
            {
                @Override
                public void commitEdit(String newValue)
                {
                    super.commitEdit(newValue);
                    final ExerciseStepTableRow row = getTableRow() == null ? null : getTableRow().getItem();
                    if (row != null)
                    {
                        updater.accept(row.getStartTime(), parse(newValue));
                    }
                }
            };
        return factory;
    }

    private BiConsumer<Integer, Integer> updaterOf(IColumnDefinition definition)
    {
        if (definition == EStepTableColumnDefinition.heartRate)
        {
            return (start, value) -> call(onHrChange, start, value);
        }
        if (definition == EStepTableColumnDefinition.ves)
        {
            return (start, value) -> call(onVesChange, start, value);
        }
        if (definition == EStepTableColumnDefinition.borg)
        {
            return (start, value) -> call(onBorgChange, start, value);
        }
        if (definition == EStepTableColumnDefinition.spo2)
        {
            return (start, value) -> call(onSpO2Change, start, value);
        }
        return null;
    }

    private static void call(BiConsumer<Integer, Integer> updater, Integer start, Integer value)
    {
        if (updater != null)
        {
            updater.accept(start, value);
        }
    }

    private static Integer parse(String text)
    {
        try
        {
            return text == null || text.isBlank() ? null : Integer.valueOf(text.trim());
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    private void updateRows()
    {
        final SortedMap<Integer, ExerciseStep> steps = stepMap.get();
        final List<ExerciseStepTableRow> rows = new ArrayList<>();
        if (steps != null)
        {
            final List<Map.Entry<Integer, ExerciseStep>> entries = new ArrayList<>(steps.entrySet());
            for (int i = 0; i < entries.size(); i++)
            {
                final int start = entries.get(i).getKey();
                final int duration = i + 1 < entries.size() ? entries.get(i + 1).getKey() - start : 0;
                rows.add(new ExerciseStepTableRow(i, start, duration, entries.get(i).getValue(), jPoint.get()));
            }
        }
        getBackingItems().setAll(rows);
    }

    /** A step table column: the text of a row. */
    public interface IStepColumn extends IColumnDefinition
    {
        String getText(ExerciseStepTableRow row);
    }
}
