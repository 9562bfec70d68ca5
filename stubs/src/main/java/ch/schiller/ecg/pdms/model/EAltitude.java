package ch.schiller.ecg.pdms.model;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.EAltitude, written from its callers.
public enum EAltitude
{
    Meter, Feet;

    private static final float FEET_PER_METER = 3.28084f;

    public static float meterToFeet(final float meter)
    {
        return meter * FEET_PER_METER;
    }

    public static float feetToMeter(final float feet)
    {
        return feet / FEET_PER_METER;
    }
}
