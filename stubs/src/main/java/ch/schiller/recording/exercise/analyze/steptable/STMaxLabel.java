package ch.schiller.recording.exercise.analyze.steptable;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.ELeadMeasurement;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.fileformat.spi.model.ExerciseReference;
import ch.schiller.ecg.pdms.model.EJPoint;

import java.util.Locale;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.ObjectProperty;
import javafx.scene.control.Label;
import javafx.util.Pair;

// Replacement for the missing library type ch.schiller.recording.exercise.analyze.steptable.STMaxLabel, written from its
// callers: names the deepest ST level of the recording (mm), its lead and the time of its stage; no text without one.
public class STMaxLabel extends Label
{
    public STMaxLabel(ObjectBinding<Pair<Integer, ExerciseReference>> stMaxReference, ObjectProperty<EJPoint> jPoint)
    {
        setId("STMaxLabel");
        textProperty().bind(Bindings.createStringBinding(() -> text(stMaxReference.get(), jPoint.get()), stMaxReference, jPoint));
    }

    private static String text(Pair<Integer, ExerciseReference> stMax, EJPoint jPoint)
    {
        final IImmutableMeasurementSet set = stMax == null || stMax.getValue() == null ? null : stMax.getValue().getMeasurementMap();
        if (set == null)
        {
            return null;
        }
        Measurement deepest = null;
        for (Measurement measurement : set)
        {
            if (measurement.getSignal() instanceof ELeadMeasurement.LeadSignal
                && ((ELeadMeasurement.LeadSignal) measurement.getSignal()).getMeasurement() == ELeadMeasurement.ST_AMPLITUDE
                && (deepest == null || measurement.getValueInBaseUnit() < deepest.getValueInBaseUnit()))
            {
                deepest = measurement;
            }
        }
        if (deepest == null)
        {
            return null;
        }
        final ISignal lead = ((ELeadMeasurement.LeadSignal) deepest.getSignal()).getLead();
        final int seconds = stMax.getKey() / 1000;
        return I18N.translate(STMaxLabel.class, "STMaxLabel.Text") + ": " + String.format(Locale.ROOT, "%.1f mm %s %d:%02d",
            deepest.getValueInBaseUnit() * 10_000, lead.getDisplayName(), seconds / 60, seconds % 60) + (jPoint == null ? "" : " J+" + jPoint.getValue());
    }
}
