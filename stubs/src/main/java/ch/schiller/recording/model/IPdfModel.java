package ch.schiller.recording.model;

// Replacement for the missing library type ch.schiller.recording.model.IPdfModel, written from its callers:
// the patient, visit and recording fields of a stored PDF recording.
public interface IPdfModel extends IPatientModel, IVisitModel, IRecordingModel
{
}
