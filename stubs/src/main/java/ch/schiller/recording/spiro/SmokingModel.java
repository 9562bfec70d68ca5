package ch.schiller.recording.spiro;

// Stand-in for the missing library type ch.schiller.recording.spiro.SmokingModel, written from its callers.
public class SmokingModel {
}
