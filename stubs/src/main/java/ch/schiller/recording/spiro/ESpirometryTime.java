package ch.schiller.recording.spiro;

import java.util.Comparator;

// Replacement for the missing library type ch.schiller.recording.spiro.ESpirometryTime, written from its callers.
// Time scales of the volume-time chart in mm per second.
public enum ESpirometryTime
{
    _10_mm_per_s(10),
    _20_mm_per_s(20),
    _30_mm_per_s(30),
    _40_mm_per_s(40);

    private final int time;

    ESpirometryTime(int time)
    {
        this.time = time;
    }

    /**
     * @return mm per second
     */
    public int getTime()
    {
        return time;
    }

    public static class ESpirometryTimeComparator implements Comparator<ESpirometryTime>
    {
        @Override
        public int compare(ESpirometryTime a, ESpirometryTime b)
        {
            return Integer.compare(a.time, b.time);
        }
    }
}
