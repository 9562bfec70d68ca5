package ch.schiller.recording.exercise.acquire;

// Replacement for the missing library type ch.schiller.recording.exercise.acquire.EBikeProtocol, written from its callers:
// the built-in bicycle protocols, named start load (W) _ increment (W) __ stage minutes _ recovery load (W).
public enum EBikeProtocol
{
    _25_25__2_25(25, 25, 2, 25),
    _50_25__2_25(50, 25, 2, 25),
    _50_50__3_25(50, 50, 3, 25),
    _25_25__3_25(25, 25, 3, 25);

    private final int startLoad;
    private final int increment;
    private final int stageMinutes;
    private final int recoveryLoad;

    EBikeProtocol(int startLoad, int increment, int stageMinutes, int recoveryLoad)
    {
        this.startLoad = startLoad;
        this.increment = increment;
        this.stageMinutes = stageMinutes;
        this.recoveryLoad = recoveryLoad;
    }

    public String getName()
    {
        return startLoad + "W +" + increment + "W/" + stageMinutes + "min";
    }

    public int getStartLoad()
    {
        return startLoad;
    }

    public int getIncrement()
    {
        return increment;
    }

    public int getStageMinutes()
    {
        return stageMinutes;
    }

    public int getRecoveryLoad()
    {
        return recoveryLoad;
    }
}
