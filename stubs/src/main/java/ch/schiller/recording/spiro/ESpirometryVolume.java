package ch.schiller.recording.spiro;

import java.util.Comparator;

// Replacement for the missing library type ch.schiller.recording.spiro.ESpirometryVolume, written from its callers.
// Volume scales of the spirometry charts in mm per litre.
public enum ESpirometryVolume
{
    _5_mm_per_l(5),
    _10_mm_per_l(10),
    _20_mm_per_l(20);

    private final int volume;

    ESpirometryVolume(int volume)
    {
        this.volume = volume;
    }

    /**
     * @return mm per litre
     */
    public int getVolume()
    {
        return volume;
    }

    public static class ESpirometryVolumeComparator implements Comparator<ESpirometryVolume>
    {
        @Override
        public int compare(ESpirometryVolume a, ESpirometryVolume b)
        {
            return Integer.compare(a.volume, b.volume);
        }
    }
}
