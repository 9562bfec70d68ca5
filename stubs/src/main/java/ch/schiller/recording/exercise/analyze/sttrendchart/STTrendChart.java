package ch.schiller.recording.exercise.analyze.sttrendchart;

// Stand-in for the missing library type ch.schiller.recording.exercise.analyze.sttrendchart.STTrendChart, written from its callers.
public class STTrendChart {
}
