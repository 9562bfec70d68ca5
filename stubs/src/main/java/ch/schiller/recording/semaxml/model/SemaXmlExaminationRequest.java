package ch.schiller.recording.semaxml.model;

// Stand-in for the missing library type ch.schiller.recording.semaxml.model.SemaXmlExaminationRequest, written from its callers.
public class SemaXmlExaminationRequest {
}
