package ch.schiller.recording.semaxml.model;

// Stand-in for the missing library type ch.schiller.recording.semaxml.model.SemaXml, written from its callers.
public class SemaXml {
}
