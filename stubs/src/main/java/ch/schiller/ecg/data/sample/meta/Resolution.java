package ch.schiller.ecg.data.sample.meta;

// Stand-in for the missing library type ch.schiller.ecg.data.sample.meta.Resolution, written from its callers.
public class Resolution {
}
