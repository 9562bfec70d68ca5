package ch.schiller.recording.exercise.ui;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.fileformat.spi.model.ExerciseReference;
import ch.schiller.ecg.fileformat.spi.model.ExerciseStep;
import ch.schiller.ecg.pdms.model.EExerciseType;
import ch.schiller.ecg.pdms.model.EJPoint;
import ch.schiller.ecg.pdms.model.ESpeed;
import ch.schiller.recording.exercise.analyze.steptable.ExerciseStepTableRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;

// Replacement for the missing library type ch.schiller.recording.exercise.ui.STTable, written from its callers: the ST level
// (mm) and slope (mV/s) of every lead (columns) at the J point chosen for every stage (rows), after two header rows (the
// leads, the units); the lowest level of each stage and the stage of the deepest level are marked.
public class STTable extends GridPane
{
    private static final int HEADER_ROWS = 2;
    private static final double KMH_PER_MPH = 1.609344;

    private final ObservableValue<ESpeed> speedUnit;
    private final ObjectProperty<IEventList> eventList = new SimpleObjectProperty<>();
    private final ObjectProperty<ELeadOrder> leadOrder = new SimpleObjectProperty<>(ELeadOrder.STANDARD);
    private final ObjectProperty<ELeadConfiguration> leadConfig = new SimpleObjectProperty<>(ELeadConfiguration.UNDEFINED);
    private final ObjectProperty<EExerciseType> exerciseType = new SimpleObjectProperty<>();
    private final ObjectProperty<SortedMap<Integer, ExerciseStep>> stepMap = new SimpleObjectProperty<>();
    private final ObjectProperty<EJPoint> jPoint = new SimpleObjectProperty<>(EJPoint.J60);
    private final ObjectProperty<javafx.util.Pair<Integer, ExerciseReference>> stMaxReference = new SimpleObjectProperty<>();
    private int rows = HEADER_ROWS;

    public STTable(ObservableValue<ESpeed> speedUnit)
    {
        this.speedUnit = speedUnit;
        getStyleClass().add("st-table");
        setHgap(10);
        final InvalidationListener update = observable -> update();
        leadOrder.addListener(update);
        leadConfig.addListener(update);
        exerciseType.addListener(update);
        stepMap.addListener(update);
        jPoint.addListener(update);
        stMaxReference.addListener(update);
        speedUnit.addListener(update);
    }

    public ObjectProperty<IEventList> eventListProperty()
    {
        return eventList;
    }

    public ObjectProperty<ELeadOrder> leadOrderProperty()
    {
        return leadOrder;
    }

    public ObjectProperty<ELeadConfiguration> leadConfigProperty()
    {
        return leadConfig;
    }

    public ObjectProperty<EExerciseType> exerciseTypeProperty()
    {
        return exerciseType;
    }

    public ObjectProperty<SortedMap<Integer, ExerciseStep>> stepMapProperty()
    {
        return stepMap;
    }

    public ObjectProperty<EJPoint> jPointProperty()
    {
        return jPoint;
    }

    public ObjectProperty<javafx.util.Pair<Integer, ExerciseReference>> stMaxReferenceProperty()
    {
        return stMaxReference;
    }

    /** The header rows and one row per stage. */
    public int getNumberOfRows()
    {
        return rows;
    }

    /** Empties the table. */
    public void reset()
    {
        getChildren().clear();
        rows = HEADER_ROWS;
    }

    /** Every row as high as STTableView reckons it to find a double-clicked stage: the height over the rows, at most 90. */
    @Override
    protected void layoutChildren()
    {
        final double rowHeight = Math.min(90, getHeight() / rows);
        if (getRowConstraints().size() != rows || getRowConstraints().get(0).getPrefHeight() != rowHeight)
        {
            getRowConstraints().setAll(Collections.nCopies(rows, new RowConstraints(rowHeight)));
        }
        super.layoutChildren();
    }

    private void update()
    {
        reset();
        final List<ISignal> leads = leadConfig.get() == null ? List.of()
            : leadConfig.get().getSignals(leadOrder.get() == null ? ELeadOrder.STANDARD : leadOrder.get());
        add(new Label(I18N.translate(STTable.class, "STTable.Stage")), 0, 0);
        add(new Label(exerciseType.get() == EExerciseType.Treadmill ? (speedUnit.getValue() == ESpeed.mph ? "mph / %" : "km/h / %") : "W"), 0, 1);
        for (int c = 0; c < leads.size(); c++)
        {
            add(new Label(leads.get(c).getDisplayName()), c + 1, 0);
            add(new Label("mm  mV/s"), c + 1, 1);
        }
        final SortedMap<Integer, ExerciseStep> steps = stepMap.get();
        if (steps == null)
        {
            return;
        }
        final List<Map.Entry<Integer, ExerciseStep>> entries = new ArrayList<>(steps.entrySet());
        for (int r = 0; r < entries.size(); r++)
        {
            final ExerciseStepTableRow row = new ExerciseStepTableRow(r, entries.get(r).getKey(), 0, entries.get(r).getValue(), jPoint.get());
            final int gridRow = HEADER_ROWS + r;
            final Label stage = new Label(stageText(row));
            if (stMaxReference.get() != null && stMaxReference.get().getKey() == row.getStartTime())
            {
                stage.getStyleClass().add("st-max-row");
            }
            add(stage, 0, gridRow);
            Label lowest = null;
            double lowestLevel = Double.MAX_VALUE;
            for (int c = 0; c < leads.size(); c++)
            {
                final Double level = row.getStLevelMm(leads.get(c));
                final Double slope = row.getStSlope(leads.get(c));
                final Label cell = new Label(level == null ? "" : String.format(Locale.ROOT, "%.1f  %.1f", level, slope == null ? 0 : slope));
                add(cell, c + 1, gridRow);
                if (level != null && level < lowestLevel)
                {
                    lowestLevel = level;
                    lowest = cell;
                }
            }
            if (lowest != null)
            {
                lowest.getStyleClass().add("st-min-cell");
            }
        }
        rows = HEADER_ROWS + entries.size();
    }

    private String stageText(ExerciseStepTableRow row)
    {
        final int seconds = row.getStartTime() / 1000;
        final String time = String.format("%d %d:%02d", row.getIndex() + 1, seconds / 60, seconds % 60);
        if (exerciseType.get() == EExerciseType.Treadmill)
        {
            final Double kmh = row.getValue(ExerciseStepTableRow.EStepValue.SPEED);
            final Double grade = row.getValue(ExerciseStepTableRow.EStepValue.ELEVATION);
            final double speed = kmh == null ? 0 : speedUnit.getValue() == ESpeed.mph ? kmh / KMH_PER_MPH : kmh;
            return time + String.format(Locale.ROOT, "  %.1f / %.1f", speed, grade == null ? 0 : grade);
        }
        final Double load = row.getValue(ENumericSignal.LOAD);
        return time + (load == null ? "" : String.format(Locale.ROOT, "  %.0f", load));
    }
}
