package ch.schiller.recording;

// Stand-in for the missing library type ch.schiller.recording.PatientInfoNode, written from its callers.
public class PatientInfoNode {
}
