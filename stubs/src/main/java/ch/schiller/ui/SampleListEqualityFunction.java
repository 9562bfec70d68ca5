package ch.schiller.ui;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;

import java.lang.reflect.Method;

// Replacement for the missing library type ch.schiller.ui.SampleListEqualityFunction, written from its callers.
// Tells whether two sample lists hold the same samples: the same number of signals and samples and the same value
// at every position (two absent lists are equal). The lists are read through their accessors getSignalCount,
// getSampleCount and getValue(signal, sample).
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
        try {
            int signals = count(a, "getSignalCount");
            int samples = count(a, "getSampleCount");
            if (signals != count(b, "getSignalCount") || samples != count(b, "getSampleCount")) {
                return false;
            }
            Method value = IImmutableSampleList2D.class.getMethod("getValue", int.class, int.class);
            for (int s = 0; s < signals; s++) {
                for (int i = 0; i < samples; i++) {
                    if (!value.invoke(a, s, i).equals(value.invoke(b, s, i))) {
                        return false;
                    }
                }
            }
            return true;
        } catch (ReflectiveOperationException e) {
            return a.equals(b);
        }
    }

    private static int count(Object list, String getter) throws ReflectiveOperationException
    {
        return ((Number) IImmutableSampleList2D.class.getMethod(getter).invoke(list)).intValue();
    }
}
