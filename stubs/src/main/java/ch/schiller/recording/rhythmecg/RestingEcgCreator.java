package ch.schiller.recording.rhythmecg;

// Stand-in for the missing library type ch.schiller.recording.rhythmecg.RestingEcgCreator, written from its callers.
public class RestingEcgCreator {
}
