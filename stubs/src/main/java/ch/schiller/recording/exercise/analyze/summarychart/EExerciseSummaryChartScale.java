package ch.schiller.recording.exercise.analyze.summarychart;

import java.util.Comparator;

// Replacement for the missing library type ch.schiller.recording.exercise.analyze.summarychart.EExerciseSummaryChartScale, written from its
// callers: the upper limit of the summary chart (heart rate, load, pressure).
public enum EExerciseSummaryChartScale
{
    _150(150), _200(200), _250(250), _300(300), _400(400);

    private final int value;

    EExerciseSummaryChartScale(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    /** Orders the scales from the smallest to the largest range. */
    public static Comparator<EExerciseSummaryChartScale> getComparator()
    {
        return Comparator.comparingInt(EExerciseSummaryChartScale::getValue);
    }
}
