package ch.schiller.recording.spiro;

// Stand-in for the missing library type ch.schiller.recording.spiro.SpirometryModel, written from its callers.
public class SpirometryModel {
}
