package ch.schiller.recording.exercise.analyze.steptable;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.ISignal;

import java.util.Locale;
import java.util.function.Function;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

// Replacement for the missing library type ch.schiller.recording.exercise.analyze.steptable.EStepTableColumnDefinition,
// written from its callers: the columns the exercise step table can show, each with the text of a row; the column ids in
// table layouts are these names.
public enum EStepTableColumnDefinition implements ExerciseStepTable.IStepColumn
{
    step(row -> String.valueOf(row.getIndex() + 1)),
    phaseTime(row -> time(row.getStartTime())),
    load(row -> number(row.getValue(ENumericSignal.LOAD), "%.0f")),
    bikeSpeed(row -> ""),
    treadmillSpeed(row -> number(row.getValue(ExerciseStepTableRow.EStepValue.SPEED), "%.1f")),
    elevation(row -> number(row.getValue(ExerciseStepTableRow.EStepValue.ELEVATION), "%.1f")),
    mets(row -> number(row.getValue(ENumericSignal.METS), "%.1f")),
    heartRate(row -> number(row.getValue(ENumericSignal.HR), "%.0f"), ENumericSignal.HR),
    bloodPressure(row -> row.getValue(ENumericSignal.NIBP_SYS) == null ? ""
        : number(row.getValue(ENumericSignal.NIBP_SYS), "%.0f") + "/" + number(row.getValue(ENumericSignal.NIBP_DIA), "%.0f")),
    stAmplitude(row -> ""),
    stSlope(row -> ""),
    borg(row -> number(row.getValue(ExerciseStepTableRow.EStepValue.BORG), "%.0f"), ExerciseStepTableRow.EStepValue.BORG),
    pain(row -> number(row.getValue(ExerciseStepTableRow.EStepValue.PAIN), "%.0f")),
    dyspnea(row -> number(row.getValue(ExerciseStepTableRow.EStepValue.DYSPNEA), "%.0f")),
    dizziness(row -> number(row.getValue(ExerciseStepTableRow.EStepValue.DIZZINESS), "%.0f")),
    respiration(row -> number(row.getValue(ExerciseStepTableRow.EStepValue.RESPIRATION), "%.0f")),
    lactate(row -> number(row.getValue(ExerciseStepTableRow.EStepValue.LACTATE), "%.1f")),
    ves(row -> number(row.getValue(ExerciseStepTableRow.EStepValue.VES), "%.0f"), ExerciseStepTableRow.EStepValue.VES),
    spo2(row -> number(row.getValue(ENumericSignal.SPO2_1), "%.0f"), ENumericSignal.SPO2_1);

    private final Function<ExerciseStepTableRow, String> text;
    private final ISignal editedSignal;
    private StringProperty displayName;

    EStepTableColumnDefinition(Function<ExerciseStepTableRow, String> text)
    {
        this(text, null);
    }

    EStepTableColumnDefinition(Function<ExerciseStepTableRow, String> text, ISignal editedSignal)
    {
        this.text = text;
        this.editedSignal = editedSignal;
    }

    @Override
    public String getColumnId()
    {
        return name();
    }

    @Override
    public StringProperty displayNameProperty()
    {
        if (displayName == null)
        {
            displayName = new SimpleStringProperty(I18N.translate(EStepTableColumnDefinition.class, "EStepTableColumnDefinition." + name()));
        }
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
        return text.apply(row);
    }

    /** The signal a value entered in this column is kept as, null when the column cannot be edited. */
    public ISignal getEditedSignal()
    {
        return editedSignal;
    }

    static String time(int ms)
    {
        final int seconds = ms / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    static String number(Double value, String format)
    {
        return value == null ? "" : String.format(Locale.ROOT, format, value);
    }
}
