package ch.schiller.recording.exercise.interpretation;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.pdms.model.EDateFormat;
import ch.schiller.ecg.pdms.model.EHeight;
import ch.schiller.ecg.pdms.model.ETimeFormat;
import ch.schiller.ecg.pdms.model.EWeight;
import ch.schiller.recording.exercise.IExerciseEcgModel;
import ch.schiller.ui.interpretationeditor.InterpretationDocument;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import javafx.beans.value.ObservableValue;

// Replacement for the missing library type ch.schiller.recording.exercise.interpretation.ExercisePlaceholderSupport,
// written from its callers: the values of the placeholders of an exercise interpretation (patient, test duration,
// maximal heart rate and load), formatted with the regional settings, put into an interpretation document.
public class ExercisePlaceholderSupport
{
    private static final double CM_PER_INCH = 2.54;
    private static final double KG_PER_LB = 0.45359237;

    private final boolean withUnits;
    private final ObservableValue<EDateFormat> dateFormat;
    private final ObservableValue<ETimeFormat> timeFormat;
    private final ObservableValue<EHeight> heightUnit;
    private final ObservableValue<EWeight> weightUnit;

    public ExercisePlaceholderSupport(boolean withUnits, ObservableValue<EDateFormat> dateFormat, ObservableValue<ETimeFormat> timeFormat,
        ObservableValue<EHeight> heightUnit, ObservableValue<EWeight> weightUnit)
    {
        this.withUnits = withUnits;
        this.dateFormat = dateFormat;
        this.timeFormat = timeFormat;
        this.heightUnit = heightUnit;
        this.weightUnit = weightUnit;
    }

    public void replacePlaceholders(InterpretationDocument document, IExerciseEcgModel model)
    {
        final Map<String, String> values = getValues(model);
        for (ExerciseEcgPlaceholderProvider.EExercisePlaceholder placeholder : ExerciseEcgPlaceholderProvider.EExercisePlaceholder.values())
        {
            if (document.contains(placeholder))
            {
                document.replace(placeholder, values.get(placeholder.getKey()));
            }
        }
    }

    /** The placeholder values of the recording by placeholder key. */
    public Map<String, String> getValues(IExerciseEcgModel model)
    {
        final Map<String, String> values = new LinkedHashMap<>();
        values.put("lastname", text(model.lastnameProperty().get()));
        values.put("firstname", text(model.firstnameProperty().get()));
        values.put("patientid", text(model.patientIdProperty().get()));
        values.put("dateofbirth", model.dateOfBirthProperty().get() == null || dateFormat.getValue() == null ? ""
            : dateFormat.getValue().formatLocalDate(model.dateOfBirthProperty().get()));
        values.put("recordingdate", model.recordingStartTimeProperty().get() == null || dateFormat.getValue() == null ? ""
            : dateFormat.getValue().formatLocalDate(model.recordingStartTimeProperty().get().toLocalDate()));
        values.put("recordingtime", model.recordingStartTimeProperty().get() == null || timeFormat.getValue() == null ? ""
            : model.recordingStartTimeProperty().get().format(timeFormat.getValue().getFormatterWithoutSeconds()));
        values.put("height", height(model.recordingHeightProperty().get()));
        values.put("weight", weight(model.recordingWeightProperty().get()));
        final Duration duration = model.recordingDurationProperty().get();
        values.put("duration", duration == null ? "" : String.format("%d:%02d", duration.toMinutes(), duration.toSecondsPart()));
        values.put("maxhr", max(model.hrTrendDataBinding().get(), ENumericSignal.HR, withUnits ? " 1/min" : ""));
        values.put("maxload", max(model.loadTrendDataBinding().get(), ENumericSignal.LOAD, withUnits ? " W" : ""));
        return values;
    }

    private String height(Integer heightCm)
    {
        if (heightCm == null)
        {
            return "";
        }
        if (heightUnit.getValue() == EHeight.inch)
        {
            return Math.round(heightCm / CM_PER_INCH) + (withUnits ? " in" : "");
        }
        return heightCm + (withUnits ? " cm" : "");
    }

    private String weight(Integer weightKg)
    {
        if (weightKg == null)
        {
            return "";
        }
        if (weightUnit.getValue() == EWeight.lb)
        {
            return Math.round(weightKg / KG_PER_LB) + (withUnits ? " lb" : "");
        }
        return weightKg + (withUnits ? " kg" : "");
    }

    /** The largest valid value of the signal in the trend, in the base unit of the signal. */
    private static String max(IImmutableSampleList2D trend, ENumericSignal signal, String unit)
    {
        if (trend == null || !trend.containsSignal(signal))
        {
            return "";
        }
        final int index = trend.getMetaData().indexOf(signal);
        final double factor = trend.getMetaData().getResolution(index).getValue();
        Integer max = null;
        for (int i = 0; i < trend.getSampleCount(); i++)
        {
            final int value = trend.getValue(index, i);
            if (value != ISampleList.INVALID_VALUE && (max == null || value > max))
            {
                max = value;
            }
        }
        return max == null ? "" : Math.round(max * factor) + unit;
    }

    private static String text(String value)
    {
        return value == null ? "" : value;
    }
}
