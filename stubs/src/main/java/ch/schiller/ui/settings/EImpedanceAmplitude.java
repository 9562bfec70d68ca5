package ch.schiller.ui.settings;

import java.util.Comparator;

// Replacement for the missing library type ch.schiller.ui.settings.EImpedanceAmplitude, written from its callers.
// Amplitudes of the impedance curve in mm per ohm.
public enum EImpedanceAmplitude
{
    _1_mm_per_ohm(1),
    _2_mm_per_ohm(2),
    _4_mm_per_ohm(4),
    _6_mm_per_ohm(6),
    _12_mm_per_ohm(12),
    _18_mm_per_ohm(18),
    _24_mm_per_ohm(24),
    _30_mm_per_ohm(30);

    private final double amplitude;

    EImpedanceAmplitude(double amplitude)
    {
        this.amplitude = amplitude;
    }

    /**
     * @return mm per ohm
     */
    public double getAmplitude()
    {
        return amplitude;
    }

    public static class EImpedanceAmplitudeComparator implements Comparator<EImpedanceAmplitude>
    {
        @Override
        public int compare(EImpedanceAmplitude a, EImpedanceAmplitude b)
        {
            return Double.compare(a.amplitude, b.amplitude);
        }
    }
}
