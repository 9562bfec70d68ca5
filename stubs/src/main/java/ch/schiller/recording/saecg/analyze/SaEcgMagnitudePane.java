package ch.schiller.recording.saecg.analyze;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;

import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

// Replacement for the missing library type ch.schiller.recording.saecg.analyze.SaEcgMagnitudePane, written from its
// callers: draws the vector magnitude of the filtered X, Y, Z leads with the filtered QRS duration, RMS40 and LAS40
// written beside it.
public class SaEcgMagnitudePane extends SaEcgAveragesPane
{
    private final ObjectProperty<IImmutableMeasurementSet> measurements = new SimpleObjectProperty<>();

    public SaEcgMagnitudePane(List<EWaveWidgetAmplitude> amplitudes, List<EWaveWidgetSpeed> speeds)
    {
        super(amplitudes, speeds, true);
        setSignalList(List.of(EECGSignal.SAECG_VM));
        measurements.addListener((obs, oldValue, newValue) -> draw());
    }

    public ObjectProperty<IImmutableMeasurementSet> measurementsProperty()
    {
        return measurements;
    }

    @Override
    protected void draw()
    {
        super.draw();
        final IImmutableMeasurementSet set = measurements == null ? null : measurements.get();
        if (set == null)
        {
            return;
        }
        final GraphicsContext gc = getCurveCanvas().getGraphicsContext2D();
        gc.setFill(Color.BLACK);
        double y = fontSizeProperty().get() * pixelsPerMm() * 3;
        for (final SaEcgMeasurementNode.ESaEcgSignal signal : SaEcgMeasurementNode.ESaEcgSignal.values())
        {
            final Measurement measurement = set.get(signal);
            if (measurement != null)
            {
                final double value = measurement.getValueInBaseUnit();
                final String text = signal.getBaseUnit() == ch.schiller.ecg.data.EUnit.Second ? Math.round(value * 1000) + " ms"
                        : String.format("%.1f uV", value * 1e6);
                gc.fillText(signal.getDisplayName() + " " + text, getCurveCanvas().getWidth() - 160, y);
                y += fontSizeProperty().get() * pixelsPerMm() * 1.5;
            }
        }
    }
}
