package ch.schiller.recording.exercise.acquire;

// Replacement for the missing library type ch.schiller.recording.exercise.acquire.ETreadmillProtocol, written from its
// callers: the built-in treadmill protocols as stages of speed (km/h) and grade (%).
public enum ETreadmillProtocol
{
    Bruce("Bruce", 3, new double[][] { { 2.7, 10 }, { 4.0, 12 }, { 5.5, 14 }, { 6.8, 16 }, { 8.0, 18 }, { 8.9, 20 }, { 9.7, 22 } }),
    ModBruce("Modified Bruce", 3,
        new double[][] { { 2.7, 0 }, { 2.7, 5 }, { 2.7, 10 }, { 4.0, 12 }, { 5.5, 14 }, { 6.8, 16 }, { 8.0, 18 }, { 8.9, 20 } }),
    Naughton("Naughton", 2, new double[][] { { 3.2, 0 }, { 3.2, 3.5 }, { 3.2, 7 }, { 3.2, 10.5 }, { 3.2, 14 }, { 3.2, 17.5 } });

    /** Speed and grade while recovering. */
    public static final double[] RECOVERY = { 2.0, 0 };

    private final String name;
    private final int stageMinutes;
    private final double[][] stages;

    ETreadmillProtocol(String name, int stageMinutes, double[][] stages)
    {
        this.name = name;
        this.stageMinutes = stageMinutes;
        this.stages = stages;
    }

    public String getName()
    {
        return name;
    }

    public int getStageMinutes()
    {
        return stageMinutes;
    }

    /** Speed (km/h) and grade (%) of each stage. */
    public double[][] getStages()
    {
        return stages.clone();
    }
}
