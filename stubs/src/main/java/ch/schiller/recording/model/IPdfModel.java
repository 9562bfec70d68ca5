package ch.schiller.recording.model;

// Stand-in for the missing library type ch.schiller.recording.model.IPdfModel, written from its callers.
public interface IPdfModel {
}
