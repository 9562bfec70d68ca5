package ch.schiller.recording.exercise.analyze.summarychart;

import java.util.Comparator;

// Replacement for the missing library type ch.schiller.recording.exercise.analyze.summarychart.ESTTrendChartScale, written from its
// callers: the range of the ST trend chart in mm (0.1 mV).
public enum ESTTrendChartScale
{
    _1(1), _2(2), _5(5), _10(10), _20(20);

    private final int value;

    ESTTrendChartScale(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    /** Orders the scales from the smallest to the largest range. */
    public static Comparator<ESTTrendChartScale> getComparator()
    {
        return Comparator.comparingInt(ESTTrendChartScale::getValue);
    }
}
