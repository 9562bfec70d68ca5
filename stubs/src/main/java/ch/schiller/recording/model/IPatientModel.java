package ch.schiller.recording.model;

// Stand-in for the missing library type ch.schiller.recording.model.IPatientModel, written from its callers.
public interface IPatientModel {
}
