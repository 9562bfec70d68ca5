package ch.schiller.ui.settings;

// Replacement for the missing library type ch.schiller.ui.settings.EWaveWidgetAmplitude, written from its callers.
// Curve amplitudes of the wave widgets in mm per mV.
public enum EWaveWidgetAmplitude
{
    _2_5_mm_per_mV(2.5),
    _5_mm_per_mV(5),
    _10_mm_per_mV(10),
    _20_mm_per_mV(20),
    _40_mm_per_mV(40),
    _60_mm_per_mV(60),
    _80_mm_per_mV(80),
    _100_mm_per_mV(100),
    _200_mm_per_mV(200),
    _500_mm_per_mV(500),
    _750_mm_per_mV(750),
    _1000_mm_per_mV(1000);

    private final double amplitude;

    EWaveWidgetAmplitude(double amplitude)
    {
        this.amplitude = amplitude;
    }

    /**
     * @return mm per mV
     */
    public double getAmplitude()
    {
        return amplitude;
    }
}
