package ch.schiller.ecg.fileformat.spi.model;

// Stand-in for the missing library type ch.schiller.ecg.fileformat.spi.model.ExerciseReference, written from its callers.
public class ExerciseReference {
}
