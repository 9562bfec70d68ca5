package ch.schiller.recording.sema2;

// Stand-in for the missing library type ch.schiller.recording.sema2.ISema2ConfigProvider, written from its callers.
public interface ISema2ConfigProvider {
}
