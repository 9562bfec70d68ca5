package ch.schiller.recording.model;

// Stand-in for the missing library type ch.schiller.recording.model.RecordingModel, written from its callers.
public class RecordingModel {
}
