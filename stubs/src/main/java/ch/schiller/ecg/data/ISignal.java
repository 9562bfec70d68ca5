package ch.schiller.ecg.data;

// Stand-in for the missing library type ch.schiller.ecg.data.ISignal, written from its callers.
public interface ISignal {
}
