package ch.schiller.ecg.data.sample.meta;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for the missing library type ch.schiller.ecg.data.sample.meta.SamplingFrequency, written
// from its callers: samples per second, with one shared instance per rate so callers may compare
// with ==.
public final class SamplingFrequency implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;
    private static final Map<Double, SamplingFrequency> CACHE = new ConcurrentHashMap<>();

    public static final SamplingFrequency _1HZ = of(1);
    public static final SamplingFrequency _100HZ = of(100);
    public static final SamplingFrequency _250HZ = of(250);
    public static final SamplingFrequency _500HZ = of(500);
    public static final SamplingFrequency _1000HZ = of(1000);

    private final double hertz;

    private SamplingFrequency(final double hertz)
    {
        this.hertz = hertz;
    }

    public static SamplingFrequency of(final double hertz)
    {
        if (!(hertz > 0))
        {
            throw new IllegalArgumentException("Sampling frequency must be positive: " + hertz);
        }
        return CACHE.computeIfAbsent(hertz, SamplingFrequency::new);
    }

    public double getHertz()
    {
        return hertz;
    }

    public long getSamplesForMilliseconds(final long milliseconds)
    {
        return Math.round(milliseconds * hertz / 1000.0);
    }

    public long getMillisecondsForSamples(final long samples)
    {
        return Math.round(samples * 1000.0 / hertz);
    }

    public Duration getSampleDuration()
    {
        return Duration.ofNanos(Math.round(1_000_000_000.0 / hertz));
    }

    /** Keeps one instance per rate after deserialisation. */
    private Object readResolve()
    {
        return of(hertz);
    }

    @Override
    public String toString()
    {
        return hertz + " Hz";
    }
}
