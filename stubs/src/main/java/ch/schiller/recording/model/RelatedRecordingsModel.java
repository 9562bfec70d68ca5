package ch.schiller.recording.model;

// Stand-in for the missing library type ch.schiller.recording.model.RelatedRecordingsModel, written from its callers.
public class RelatedRecordingsModel {
}
