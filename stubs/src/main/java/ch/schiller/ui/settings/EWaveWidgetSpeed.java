package ch.schiller.ui.settings;

// Replacement for the missing library type ch.schiller.ui.settings.EWaveWidgetSpeed, written from its callers.
// Paper speeds of the wave widgets in mm per second.
public enum EWaveWidgetSpeed
{
    _6_25_mm_per_s(6.25),
    _12_5_mm_per_s(12.5),
    _25_mm_per_s(25),
    _50_mm_per_s(50),
    _100_mm_per_s(100),
    _150_mm_per_s(150),
    _200_mm_per_s(200),
    _500_mm_per_s(500);

    private final double speed;

    EWaveWidgetSpeed(double speed)
    {
        this.speed = speed;
    }

    /**
     * @return mm per second
     */
    public double getSpeed()
    {
        return speed;
    }
}
