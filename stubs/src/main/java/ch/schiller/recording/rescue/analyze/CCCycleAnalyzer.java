package ch.schiller.recording.rescue.analyze;

import java.time.Duration;

// Replacement for the missing library type ch.schiller.recording.rescue.analyze.CCCycleAnalyzer, written from its
// callers: sums the adequate, inaccurate and bad compression time of the cycles of an intervention.
public class CCCycleAnalyzer
{
    private Duration adequateCompressionDuration = Duration.ZERO;
    private Duration inaccurateCompressionDuration = Duration.ZERO;
    private Duration badCompressionDuration = Duration.ZERO;

    public void analyze(CCIntervention intervention)
    {
        long adequate = 0;
        long inaccurate = 0;
        long bad = 0;
        for (final ICCCycle cycle : intervention.getCCCycles())
        {
            for (final CCInterval interval : cycle.getCCIntervals())
            {
                if (interval.isAdequateCC())
                {
                    adequate += interval.getDuration();
                }
                else if (interval.isInaccurateCC())
                {
                    inaccurate += interval.getDuration();
                }
                else
                {
                    bad += interval.getDuration();
                }
            }
        }
        adequateCompressionDuration = Duration.ofMillis(adequate);
        inaccurateCompressionDuration = Duration.ofMillis(inaccurate);
        badCompressionDuration = Duration.ofMillis(bad);
    }

    public Duration getAdequateCompressionDuration()
    {
        return adequateCompressionDuration;
    }

    public Duration getInaccurateCompressionDuration()
    {
        return inaccurateCompressionDuration;
    }

    public Duration getBadCompressionDuration()
    {
        return badCompressionDuration;
    }
}
