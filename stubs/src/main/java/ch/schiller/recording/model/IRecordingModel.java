package ch.schiller.recording.model;

// Stand-in for the missing library type ch.schiller.recording.model.IRecordingModel, written from its callers.
public interface IRecordingModel {
}
