package ch.schiller.ui;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;

// Replacement for the missing library type ch.schiller.ui.SampleListEqualityFunction, written from its callers.
// Tells whether two sample lists hold the same samples: the same number of signals and samples and the same value
// at every position (two absent lists are equal)..
public class SampleListEqualityFunction
{
    public boolean isEqual(IImmutableSampleList2D a, IImmutableSampleList2D b)
    {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        int signals = a.getSignalCount();
        int samples = a.getSampleCount();
        if (signals != b.getSignalCount() || samples != b.getSampleCount()) {
            return false;
        }
        for (int s = 0; s < signals; s++) {
            for (int i = 0; i < samples; i++) {
                if (a.getValue(s, i) != b.getValue(s, i)) {
                    return false;
                }
            }
        }
        return true;
    }
}
