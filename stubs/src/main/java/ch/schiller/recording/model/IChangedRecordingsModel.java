package ch.schiller.recording.model;

// Stand-in for the missing library type ch.schiller.recording.model.IChangedRecordingsModel, written from its callers.
public interface IChangedRecordingsModel {
}
