package ch.schiller.recording.exercise.report;

// Replacement for the missing library type ch.schiller.recording.exercise.report.EExerciseStageReport, written from its
// callers: the printout made at the end of each exercise stage.
public enum EExerciseStageReport
{
    Disabled("Disabled"),
    LastStepRhythm2x6_25mm("Rhythm 2x6, 25 mm/s"),
    LastStepRhythm1x6_50mm_2p("Rhythm 1x6, 50 mm/s, 2 pages"),
    LastStepRhythm1x12_25mm("Rhythm 1x12, 25 mm/s");

    private final String displayName;

    EExerciseStageReport(String displayName)
    {
        this.displayName = displayName;
    }

    public String getDisplayName()
    {
        return displayName;
    }
}
