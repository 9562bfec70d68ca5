package ch.schiller.recording.recg;

// Stand-in for the missing library type ch.schiller.recording.recg.VectorUtils, written from its callers.
public class VectorUtils {
}
