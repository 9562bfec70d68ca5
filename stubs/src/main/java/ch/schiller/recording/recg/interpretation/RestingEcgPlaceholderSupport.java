package ch.schiller.recording.recg.interpretation;

import ch.schiller.ecg.data.ECalculatedSignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.pdms.model.EDateFormat;
import ch.schiller.ecg.pdms.model.ETimeFormat;
import ch.schiller.recording.recg.ui.IRestingEcgModel;
import ch.schiller.ui.interpretationeditor.InterpretationDocument;
import ch.schiller.ui.interpretationeditor.textblock.IPlaceholder;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.function.BiFunction;

import javafx.beans.value.ObservableValue;

// Replacement for the missing library type ch.schiller.recording.recg.interpretation.RestingEcgPlaceholderSupport,
// written from its callers: replaces the placeholders ({KEY}) in the text of an interpretation document by the values
// of a resting ECG model: patient, recording date and time in the regional formats, and the main measurements.
public class RestingEcgPlaceholderSupport
{
    /** The placeholders of a resting ECG interpretation and how each is filled. */
    public enum EPlaceholder implements IPlaceholder
    {
        LASTNAME((s, m) -> m.lastnameProperty().get()),
        FIRSTNAME((s, m) -> m.firstnameProperty().get()),
        PATIENT_ID((s, m) -> m.patientIdProperty().get()),
        DATE_OF_BIRTH((s, m) -> s.date(m.dateOfBirthProperty().get())),
        HEIGHT((s, m) -> m.patientHeightProperty().get() == null ? null : m.patientHeightProperty().get().toString()),
        WEIGHT((s, m) -> m.patientWeightProperty().get() == null ? null : m.patientWeightProperty().get().toString()),
        RECORDING_DATE((s, m) -> s.date(m.recordingStartTimeProperty().get() == null ? null : m.recordingStartTimeProperty().get().toLocalDate())),
        RECORDING_TIME((s, m) -> s.time(m.recordingStartTimeProperty().get())),
        HR((s, m) -> value(m, ECalculatedSignal.ETM_HR, 1)),
        PQ((s, m) -> value(m, ECalculatedSignal.PQ, 1000)),
        QRS((s, m) -> value(m, ECalculatedSignal.QRS, 1000)),
        QT((s, m) -> value(m, ECalculatedSignal.QT, 1000)),
        QTC((s, m) -> value(m, ECalculatedSignal.QTC, 1000)),
        AXIS_QRS((s, m) -> value(m, ECalculatedSignal.AXIS_QRS, 1));

        private final BiFunction<RestingEcgPlaceholderSupport, IRestingEcgModel, String> value;

        EPlaceholder(BiFunction<RestingEcgPlaceholderSupport, IRestingEcgModel, String> value)
        {
            this.value = value;
        }

        @Override
        public String getKey()
        {
            return name();
        }

        /** The placeholders that only need the patient and the recording time. */
        public static List<EPlaceholder> getRecordingPlaceholders()
        {
            return List.of(LASTNAME, FIRSTNAME, PATIENT_ID, DATE_OF_BIRTH, HEIGHT, WEIGHT, RECORDING_DATE, RECORDING_TIME);
        }

        private static String value(IRestingEcgModel model, ECalculatedSignal signal, double scale)
        {
            final IImmutableMeasurementSet set = model.measurementsProperty().get();
            final Measurement measurement = set == null ? null : set.get(signal);
            return measurement == null ? null : String.valueOf(Math.round(measurement.getValueInBaseUnit() * scale));
        }
    }

    private final boolean replaceMissingWithEmpty;
    private final ObservableValue<EDateFormat> dateFormat;
    private final ObservableValue<ETimeFormat> timeFormat;

    public RestingEcgPlaceholderSupport(boolean replaceMissingWithEmpty, ObservableValue<EDateFormat> dateFormat,
            ObservableValue<ETimeFormat> timeFormat,
            ObservableValue<?> heightUnit, ObservableValue<?> weightUnit)
    {
        this.replaceMissingWithEmpty = replaceMissingWithEmpty;
        this.dateFormat = dateFormat;
        this.timeFormat = timeFormat;
    }

    public void replacePlaceholders(IRestingEcgModel model, InterpretationDocument document)
    {
        for (final EPlaceholder placeholder : EPlaceholder.values())
        {
            if (!document.contains(placeholder))
            {
                continue;
            }
            final String value = placeholder.value.apply(this, model);
            if (value != null || replaceMissingWithEmpty)
            {
                document.replace(placeholder, value);
            }
        }
    }

    private String date(LocalDate date)
    {
        if (date == null)
        {
            return null;
        }
        return dateFormat == null || dateFormat.getValue() == null ? date.toString() : dateFormat.getValue().getFormatter().format(date);
    }

    private String time(ZonedDateTime dateTime)
    {
        if (dateTime == null)
        {
            return null;
        }
        return timeFormat == null || timeFormat.getValue() == null ? dateTime.toLocalTime().withNano(0).toString()
                : timeFormat.getValue().getFormatterWithoutSeconds().format(dateTime);
    }
}
