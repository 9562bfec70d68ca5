package ch.schiller.recording.exercise.analyze.steptable;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.pdms.model.EJPoint;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

// Replacement for the missing library type ch.schiller.recording.exercise.analyze.steptable.STAmplitudeColumnDefinition, written
// from its callers: the step table column of the ST level (mm) of the lead chosen at the J point chosen.
public class STAmplitudeColumnDefinition implements ExerciseStepTable.IStepColumn
{
    private final ObjectProperty<ISignal> lead;
    private final StringProperty displayName = new SimpleStringProperty();

    public STAmplitudeColumnDefinition(ObjectProperty<EJPoint> jPoint, ObjectProperty<ISignal> lead)
    {
        this.lead = lead;
        displayName.bind(Bindings.createStringBinding(() -> "ST mm" + (lead.get() == null ? "" : " " + lead.get().getDisplayName())
            + (jPoint.get() == null ? "" : " J+" + jPoint.get().getValue()), jPoint, lead));
    }

    @Override
    public String getColumnId()
    {
        return EStepTableColumnDefinition.stAmplitude.name();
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
        return EStepTableColumnDefinition.number(row.getStLevelMm(lead.get()), "%.1f");
    }
}
