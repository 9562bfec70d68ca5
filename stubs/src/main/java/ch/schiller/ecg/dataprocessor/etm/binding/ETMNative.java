package ch.schiller.ecg.dataprocessor.etm.binding;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.etm.binding.ETMNative, written from its callers.
public enum ETMNative {
}
