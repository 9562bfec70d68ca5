package ch.schiller.recording.sema2.util;

// Stand-in for the missing library type ch.schiller.recording.sema2.util.Sema2ImportFilenameFilter, written from its callers.
public class Sema2ImportFilenameFilter {
}
