package ch.schiller.ui;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;

import java.util.Objects;

// Replacement for the missing library type ch.schiller.ui.SampleListEqualityFunction, written from its callers.
// Tells whether two sample lists hold the same samples (equal lists, or both absent).
public class SampleListEqualityFunction
{
    public boolean isEqual(IImmutableSampleList2D a, IImmutableSampleList2D b)
    {
        return a == b || Objects.equals(a, b);
    }
}
