package ch.schiller.recording.rhythmecg;

// Stand-in for the missing library type ch.schiller.recording.rhythmecg.IRhythmEcgModel, written from its callers.
public interface IRhythmEcgModel {
}
