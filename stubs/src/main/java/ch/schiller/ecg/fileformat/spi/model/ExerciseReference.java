package ch.schiller.ecg.fileformat.spi.model;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;

import java.io.Serializable;

// Stand-in for the missing library type ch.schiller.ecg.fileformat.spi.model.ExerciseReference,
// written from its callers: the reference average beats of an exercise test (e.g. at rest), which
// later beats are compared with.
public class ExerciseReference implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final IImmutableSampleList2D averageSampleList;

    public ExerciseReference(final IImmutableSampleList2D averageSampleList)
    {
        this.averageSampleList = averageSampleList;
    }

    public IImmutableSampleList2D getAverageSampleList()
    {
        return averageSampleList;
    }
}
