package ch.schiller.recording.exercise.analyze.steptable;

import ch.schiller.ecg.pdms.model.ESpeed;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

// Replacement for the missing library type ch.schiller.recording.exercise.analyze.steptable.TreadmillSpeedColumnDefinition,
// written from its callers: the step table column of the treadmill speed in the unit chosen.
public class TreadmillSpeedColumnDefinition implements ExerciseStepTable.IStepColumn
{
    private static final double KMH_PER_MPH = 1.609344;

    private final ObjectProperty<ESpeed> speedUnit;
    private final StringProperty displayName = new SimpleStringProperty();

    public TreadmillSpeedColumnDefinition(ObjectProperty<ESpeed> speedUnit)
    {
        this.speedUnit = speedUnit;
        displayName.bind(Bindings.createStringBinding(() -> speedUnit.get() == ESpeed.mph ? "mph" : "km/h", speedUnit));
    }

    @Override
    public String getColumnId()
    {
        return EStepTableColumnDefinition.treadmillSpeed.name();
    }

    @Override
    public StringProperty displayNameProperty()
    {
        return displayName;
    }

    @Override
    public boolean isSortable()
    {
        return false;
    }

    @Override
    public String getText(ExerciseStepTableRow row)
    {
        final Double kmh = row.getValue(ExerciseStepTableRow.EStepValue.SPEED);
        return EStepTableColumnDefinition.number(kmh == null ? null : speedUnit.get() == ESpeed.mph ? kmh / KMH_PER_MPH : kmh, "%.1f");
    }
}
