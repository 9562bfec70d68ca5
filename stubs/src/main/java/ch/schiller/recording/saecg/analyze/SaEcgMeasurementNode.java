package ch.schiller.recording.saecg.analyze;

// Stand-in for the missing library type ch.schiller.recording.saecg.analyze.SaEcgMeasurementNode, written from its callers.
public class SaEcgMeasurementNode {
}
