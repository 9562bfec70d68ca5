package ch.schiller.recording.exercise.report;

import ch.schiller.reporting.IReportFormat;

import java.util.Locale;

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

    /** The report format of the printout, null when disabled. */
    public IReportFormat getReportFormat()
    {
        return this == Disabled ? null : new StageReportFormat(this);
    }

    /** The format of a stage printout: the rhythm of the last 10 s of the stage in the layout named. */
    private static final class StageReportFormat implements IReportFormat
    {
        private final EExerciseStageReport report;

        StageReportFormat(EExerciseStageReport report)
        {
            this.report = report;
        }

        @Override
        public String getKey()
        {
            return "EECG_STAGE_" + report.name();
        }

        @Override
        public String getDisplayName(Locale locale)
        {
            return report.getDisplayName();
        }
    }
}
