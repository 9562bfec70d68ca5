package ch.schiller.recording.recg.report.component;

import ch.schiller.ecg.data.ENumericSignal;

import java.util.List;

// Replacement for the missing library type ch.schiller.recording.recg.report.component.VitalSigns, written from its
// callers: the vital signs a resting ECG can carry with its measurements (blood pressure, SpO2, respiration).
public final class VitalSigns
{
    public static final List<ENumericSignal> SUPPORTED_SIGNALS = List.of(ENumericSignal.NIBP_SYS, ENumericSignal.NIBP_DIA,
            ENumericSignal.NIBP_MEAN, ENumericSignal.SPO2_1, ENumericSignal.RR_C);

    private VitalSigns()
    {
    }
}
